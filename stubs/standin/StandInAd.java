package standin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in helper shared by the GDT and TouTiao ad SDK stand-ins (neither SDK is here; this is
 * no part of them). A stand-in answers on the main thread, after the call that asked has
 * returned; it fills a request only when the placement id is all digits; an ad is a solid-colour
 * view with its network and kind written on it.
 */
public final class StandInAd {

    private StandInAd() {
    }

    public static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static void answerAfter(long millis, Runnable answer) {
        new Handler(Looper.getMainLooper()).postDelayed(answer, millis);
    }

    public static boolean fills(String placementId) {
        return placementId != null && placementId.matches("[0-9]+");
    }

    /** The ad itself: its name in white on its colour (all colours here are dark). */
    public static TextView view(Context context, String name, int color) {
        TextView view = new TextView(context);
        view.setText(name);
        view.setTextColor(0xFFFFFFFF);
        view.setTextSize(18);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        view.setBackgroundColor(color);
        return view;
    }

    /** An ad that fills its parent, with a "关闭" control that takes it away and runs onClose. */
    public static FrameLayout closable(Context context, String name, int color, final Runnable onClose) {
        final FrameLayout ad = new FrameLayout(context);
        ad.addView(view(context, name, color), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(context);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                remove(ad);
                onClose.run();
            }
        });
        ad.addView(close, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return ad;
    }

    /** Puts a full-screen ad over the activity's content. */
    public static void cover(Activity activity, View ad) {
        activity.addContentView(ad, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Runs onTime after millis, if the ad is still on screen then. */
    public static void whileShown(final View ad, long millis, final Runnable onTime) {
        answerAfter(millis, new Runnable() {
            public void run() {
                if (ad.getParent() != null) {
                    onTime.run();
                }
            }
        });
    }

    public static void remove(View ad) {
        if (ad.getParent() != null) {
            ((ViewGroup) ad.getParent()).removeView(ad);
        }
    }
}

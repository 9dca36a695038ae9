package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qt.ad.QTAds;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** What the tests and the start do as Android's host: launch, let time pass, read the screen. */
public final class Screen {

    private Screen() {
    }

    /** Grants the runtime permissions and launches AppActivity as Android would. */
    public static AppActivity launch() {
        // Granted before the activity is built, so it finds the permissions already held when it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.POST_NOTIFICATIONS);
        // setup() takes the activity through create, start and resume to visible, as a real launch
        // would.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Launches with the splash's placement ids cleared, so that no splash covers the screen. */
    public static ViewGroup launchWithoutSplash() {
        // Cleared before launch(), because the first splash is requested while launching.
        QTAds.getInstance().gdtSplashId = "";
        QTAds.getInstance().toutiaoSplashId = "";
        launch();
        return QTAds.getInstance().getRootView();
    }

    /** Lets the main thread run what is due, after seconds of Robolectric's clock. */
    public static void pass(double seconds) {
        // Fractions below a millisecond are dropped: pass(0.02) idles 20 ms. pass(0) runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    /**
     * Lets the main thread run, and the ad layer's worker threads post to it, until the condition
     * holds or five seconds have passed; then tells whether it holds.
     */
    public static boolean settle(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms give the five seconds. The sleep lets worker threads post; pass runs
        // what they posted. A condition that already holds returns at once.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            pass(0.02);
        }
        return condition.getAsBoolean();
    }

    /** The view tree, a line a view: its class, its text, and "(hidden)" when not visible. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, "", out);
        return out.toString();
    }

    private static void describe(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getSimpleName());
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // Both INVISIBLE and GONE count as hidden. A parent's visibility is not taken into
        // account.
        out.append(view.getVisibility() == View.VISIBLE ? "" : " (hidden)").append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }

    /** Presses the control with this text. */
    public static void press(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // A view matches when its text contains this text, ignoring case, so "关闭" finds every
        // close control on screen.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The last match in tree order is the control added last, for example the ad covering the
        // screen. No match throws IndexOutOfBoundsException.
        found.get(found.size() - 1).performClick();
    }
}

/*
 * Static helpers that give the game access to device features: the store page, sharing, the
 * clipboard, the version name, a derived device id, date text, best scores, alarm-driven local
 * notifications, purchases, and banner, interstitial, native and video ads. setContext must run
 * first, because every other method reads the stored context or preferences. Ad methods cast that
 * context to Activity and post their work to its UI thread. Purchase outcomes go from the Billing
 * listener to the onPurchase methods, which read the product saved by pay(). Hide and show calls
 * record the native ad's visibility, and a native ad that finishes loading later applies it.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;

import com.qt.ad.QTAdsBanner;
import com.qt.ad.QTAdsBannerSingleton;
import com.qt.ad.QTAdsInterstitial;
import com.qt.ad.QTAdsNative;
import com.qt.ad.QTAdsNativeSingleton;
import com.qt.ad.QTAdsVideo;
import com.tendcloud.tenddata.TDGAVirtualCurrency;

import billing.Billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class DKUtils {
    /**
     * Preferences file "UserInfo", opened by setContext and null until then; it holds best scores
     * and the "nosplash" flag.
     */
    public static SharedPreferences sp;

    private static Context context;
    /**
     * Last visibility asked for through nativeHide or nativeShow; starts true, so a fresh native
     * ad is shown unless hidden first.
     */
    private static boolean nativeVisibility = true;
    /**
     * Video callback, built once by the first videoLoad and registered again on each later load.
     */
    private static QTAdsVideo.Callback callback;
    public static void setContext(Context context) {
        DKUtils.context = context;
        sp = DKUtils.context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    public static void skipMarket() {
        String packageName = "";
        try {
            packageName = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageName != "") {
            String url = "market://details?id=" + packageName;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    /**
     * Returns null when the package lookup fails.
     */
    public static String getVersion() {
        PackageManager manager = context.getPackageManager();
        String name = null;
        try {
            name = manager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * Sends the given text through the system share chooser, with an empty subject and an empty
     * chooser title.
     */
    public static void appShare(String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // NEW_TASK lets the inner activity start when the stored context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent chooser = Intent.createChooser(intent, "");
        context.startActivity(chooser);
    }

    /**
     * Writes only a strictly higher score: an equal score changes nothing, and since missing keys
     * read as 0, a zero or negative score is never stored.
     */
    public static void saveAndReportScore(String key, long score) {
        if (score > getBestScore(key)) {
            sp.edit().putLong(key, score).apply();
        }
    }

    public static long getBestScore(String key) {
        return sp.getLong(key, 0);
    }

    /**
     * Reads {"title": ..., "content": ..., "delay": seconds} and sets an alarm that posts that
     * notification after the delay, in place of the one pending.
     */
    public static void scheduleLocalNotification(String json) {
        try {
            JSONObject notification = new JSONObject(json);
            Intent intent = new Intent(context, LocalNotificationReceiver.class);
            intent.putExtra("title", notification.getString("title"));
            intent.putExtra("content", notification.getString("content"));
            // Delay is in seconds on the elapsed-realtime clock: a delay of 30 sets the alarm
            // 30000 ms from now, and the alarm can wake the device.
            long triggerAt = SystemClock.elapsedRealtime() + notification.getLong("delay") * 1000;
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                    .set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, localNotification(intent));
        } catch (JSONException e) {
            // A missing or mistyped title, content or delay lands here, and no alarm is set.
            Log.e("DKUtils", "Bad local notification: " + json, e);
        }
    }

    public static void cancelLocalNotification() {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .cancel(localNotification(new Intent(context, LocalNotificationReceiver.class)));
    }

    /**
     * Request code 0 and the receiver class are the same on every call, so scheduling and
     * cancelling refer to the same pending broadcast; UPDATE_CURRENT swaps in the new title and
     * content extras.
     */
    private static PendingIntent localNotification(Intent intent) {
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Builds "35" followed by 13 digits, each the last digit of a build field's length; a BOARD of
     * 8 characters gives the digit 8, a MODEL of 12 gives 2.
     */
    public static String getMobileId() {
        String devIdShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10);
        // Stays "serial" if reading Build.SERIAL by reflection throws, so all such devices share
        // this half of the id.
        String serial = "serial";
        try {
            Class myClass = Class.forName("android.os.Build");
            Field field = myClass.getField("SERIAL");
            serial = field.get(null).toString();
        } catch (Exception e) {}

        // The high 64 bits come from the hash of the digit string and the low 64 bits from the
        // hash of the serial; each int hash is sign-extended to a long.
        UUID id = new UUID(devIdShort.hashCode(), serial.hashCode());
        return id.toString();
    }

    public static void setClipboard(String str) {
        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("MyCopyText", str);
        clipboard.setPrimaryClip(clip);
    }

    public static String toSystemDate(long unixTimestamp) {
        // Takes seconds, so 60 becomes 60000 ms.
        Date date = new Date(unixTimestamp*1000);
        // The embedded newline puts the date and the time on separate lines, using the device time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd\nHH:mm", Locale.getDefault());
        return sdf.format(date);
    }

    public static void pay(String productId) {
        // Stored before buying, because the listener callbacks read this field and not their own
        // argument.
        payProductId = productId;
        Billing.buy(productId, new Billing.Listener() {
            public void onPaid() {
                onPurchaseSuccessful();
            }

            public void onUnpaid() {
                onPurchaseFailed();
            }

            public void onCancelled() {
                onPurchaseCancel();
            }
        });
    }

    private static String payProductId;
    /**
     * payProductId is the product of the latest pay(), passed on to the game and to TalkingData.
     */
    public static void onPurchaseSuccessful() {
        AppActivity.onPurchased(payProductId);
        AppActivity.ShowMessage("支付成功！");
        TDGAVirtualCurrency.onChargeSuccess(payProductId);
        // Only a successful purchase sets "nosplash" to true.
        sp.edit().putBoolean("nosplash", true).apply();
    }

    public static void onPurchaseFailed() {
        AppActivity.ShowMessage("支付失败！");
        // A failed or cancelled purchase shows an interstitial ad.
        interstitialShow();
    }

    public static void onPurchaseCancel() {
        AppActivity.ShowMessage("取消支付！");
        interstitialShow();
    }

    // banner
    public static void bannerLoad() {
        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                QTAdsBannerSingleton.getInstance().load(true, 0, new QTAdsBanner.Callback() {
                    public void receivedAd() {
                    }
                });
            }
        });
    }

    public static void bannerRemove() {
        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                QTAdsBannerSingleton.getInstance().remove();
            }
        });
    }

    public static void bannerHide() {
        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                QTAdsBannerSingleton.getInstance().setVisibility(false);
            }
        });
    }

    public static void bannerShow() {
        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                QTAdsBannerSingleton.getInstance().setVisibility(true);
            }
        });
    }

    // interstitial
    public static void interstitialLoad() {
        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                QTAdsInterstitial.getInstance().load();
            }
        });
    }

    public static void interstitialShow() {
        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                QTAdsInterstitial.getInstance().show();
            }
        });
    }

    // native
    public static void nativeLoad() {
        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                // Margin for the native ad is a share of the screen height, larger on unusually
                // long or wide screens.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                float screenWidth = displayMetrics.widthPixels;
                float screenHeight = displayMetrics.heightPixels;
                double xy = screenWidth / screenHeight;
                // For 1080x2340, 0.4615 is below 0.55, so the margin is 0.1 and the cast gives 234
                // px; for 1080x1920, 0.5625 is not long, so 0.07 gives 134 px after truncation.
                boolean isLongScreen = (xy < 0.55 || xy > 1.8);
                double marginRate = (isLongScreen) ? 0.1 : 0.07;
                QTAdsNativeSingleton.getInstance().load(true, (int)(screenHeight * marginRate), new QTAdsNative.Callback() {
                    public void receivedAd() {
                        // Waits 100 ms off the UI thread, then applies the current
                        // nativeVisibility on the UI thread, so a hide or show made while loading
                        // still takes effect.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        QTAdsNativeSingleton.getInstance().setVisibility(nativeVisibility);
                                    }
                                });
                            }
                        }).start();
                    }
                });
            }
        });
    }

    public static void nativeRemove() {
        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                QTAdsNativeSingleton.getInstance().remove();
            }
        });
    }

    public static void nativeHide() {
        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                // Written on the UI thread, where the receivedAd path also reads it.
                nativeVisibility = false;
                QTAdsNativeSingleton.getInstance().setVisibility(nativeVisibility);
            }
        });
    }

    public static void nativeShow() {
        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                nativeVisibility = true;
                QTAdsNativeSingleton.getInstance().setVisibility(nativeVisibility);
            }
        });
    }

    // video
    public static void videoLoad() {
        // Created once so that repeated loads reuse one callback object.
        if (callback == null) {
            callback = new QTAdsVideo.Callback() {
                public void onReady() {
                    Log.d("QTAD", "onReady");
                }

                public void onShow() {
                    Log.d("QTAD", "onShow");
                }

                public void onCompleted(QTAdsVideo.Code code) {
                    Log.d("QTAD", "onCompleted " + code.toString());
                    // Success grants the reward, Cancel shows a message that no reward is given,
                    // and any other code shows a playback error.
                    if (code.equals(QTAdsVideo.Code.Success)) {
                        AppActivity.videoReward();
                    } else if (code == QTAdsVideo.Code.Cancel) {
                        AppActivity.ShowMessage("跳过视频，不能获得奖励！");
                    } else {
                        AppActivity.ShowMessage("视频播放出错了！");
                    }
                }
            };
        }

        QTAdsVideo.getInstance().addCallback(callback);

        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                QTAdsVideo.getInstance().load();
            }
        });
    }

    public static boolean videoIsReady() {
        // When not ready, this also starts a new load as a side effect and returns false.
        if (QTAdsVideo.getInstance().isReady()) {
            return true;
        } else {
            videoLoad();
        }

        return false;
    }

    public static void videoShow() {
        // When no video is ready, a load has already been started by videoIsReady and only a
        // message is shown.
        if (videoIsReady()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    QTAdsVideo.getInstance().show();
                }
            });
        } else {
            AppActivity.ShowMessage("没有视频可供观看！");
        }
    }
}

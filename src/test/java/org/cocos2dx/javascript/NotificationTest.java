/*
 * Checks local notifications that DKUtils schedules from a JSON reminder. launch() starts the app
 * with no splash, keeps the shadow notification and alarm managers, and lets alarms fire as the
 * main looper's clock moves. One test follows a reminder from scheduling to the posted
 * notification and the activity it opens. The other checks that rescheduling replaces, cancelling
 * clears, and an empty string schedules nothing.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * The delay is in seconds, 60 here, so the first test expects nothing at 59 s and the reminder
     * by 61 s.
     */
    private static final String REMINDER = "{\"title\": \"体力已满\", \"content\": \"快回来玩吧\", \"delay\": 60}";

    private ShadowNotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void launch() {
        Screen.launchWithoutSplash();
        Context app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // This makes pass() fire alarms that fall due as it advances the clock.
        ShadowAlarmManager.setAutoSchedule(true);
    }

    @Test
    public void aScheduledNotificationIsPostedAfterItsDelay() {
        DKUtils.scheduleLocalNotification(REMINDER);
        Screen.pass(59);
        assertEquals(0, notifications.size());
        Screen.pass(2);
        List<Notification> posted = notifications.getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("体力已满", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("快回来玩吧", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(AppActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aCancelledOrUnreadableScheduleIsNeverPosted() {
        DKUtils.scheduleLocalNotification(REMINDER);
        // Only the delay holds "60", so this reschedules the same reminder at 120 s.
        DKUtils.scheduleLocalNotification(REMINDER.replace("60", "120"));// replaces the first
        assertEquals(1, alarms.getScheduledAlarms().size());
        DKUtils.cancelLocalNotification();
        DKUtils.scheduleLocalNotification("");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // 200 s is past both the 60 s and the 120 s delay, so anything still scheduled would have
        // posted.
        Screen.pass(200);
        assertEquals(0, notifications.size());
    }
}

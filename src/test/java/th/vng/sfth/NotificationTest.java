/*
 * Robolectric tests for local notifications scheduled through the plugin. A push sets an alarm 60
 * s ahead, and when that alarm fires its PendingIntent posts notification id 1. The push count is
 * raised and its request code is stored in preferences. Sdk.onResume must cancel the alarms and
 * the notification, including alarms left from an earlier run, and the shutdown and boot receiver
 * must be declared.
 */
package th.vng.sfth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.belberio.fbhx2.LocalNotificationManager;
import com.belberio.plugin.Sdk;
import com.belberio.plugin.ShutDownReceiver;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * System services of the test app, whose shadows show scheduled alarms and posted
     * notifications.
     */
    private final AlarmManager alarms = (AlarmManager) TestSupport.app().getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Delay and interval are given in seconds (60 and 3600, as the asserts below show); returns
     * the most recently scheduled alarm.
     */
    private ShadowAlarmManager.ScheduledAlarm push(String repeat, String sound) {
        Sdk.pushNotification("60", "Energy full", "Come back and play", repeat, "3600", sound);
        TestSupport.idle();
        return shadowOf(alarms).getScheduledAlarms().get(shadowOf(alarms).getScheduledAlarms().size() - 1);
    }

    /**
     * Sends the PendingIntent as the system would when the alarm fires, then reads notification id
     * 1.
     */
    private Notification fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        TestSupport.idle();
        return shadowOf(notifications).getNotification(1);
    }

    @Test
    public void pushNotificationSchedulesAnAlarmThatPostsTheNotification() throws Exception {
        TestSupport.launchGame();
        int count = LocalNotificationManager.PushCount;
        long now = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm alarm = push("0", "");

        // 60 s × 1000 gives 60000 ms; 2000 ms of slack covers the time between reading now and
        // scheduling.
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 2000);
        // A one-shot alarm is set as an alarm clock, so it has AlarmClockInfo.
        assertNotNull(alarm.getAlarmClockInfo());
        // The count before the push is the request code kept in the RequestCodes preferences.
        assertEquals(count + 1, LocalNotificationManager.PushCount);
        Set<String> codes = TestSupport.app().getSharedPreferences("RequestCodes", Context.MODE_PRIVATE).getStringSet("RequestCode", null);
        assertTrue(codes.contains(String.valueOf(count)));

        Notification notification = fire(alarm);
        assertEquals("Energy full", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and play", notification.extras.getString(Notification.EXTRA_TEXT));
        // An empty sound name falls back to the default sound flag.
        assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);
    }

    @Test
    public void repeatingAlarmWithASoundAndResumeCancelsEverything() throws Exception {
        TestSupport.launchGame();
        push("0", "");
        // A repeat of "1" gives a repeating alarm every 3600 s × 1000 ms, with no alarm clock
        // info.
        ShadowAlarmManager.ScheduledAlarm repeating = push("1", "bell");
        assertEquals(3600 * 1000, repeating.getIntervalMs());
        assertNull(repeating.getAlarmClockInfo());

        Notification notification = fire(repeating);
        // A named sound becomes a resource URI under the package, and the default sound flag is
        // cleared.
        assertEquals(Uri.parse("android.resource://th.vng.sfth/bell"), notification.sound);
        assertEquals(0, notification.defaults & Notification.DEFAULT_SOUND);

        // Resume cancels both alarms and removes the posted notification.
        Sdk.onResume();
        TestSupport.idle();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void alarmsFromAnEarlierRunAreKeptAndCancelled() throws Exception {
        TestSupport.launchGame();
        int count = LocalNotificationManager.PushCount;
        push("0", "");
        // The process restarts: the counter and the in-memory codes start afresh.
        LocalNotificationManager.PushCount = count;
        // The set is private and static, so it is read through reflection with a null target.
        Field codes = LocalNotificationManager.class.getDeclaredField("requestCodeSet");
        codes.setAccessible(true);
        ((Set<?>) codes.get(null)).clear();
        push("0", "");
        // Both pushes remain scheduled as separate alarms.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        // Resume must also cancel the earlier run's alarm, even though its code is gone from the
        // in-memory set.
        Sdk.onResume();
        TestSupport.idle();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void shutDownReceiverIsRegisteredForShutdownAndBootAndIgnoresOthers() {
        // Both actions must resolve to ShutDownReceiver from the manifest.
        for (String action : new String[]{Intent.ACTION_SHUTDOWN, Intent.ACTION_BOOT_COMPLETED}) {
            List<ResolveInfo> receivers = TestSupport.app().getPackageManager().queryBroadcastReceivers(
                    new Intent(action).setPackage(TestSupport.app().getPackageName()), 0);
            assertEquals(ShutDownReceiver.class.getName(), receivers.get(0).activityInfo.name);
        }
        // Any other action must be handled without throwing.
        new ShutDownReceiver().onReceive(TestSupport.app(), new Intent(Intent.ACTION_SCREEN_ON));
    }
}

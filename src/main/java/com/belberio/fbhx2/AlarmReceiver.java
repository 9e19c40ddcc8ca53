/*
 * Turns a scheduled broadcast into a status-bar notification. onReceive reads the title, content
 * and sound extras under the keys that LocalNotificationManager writes, and hands them to notifiy.
 * notifiy builds a notification that opens MainActivity when tapped. Every notification is posted
 * under the single id NOTIFICATION_FLAG, so a new one replaces any that is still shown, and
 * removeAllNotifications cancels it by that same id.
 */
package com.belberio.fbhx2;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    /**
     * Badge number for each notification; this is separate from LocalNotificationManager's
     * request-code counter.
     */
    public static int PushCount = 1;
    /**
     * Fixed notification id that is shared with LocalNotificationManager.removeAllNotifications.
     */
    public static int NOTIFICATION_FLAG = 1;


    @Override
    @SuppressLint("WrongConstant")
    public void onReceive(Context context, Intent intent) {
        // An alarm has been received.
        // This method executes once the alarm timer has gone off.

        Log.d("jwqy", "AlarmReceiverAlarmReceiverAlarmReceiverAlarmReceiver");
        String title = intent.getStringExtra(LocalNotificationManager.PushTitle);
        String content = intent.getStringExtra(LocalNotificationManager.PushContent);
        String sound = intent.getStringExtra(LocalNotificationManager.PushSound);
        notifiy(context, title, content, sound);
    }

    private void notifiy(Context context, String title, String content, String sound) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification launches MainActivity, using request code 0 and no flags.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setSmallIcon(R.drawable.icon);
        builder.setTicker(content);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(pendingIntent);

        builder.setNumber(PushCount);

        Notification notification = builder.build();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;  //是否自动取消

        notification.defaults |= Notification.DEFAULT_VIBRATE;  //是否振动

        // An empty sound uses the system default; otherwise sound names a raw resource in this
        // app's package, and it is turned into an android.resource URI.
        if (sound.isEmpty())
            notification.defaults |= Notification.DEFAULT_SOUND;  //是否有声效
        else
            notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + sound);

        // Reusing one id means at most one of these notifications is visible at a time.
        notificationManager.notify(NOTIFICATION_FLAG, notification);
    }
}

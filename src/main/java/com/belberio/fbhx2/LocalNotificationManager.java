/*
 * Schedules one-shot or repeating alarms that deliver broadcasts to AlarmReceiver, and cancels all
 * of them. Both public methods post their work to the game thread through Sdk's context. Each
 * alarm gets its own request code, and the code is saved in a private shared-preferences string
 * set. Because of that, removeAllNotifications can rebuild matching PendingIntents and cancel them
 * even after the process restarts. PushCount and requestCodeSet are the shared in-memory state,
 * and the set is written back to storage after every scheduling.
 */
package com.belberio.fbhx2;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.belberio.plugin.Sdk;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class LocalNotificationManager {
    public static String PushTitle = "PushTitle";
    public static String PushContent = "PushContent";
    public static String PushSound = "PushSound";
    /**
     * Name of the shared-preferences file that holds the scheduled request codes.
     */
    public static String RequestCodeXML = "RequestCodes";
    /**
     * Key of the string set that stores the request codes as decimal strings.
     */
    public static String RequestCode = "RequestCode";
    /**
     * Candidate for the next request code; it starts at 0 in each process and is advanced past any
     * code already stored.
     */
    public static int PushCount = 0;
    /**
     * In-memory copy of the stored codes, merged with storage on every addNotification call.
     */
    private static Set<String> requestCodeSet = new HashSet<>();


    /**
     * triggerAfterSecond is the delay in seconds, and intervalSecond is read only when isRepeat is
     * true. The caller's values are captured and used later on the game thread.
     */
    public static void addNotification(final int triggerAfterSecond,    //延迟多久后触发
                                       final String title,        //显示标题
                                       final String content,      //显示信息
                                       final boolean isRepeat,        //是否重复
                                       final int intervalSecond,     //重复时间的间隔，不重复时不用
                                       final String sound) {          //声音路径
        Sdk.getContext().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The action must equal the one that removeAllNotifications rebuilds, because
                // PendingIntent matching compares the action.
                String PushActionStr = Sdk.getContext().getPackageName() + ".pushAction";
                Log.d("Notification", "addNotification("
                        + triggerAfterSecond + "," + title + "," + content + ","
                        + isRepeat + "," + intervalSecond + "," + sound + ","
                        + System.currentTimeMillis() + "," + (System.currentTimeMillis() + (triggerAfterSecond * 1000))
                        + ")");

                // The fire time is now plus the delay; for example, triggerAfterSecond 30 fires
                // 30,000 ms after this call.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.add(Calendar.SECOND, triggerAfterSecond);

                AlarmManager am = (AlarmManager) Sdk.getContext().getSystemService(Service.ALARM_SERVICE);

                // If no AlarmManager is available, nothing is scheduled or recorded.
                if (am != null) {
                    Intent intent = new Intent(Sdk.getContext(), AlarmReceiver.class);
                    intent.setAction(PushActionStr);

                    intent.putExtra(PushTitle, title);
                    intent.putExtra(PushContent, content);
                    intent.putExtra(PushSound, sound);

                    // Each alarm uses the current PushCount as its request code. The intents
                    // otherwise match, so distinct codes keep alarms apart. Codes saved by an
                    // earlier run are kept and skipped, so no still-pending alarm is replaced.
                    SharedPreferences sp = Sdk.getContext().getSharedPreferences(RequestCodeXML, Context.MODE_PRIVATE);
                    requestCodeSet.addAll(sp.getStringSet(RequestCode, new HashSet<String>()));
                    // For example, if stored codes are {"0","1"} and PushCount is 0, the loop
                    // advances PushCount to 2.
                    while (requestCodeSet.contains(String.valueOf(PushCount))) {
                        PushCount++;
                    }
                    // FLAG_CANCEL_CURRENT replaces any existing PendingIntent with the same code
                    // and intent, so the new extras take effect.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(Sdk.getContext(), PushCount, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                    // Before 5.0, alarms use set or setRepeating. On 5.x they use setExact or
                    // setInexactRepeating. On 6.0 and later, one-shot alarms become alarm clocks
                    // and repeats stay inexact.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)// 5.0以前的版本
                    {
                        if (isRepeat) {
                            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intervalSecond * 1000, pendingIntent);
                        } else {
                            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                        }
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)// 5.0以后的版本
                    {
                        if (isRepeat) {
                            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intervalSecond * 1000, pendingIntent);
                        } else {
                            am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)// 6.0以后的版本
                    {
                        if (isRepeat) {
                            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intervalSecond * 1000, pendingIntent);
                        } else {
                            // The same broadcast PendingIntent also serves as the alarm clock's
                            // show intent.
                            AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingIntent);
                            am.setAlarmClock(ac, pendingIntent);
                        }
                    }

                    // The code is recorded and committed synchronously before PushCount moves on,
                    // so a restart still sees it as taken.
                    requestCodeSet.add(String.valueOf(PushCount));
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putStringSet(RequestCode, requestCodeSet);
                    editor.commit();

                    // Moves past the code just used, so the next call starts searching one higher.
                    PushCount++;
                }
            }
        });
    }

    /**
     * Removes the visible notification, then cancels every alarm whose code is stored, and finally
     * clears both the in-memory and the stored code sets. PushCount is not reset, and codes are
     * still skipped only while stored.
     */
    public static void removeAllNotifications() {
        Sdk.getContext().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NotificationManager notificationManager = (NotificationManager) Sdk.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // Alarm cancellation and clearing of the stored codes run only when the
                // NotificationManager is available.
                if (notificationManager != null) {
                    notificationManager.cancel(AlarmReceiver.NOTIFICATION_FLAG);

                    AlarmManager alarmManager = (AlarmManager) Sdk.getContext().getSystemService(Service.ALARM_SERVICE);
                    SharedPreferences sp = Sdk.getContext().getSharedPreferences(RequestCodeXML, Context.MODE_PRIVATE);
                    Set<String> tempRequestCodeSet = sp.getStringSet(RequestCode, new HashSet<String>());
                    // must match the action used when scheduling, otherwise the alarm is not found
                    String pushActionStr = Sdk.getContext().getPackageName() + ".pushAction";

                    for (String requestCodeStr : tempRequestCodeSet) {
                        // Codes are parsed back from the decimal strings that addNotification
                        // saved.
                        int intRequstCode = Integer.parseInt(requestCodeStr);
                        Intent intent = new Intent(Sdk.getContext(), AlarmReceiver.class);
                        intent.setAction(pushActionStr);
                        // The PendingIntent is rebuilt with the same code, component and action;
                        // extras are left out because they do not count in PendingIntent matching.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(Sdk.getContext(), intRequstCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                        if (alarmManager != null) {
                            alarmManager.cancel(pendingIntent);
                        }
                    }

                    requestCodeSet.clear();
                    sp.edit().remove(RequestCode).commit();
                }
            }
        });
    }
}

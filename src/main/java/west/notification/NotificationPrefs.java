/*
 * Records in the "mhp" shared preferences whether a notification id is showing, using keys that
 * end with that id, and writes the change with apply.
 */
package west.notification;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationPrefs {
    public static void setNotificationShowing(Context context, int notificationId, boolean isShowing) {
        SharedPreferences sp = context.getSharedPreferences("mhp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_showing_notification_" + notificationId, isShowing);
        // Only turning it on stores the current time; turning it off keeps the last stored time.
        if (isShowing) {
            editor.putLong("show_notification_time_" + notificationId, System.currentTimeMillis());
        }
        editor.apply();
    }
}

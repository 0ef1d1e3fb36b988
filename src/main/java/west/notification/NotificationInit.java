/*
 * initAll calls initCore and then initNotifications with the same context; both have empty bodies,
 * so these calls do nothing.
 */
package west.notification;

import android.content.Context;

public class NotificationInit {

	public static void initAll(Context context) {
        initCore(context);
        initNotifications(context);
	}

	public static void initCore(Context context) {
	}

	public static void initNotifications(Context context) {
	}

}

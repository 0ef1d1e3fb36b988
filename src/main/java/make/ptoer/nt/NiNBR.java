/*
 * Handles actions fired from a photo notification. Share and delete each open an activity for the
 * photo named by the image_path extra, then close the notification shade and send a refresh
 * message one second later. A cancel action clears that notification's showing flag in
 * NotificationPrefs. Edit and sticker-guide actions are accepted but do nothing.
 */
package make.ptoer.nt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import make.ui.animal.TigerDisplay;
import make.ui.animal.TigerShare;

import west.bean.PhotoResBean;
import west.notification.NotificationPrefs;
import west.util.DisplayUtils;

public class NiNBR extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String actionType = intent.getAction();
        final String imagePath = intent.getStringExtra("image_path");

        switch (actionType) {
            case "new_pic_share":
                Intent shareIntent = TigerShare.createIntent(context, imagePath, "notification_bar");
                // The receiver's context is not an activity, so NEW_TASK is needed to start one;
                // CLEAR_TASK also empties that task before the share screen opens.
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(shareIntent);
                // Collapses the notification panel so the screen just opened is visible.
                sendCloseSystemDialogs(context);
                scheduleDelayedRefresh(context);
                break;
            case "new_pic_delete":
                Intent delIntent = TigerDisplay.newNotifyIntent(context, PhotoResBean.fromPath(imagePath),
                        "notification_bar", "clickdelete");
                context.startActivity(delIntent);
                sendCloseSystemDialogs(context);
                scheduleDelayedRefresh(context);
                break;
            case "new_pic_edit":
                break;
            case "click_sticker_guide":
                break;
            case "notification_cancelled":
                // -1 marks a missing id, so an intent without notification_id leaves the prefs
                // untouched.
                int notifyId = intent.getIntExtra("notification_id", -1);
                if (notifyId != -1) {
                    NotificationPrefs.setNotificationShowing(context, notifyId, false);
                }
                break;
        }
    }

    private void sendCloseSystemDialogs(Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    private void scheduleDelayedRefresh(final Context context) {
        // A Handler made with no arguments uses the looper of the thread running onReceive, which
        // is the main thread for a broadcast receiver, so the message is sent there after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DisplayUtils.sendMessage(context, 115);
            }
        }, 1000L);
    }
}

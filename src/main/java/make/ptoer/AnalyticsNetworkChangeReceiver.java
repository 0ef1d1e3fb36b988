/*
 * Receives broadcasts without acting on them; onReceive is empty, so every intent delivered here
 * is dropped.
 */
package make.ptoer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AnalyticsNetworkChangeReceiver extends BroadcastReceiver {

    public static long lastChangeTime = 0L;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

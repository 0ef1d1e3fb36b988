/*
 * Keeps the last delivered intent and context, and reads the notify_id extra into notifyId, which
 * stays 0 when the extra is absent.
 */
package make.ptoer.nt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NiDNBR extends BroadcastReceiver {
	int notifyId;
	Intent intent;
	Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.intent = intent;
		this.context = context;
		if (intent != null) {
			notifyId = intent.getIntExtra("notify_id", 0);
		}
	}
}

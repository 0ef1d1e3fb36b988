/*
 * Base activity that finishes itself when the my.action.ACTION_FBAR broadcast arrives, so a single
 * broadcast closes every live subclass instance at once. The receiver is registered in onCreate
 * and unregistered in onDestroy, where the field is nulled so that path unregisters it only once.
 */
package make.ui.animal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public abstract class ElephantPicture extends Elephant {
    protected FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finishReceiver = new FinishReceiver();
        registerReceiver(finishReceiver, new IntentFilter("my.action.ACTION_FBAR"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(finishReceiver != null) {
            unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    public class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ElephantPicture.this.finish();
        }
    }
}

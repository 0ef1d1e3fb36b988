/*
 * Registers a connectivity-change receiver on the application context at start-up.
 */
package make.startup;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import make.ptoer.AnalyticsNetworkChangeReceiver;

/**
 * Start-up work of the app process, run once from the Application after its stores are open.
 * Connectivity changes are no longer delivered to receivers declared in the manifest, so the
 * network-change receiver is registered here for the life of the process.
 */
public class AppStartup {

    public void start(Context context) {
        // Registered on the application context and never unregistered, so it lives as long as the
        // process. Calling start twice registers a second receiver, and each change is then
        // delivered twice.
        context.getApplicationContext().registerReceiver(new AnalyticsNetworkChangeReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}

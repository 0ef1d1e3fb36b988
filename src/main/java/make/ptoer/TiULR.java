/*
 * Background task started with a Context. Off the main thread, it reads the app's version name and
 * logs a "launch" event with it through Analytics.
 */
package make.ptoer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import west.analytics.Analytics;

/**
 * Run once per app launch: reports the launch, with the app's version, to analytics. Reading the
 * package info is done off the main thread.
 */
public class TiULR extends AsyncTask<Context, Void, Void> {

    @Override
    protected Void doInBackground(Context... params) {
        // params[0] must be a non-null Context. The application context is used so the task holds
        // no reference to a short-lived activity.
        Context context = params[0].getApplicationContext();
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is reported with a null version rather than skipping the event.
            version = null;
        }
        Analytics.logEvent(context, "launch", version);
        return null;
    }
}

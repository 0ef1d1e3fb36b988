// Plain stand-in for the analytics service behind west.analytics (the real service is not available here):
// it writes each session start/end and each event with its parameters to the log, and sends nothing.
package analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AnalyticsService {

    private static final String TAG = "AnalyticsService";

    public void startSession(Context context) {
        Log.i(TAG, "session start " + context.getPackageName());
    }

    public void endSession(Context context) {
        Log.i(TAG, "session end " + context.getPackageName());
    }

    public void logEvent(String name, Map<String, String> params) {
        Log.i(TAG, "event " + name + (params == null || params.isEmpty() ? "" : " " + params));
    }
}

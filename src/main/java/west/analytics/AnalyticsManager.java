/*
 * Lazily made singleton that wraps one AnalyticsService and the application context. start and
 * endSession pass that context to the service, and event logging is package-private, so only code
 * in this package, such as Analytics, reaches it.
 */
package west.analytics;

import android.content.Context;

import java.util.Map;

import analytics.AnalyticsService;

/**
 * The app's one connection to the analytics service. {@link #start()} opens the session when the
 * app is entered; {@link Analytics} hands every event through here.
 */
public class AnalyticsManager {

    private static AnalyticsManager instance;

    private final Context context;
    private final AnalyticsService service = new AnalyticsService();

    private AnalyticsManager(Context context) {
        // The application context outlives screens, so holding it does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot both see null and make two managers; the context of the
     * first call is the one kept.
     */
    public static synchronized AnalyticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsManager(context);
        }
        return instance;
    }

    public void start() {
        service.startSession(context);
    }

    public void endSession() {
        service.endSession(context);
    }

    void logEvent(String name, Map<String, String> params) {
        service.logEvent(name, params);
    }
}

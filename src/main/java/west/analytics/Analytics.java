/*
 * Builds an ordered map of parameters for each kind of event and passes it, with an event name, to
 * the shared AnalyticsManager, which is made from the given context on first use. The maps are
 * LinkedHashMaps, so their keys keep the order in which they were put.
 */
package west.analytics;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The screens' analytics calls. Each one becomes one event of the analytics service, sent through
 * {@link AnalyticsManager}.
 */
public class Analytics {

    /** An event known by its name alone, e.g. "DoneStep1". */
    public static void logEvent(Context context, String name) {
        // No parameters, only the name.
        send(context, name, new LinkedHashMap<String, String>());
    }

    /**
     * An action in a category or on a page, e.g. ("homepage", "openMenu"); entering a page is
     * logged as the page with the place it was entered from (may be null).
     */
    public static void logEvent(Context context, String category, String action) {
        Map<String, String> params = new LinkedHashMap<>();
        // The category becomes the event name, and the action its one parameter.
        params.put("action", action);
        send(context, category, params);
    }

    /** As {@link #logEvent(Context, String, String)}, with a flag the action carries. */
    public static void trackEventWithFlag(Context context, String category, String action, boolean flag) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("action", action);
        // Sent as the text true or false.
        params.put("flag", String.valueOf(flag));
        send(context, category, params);
    }

    /** A step of a making flow (its number or action path), e.g. ("9", "start"). */
    public static void logStep(Context context, String step, String action) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("step", step);
        params.put("action", action);
        // Every step goes under the one event name step, told apart by its parameters.
        send(context, "step", params);
    }

    /** An action on a store resource, e.g. (id, "download"). */
    public static void logResourceEvent(Context context, long resourceId, String action) {
        Map<String, String> params = new LinkedHashMap<>();
        // The id as decimal text, since all parameters are strings.
        params.put("id", String.valueOf(resourceId));
        params.put("action", action);
        send(context, "resource", params);
    }

    /** A failed request to the content server. */
    public static void logRequestError(Context context, String code, String tag, String message) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("code", code);
        params.put("tag", tag);
        params.put("message", message);
        send(context, "request_error", params);
    }

    /** A notification of the given source was acted on. */
    public static void logNotifyEvent(Context context, String source, String name) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("source", source);
        params.put("name", name);
        send(context, "notification", params);
    }

    public static void endSession(Context context) {
        // Goes to the same shared manager as the events.
        AnalyticsManager.getInstance(context).endSession();
    }

    private static void send(Context context, String name, Map<String, String> params) {
        // getInstance makes the manager on the first call, from this context.
        AnalyticsManager.getInstance(context).logEvent(name, params);
    }
}

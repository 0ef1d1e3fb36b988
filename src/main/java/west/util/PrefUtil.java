/*
 * Wraps one private SharedPreferences file with typed getters and setters. Each call looks the
 * file up through the application context, so any Context reaches the same store, and each setter
 * commits one key per edit.
 */
package west.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference store. Every screen reads and writes its settings and one-time flags
 * here, so a key written by one caller (e.g. "show_topic_entry") is read back by any other.
 */
public class PrefUtil {

    /**
     * Values stored under another file name are never read, so changing this name starts every
     * caller from the defaults.
     */
    private static final String PREF_NAME = "west_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // Every getter throws ClassCastException when the key holds another type, e.g. a key
        // written with putInt and read with getBoolean.
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // get right after sees the new value even before it is on disk.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /** @return the stored text, or null when the key was never written */
    public static String getString(Context context, String key) {
        // Null marks a key that was never written, so callers must check for it before use.
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}

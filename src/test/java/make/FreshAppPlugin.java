/*
 * Empties the static state that the last test's application left in the shared class loader,
 * before the next test's application is set up. onSetupApplicationState does nothing on its first
 * call. On every later call it nulls three singleton fields, turns a click flag back on and clears
 * a set. All of this goes through field, which finds a declared static field by class and field
 * name and opens it to reflection.
 */
package make;

import java.lang.reflect.Field;
import java.util.Set;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric creates the manifest's Application anew for every test, in one class loader: as a
 * device starts a new process, the singletons that the app's start fills are emptied first.
 */
public class FreshAppPlugin implements TestEnvironmentLifecyclePlugin {

    /** The first test of a class loader finds the classes fresh (and no main looper yet). */
    private static boolean started;

    @Override
    public void onSetupApplicationState() {
        // For the first test the static fields still hold their initial values, so there is
        // nothing to reset.
        if (!started) {
            started = true;
            return;
        }
        clear("com.squareup.picasso.Picasso", "singleton");
        clear("de.greenrobot.event.EventBus", "defaultInstance");
        clear("west.db.DbManager", "instance");
        // ButterKnife takes clicks again once the looper runs what it posted; the last test's looper is gone
        set("butterknife.internal.DebouncingOnClickListener", "enabled", true);
        // the posts liked while the last test's app ran
        ((Set<?>) get("make.ui.animal.WolfView", "likedPids")).clear();
    }

    private static void clear(String className, String fieldName) {
        set(className, fieldName, null);
    }

    private static void set(String className, String fieldName, Object value) {
        try {
            field(className, fieldName).set(null, value);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails setup loudly instead of leaving stale state behind.
            throw new IllegalStateException(e);
        }
    }

    private static Object get(String className, String fieldName) {
        try {
            return field(className, fieldName).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(String className, String fieldName) throws ReflectiveOperationException {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }
}

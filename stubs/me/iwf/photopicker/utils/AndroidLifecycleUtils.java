package me.iwf.photopicker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;

/**
 * Stands for PhotoPicker's AndroidLifecycleUtils (not served here): whether an image may still be
 * loaded into a view, i.e. its activity is neither finishing nor destroyed.
 */
public class AndroidLifecycleUtils {

    private AndroidLifecycleUtils() {
    }

    /** False when the fragment is not attached or its activity is going away. */
    public static boolean canLoadImage(Fragment fragment) {
        return fragment != null && fragment.isAdded() && canLoadImage(fragment.getActivity());
    }

    /** False when the context's activity is finishing or destroyed; true for other contexts. */
    public static boolean canLoadImage(Context context) {
        if (context == null) {
            return false;
        }
        Context base = context;
        while (!(base instanceof Activity) && base instanceof ContextWrapper
                && ((ContextWrapper) base).getBaseContext() != base) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        if (base instanceof Activity) {
            Activity activity = (Activity) base;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}

/*
 * Static helpers used across screens: dp conversion, connectivity, language, Uri-to-path lookup,
 * leaving the app, plain list popups, a once-only feed flag, in-app broadcasts and narrowing
 * TabLayout tabs. The class keeps no state of its own; the feed flag is stored through PrefUtil
 * under a single key.
 */
package west.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;
import java.util.Locale;

/**
 * Screen, device and app-wide helpers of the screens.
 */
public class DisplayUtils {

    /** Action of the in-app message sent by {@link #sendMessage(Context, int)}. */
    public static final String ACTION_MESSAGE = "west.util.action.MESSAGE";
    public static final String EXTRA_WHAT = "what";

    /**
     * Preference key shared by isAllowed and markShown. Renaming it makes existing installs read
     * the flag as unset again.
     */
    private static final String KEY_FEED_SHOWN = "feed_page_shown";

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 16dp at density 1.5 is 24px, and 1dp at density 0.75 is
        // 1px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** @return whether a network connection is up */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** @return the device's language code, e.g. "en" */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * @return the file path behind a file:// or media content:// Uri, or null when it has none
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is taken as a bare path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Asks the provider for its DATA column. A provider without that column, or a query
            // that throws, gives null.
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            // The cursor is closed on every path, including the early returns.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Leaves the app: closes this screen and every screen of its task below it. */
    public static void exitApp(Activity activity) {
        // Ends the screens only; the process itself is not killed.
        activity.finishAffinity();
    }

    /** @return a list of the texts, one plain row each, for a popup menu */
    public static ListView createListView(Context context, List<String> items) {
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        return listView;
    }

    /** @return whether the feed page may still be opened on its own (it is opened once) */
    public static boolean isAllowed(Context context) {
        return !PrefUtil.getBoolean(context, KEY_FEED_SHOWN, false);
    }

    /** Records that the feed page was opened, see {@link #isAllowed(Context)}. */
    public static void markShown(Context context) {
        PrefUtil.putBoolean(context, KEY_FEED_SHOWN, true);
    }

    /**
     * Sends an in-app broadcast {@link #ACTION_MESSAGE} carrying the message code as
     * {@link #EXTRA_WHAT}, for the app's own receivers.
     */
    public static void sendMessage(Context context, int what) {
        Intent intent = new Intent(ACTION_MESSAGE);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_WHAT, what);
        context.sendBroadcast(intent);
    }

    /**
     * Sets the left and right margins (in dp) of each tab, which narrows the tabs and their
     * indicator. The margins give way where a tab's label would not fit between them, with a tenth
     * of the label's width to spare: TabLayout grows a label back that it once shrank only when
     * the label has room to spare.
     */
    public static void setIndicatorMargin(TabLayout tabLayout, int leftDp, int rightDp) {
        // With no tabs added yet there is no strip to change.
        if (tabLayout.getChildCount() == 0) {
            return;
        }
        ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
        int left = dpToPx(tabLayout.getContext(), leftDp);
        int right = dpToPx(tabLayout.getContext(), rightDp);
        // Before layout the width is 0, so room goes negative. It is later clamped to 0, and both
        // margins end up 0.
        int room = strip.getWidth();
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            tab.setPadding(0, 0, 0, 0);
            tab.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Each tab's share of the strip, minus its natural width plus a tenth, and the
            // smallest over all tabs wins. For example, a 1000px strip of 4 tabs whose widest is
            // 100px gives 250 - 110 = 140.
            room = Math.min(room, strip.getWidth() / strip.getChildCount() - tab.getMeasuredWidth() * 11 / 10);
        }
        if (left + right > room) {
            room = Math.max(0, room);
            // Splits the room in the asked ratio: 96px and 96px asked against a room of 140 give
            // 70 and 70.
            left = room * left / (left + right);
            right = room - left;
        }
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            // Width 0 with weight 1 gives every tab an equal share of the strip, replacing
            // TabLayout's own params.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            tab.setLayoutParams(params);
            tab.invalidate();
        }
    }
}

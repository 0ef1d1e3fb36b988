/*
 * Builds one padded, centred TextView per guide text, for GuideDialog's pager to attach.
 */
package west.view;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Makes the page views of a GuideDialog: one page a guide text, centred.
 */
public class GuideItemProvider {

    /**
     * The page for the guide text at position. The dialog adds it to its pager.
     */
    public View createItem(ViewGroup parent, int position, String guide) {
        TextView text = new TextView(parent.getContext());
        // 24 dp of padding on every side, turned into pixels for this screen.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                parent.getResources().getDisplayMetrics());
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        // 16 sp, so the text follows the user's font scale.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setText(guide);
        return text;
    }
}

/*
 * Builds ConfirmDialog instances. createDialog wraps a view the caller made and leaves showing it
 * to the caller. showConfirm builds a title-and-message layout in code, shows it and returns it,
 * so the caller can still dismiss it. Both pass the button texts and listeners straight to
 * ConfirmDialog.setContent.
 */
package west.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import west.view.ConfirmDialog;

/**
 * Makes the app's confirm dialogs (showConfirm also shows its own). The callers' button listeners
 * dismiss the dialog themselves.
 */
public class DialogHelper {

    /**
     * Puts the content view in a dialog, with buttons below it for the texts that are not -1; the
     * caller shows it.
     */
    public static ConfirmDialog createDialog(Activity activity, View content, int negRes,
                                             View.OnClickListener neg, int posRes,
                                             View.OnClickListener pos) {
        // Takes an Activity, unlike showConfirm, which accepts any Context.
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setContent(content, negRes, neg, posRes, pos);
        return dialog;
    }

    /** Shows a dialog of a title and a message above the two buttons. */
    public static ConfirmDialog showConfirm(Context context, String title, String message,
                                            int negRes, View.OnClickListener neg,
                                            int posRes, View.OnClickListener pos) {
        // At density 2 this is 32px of padding around the content, and the message sits 16px below
        // the title.
        int padding = DisplayUtils.dpToPx(context, 16f);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        // Set in sp, so the title follows the user's font-size setting.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        content.addView(titleView);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setPadding(0, padding / 2, 0, 0);
        content.addView(messageView);

        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setContent(content, negRes, neg, posRes, pos);
        dialog.show();
        return dialog;
    }
}

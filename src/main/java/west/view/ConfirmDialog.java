/*
 * Builds a title-less dialog whose layout is made in code. setContent stacks the caller's view
 * over an optional row of equal-width buttons. makeButton wraps each listener so that a null one
 * just dismisses. show(boolean) sets both ways of cancelling before showing, and setContent
 * supplies the whole layout, so it runs before show.
 */
package west.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A plain dialog of a content view above a row of up to two buttons (cancel-like on the left,
 * confirm-like on the right). Made and shown through west.util.DialogHelper.
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context) {
        super(context);
        // The window feature has to be requested before any content is set, which is why it
        // happens here and not in setContent.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * @param negRes text of the left button, or -1 for none
     * @param neg    its click listener; null closes the dialog
     * @param posRes text of the right button, or -1 for none
     * @param pos    its click listener; null closes the dialog
     */
    public void setContent(View content, int negRes, View.OnClickListener neg,
                           int posRes, View.OnClickListener pos) {
        // A fresh root is made on each call, so calling setContent again replaces the whole
        // layout, buttons included.
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // With both texts at -1 no button row is added at all, and only content and code can close
        // the dialog.
        if (negRes != -1 || posRes != -1) {
            LinearLayout buttons = new LinearLayout(getContext());
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            if (negRes != -1) {
                // Width 0 with weight 1: two buttons split the row in halves, and a single button
                // takes the whole row.
                buttons.addView(makeButton(negRes, neg), new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            if (posRes != -1) {
                buttons.addView(makeButton(posRes, pos), new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(root);
    }

    private Button makeButton(int textRes, final View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(textRes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A given listener replaces the closing, so it has to dismiss the dialog itself if
                // the dialog should close.
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        return button;
    }

    /** Shows the dialog; cancelable tells whether back and a touch outside close it. */
    public void show(boolean cancelable) {
        setCancelable(cancelable);
        // The outside touch follows the same flag as the back key, so a non-cancelable dialog
        // closes only through its buttons or code.
        setCanceledOnTouchOutside(cancelable);
        show();
    }
}

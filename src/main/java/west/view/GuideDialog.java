/*
 * Shows a paged guide as a DialogFragment. The chained setters fill fields, and show(fm) copies
 * the plain settings into the arguments. onCreate reads them back, also in a fragment the system
 * rebuilds. onCreateDialog builds a header with title and close button, a ViewPager whose adapter
 * asks the item provider for each page, and a dot row. showPosition keeps title, dots and the
 * auto-play timer in step with the current page. The item provider and close listener live only in
 * fields, so a rebuilt guide falls back to the default provider and has no listener.
 */
package west.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The guide of a screen: its texts as pages to swipe through, in the given order. Built by
 * chaining the setters and shown with show(getFragmentManager()):
 * - setGuides: the page texts, one a page;
 * - setShowTitle: a heading with the page number and the page count ("2/3"), shown by default;
 * - setShowIndicator: a row of dots, one a page, the current one full; hidden by default;
 * - setShowClose: the close button, shown by default;
 * - setCancelableOutside: whether the back key and a touch outside close the guide (default yes);
 * - setAutoPlay: turn the pages by themselves, one every AUTO_PLAY_MS, stopping at the last;
 * - setItemProvider: what makes each page's view;
 * - setOnCloseListener: told when the user closes the guide (close button, back, outside).
 * dismiss() closes it, also after the screen's state was saved or the screen is gone.
 */
public class GuideDialog extends DialogFragment {

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Counted from the moment a page is shown, so a page turned by hand gets the full time again.
     */
    public static final long AUTO_PLAY_MS = 3000;
    private static final String TAG = "guide_dialog";
    private static final String ARG_GUIDES = "guides";
    private static final String ARG_SHOW_TITLE = "show_title";
    private static final String ARG_SHOW_INDICATOR = "show_indicator";
    private static final String ARG_SHOW_CLOSE = "show_close";
    private static final String ARG_CANCELABLE = "cancelable";
    private static final String ARG_AUTO_PLAY = "auto_play";

    /**
     * Empty rather than null, so the counts and loops work before setGuides is called.
     */
    private String[] guides = new String[0];
    private boolean showTitle = true;
    private boolean showIndicator = false;
    private boolean showClose = true;
    private boolean cancelableOutside = true;
    private boolean autoPlay = false;
    private GuideItemProvider itemProvider;
    private OnCloseListener onCloseListener;

    private ViewPager pager;
    private TextView titleView;
    private LinearLayout indicator;
    /**
     * Guards closeByUser so the close listener hears at most one close per guide.
     */
    private boolean closed;
    /**
     * Bound to the main looper, so nextPage runs on the thread that owns the pager.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Turns one page. The pager's page-change listener then calls showPosition, which schedules
     * the next turn, so the chain stops by itself on the last page.
     */
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int next = pager.getCurrentItem() + 1;
            if (next < guides.length) {
                pager.setCurrentItem(next);
            }
        }
    };

    public GuideDialog setGuides(String[] guides) {
        // Null counts as a guide with no pages.
        this.guides = guides == null ? new String[0] : guides;
        return this;
    }

    public GuideDialog setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        return this;
    }

    public GuideDialog setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        return this;
    }

    public GuideDialog setShowClose(boolean showClose) {
        this.showClose = showClose;
        return this;
    }

    public GuideDialog setCancelableOutside(boolean cancelable) {
        this.cancelableOutside = cancelable;
        return this;
    }

    public GuideDialog setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public GuideDialog setItemProvider(GuideItemProvider itemProvider) {
        this.itemProvider = itemProvider;
        return this;
    }

    public GuideDialog setOnCloseListener(OnCloseListener listener) {
        this.onCloseListener = listener;
        return this;
    }

    /**
     * Shows the guide over the screen that owns fm. The settings go into the arguments, so a
     * guide the system rebuilds (after a rotation, say) keeps its pages.
     */
    public GuideDialog show(FragmentManager fm) {
        Bundle args = new Bundle();
        args.putStringArray(ARG_GUIDES, guides);
        args.putBoolean(ARG_SHOW_TITLE, showTitle);
        args.putBoolean(ARG_SHOW_INDICATOR, showIndicator);
        args.putBoolean(ARG_SHOW_CLOSE, showClose);
        args.putBoolean(ARG_CANCELABLE, cancelableOutside);
        args.putBoolean(ARG_AUTO_PLAY, autoPlay);
        // onCreate reads these arguments over the fields, so settings changed after show() are
        // replaced by these values when it runs.
        setArguments(args);
        // Commits the fragment; onCreate and onCreateDialog run afterwards, not inside this call.
        show(fm, TAG);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            guides = args.getStringArray(ARG_GUIDES);
            showTitle = args.getBoolean(ARG_SHOW_TITLE);
            showIndicator = args.getBoolean(ARG_SHOW_INDICATOR);
            showClose = args.getBoolean(ARG_SHOW_CLOSE);
            cancelableOutside = args.getBoolean(ARG_CANCELABLE);
            autoPlay = args.getBoolean(ARG_AUTO_PLAY);
        }
        // A provider set before show is kept. Otherwise, as in a rebuilt guide, the default text
        // pages are used.
        if (itemProvider == null) {
            itemProvider = new GuideItemProvider();
        }
        // The fragment's cancelable flag governs the back key; the outside touch is set on the
        // dialog itself in onCreateDialog.
        setCancelable(cancelableOutside);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(buildContent());
        dialog.setCanceledOnTouchOutside(cancelableOutside);
        return dialog;
    }

    private View buildContent() {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(12);
        root.setPadding(pad, pad, pad, pad);

        FrameLayout header = new FrameLayout(getActivity());
        titleView = new TextView(getActivity());
        titleView.setGravity(Gravity.CENTER);
        // INVISIBLE rather than GONE, so the header keeps the title's height when no title is
        // shown.
        titleView.setVisibility(showTitle ? View.VISIBLE : View.INVISIBLE);
        header.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        ImageButton close = new ImageButton(getActivity());
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setBackgroundColor(0);
        close.setContentDescription(getActivity().getText(android.R.string.cancel));
        close.setVisibility(showClose ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeByUser();
            }
        });
        header.addView(close, new FrameLayout.LayoutParams(dp(40), dp(40), Gravity.END | Gravity.CENTER_VERTICAL));
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        pager = new ViewPager(getActivity());
        // The pager needs an id of its own for its state to be saved and restored with the
        // dialog's views.
        pager.setId(View.generateViewId());
        pager.setAdapter(new GuidePagerAdapter());
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(200)));

        indicator = new LinearLayout(getActivity());
        indicator.setGravity(Gravity.CENTER);
        indicator.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
        // One dot per page, in the title's text colour; showPosition dims all but the current one.
        for (int i = 0; i < guides.length; i++) {
            View dot = new View(getActivity());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(titleView.getCurrentTextColor());
            dot.setBackground(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
            lp.setMargins(dp(4), dp(8), dp(4), 0);
            indicator.addView(dot, lp);
        }
        root.addView(indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // onPageSelected doesn't fire for the page shown first, so showPosition(0) is called
        // directly below.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
        showPosition(0);
        return root;
    }

    private void showPosition(int position) {
        // E.g. position 1 of three pages reads "2/3".
        titleView.setText((position + 1) + "/" + guides.length);
        for (int i = 0; i < indicator.getChildCount(); i++) {
            indicator.getChildAt(i).setAlpha(i == position ? 1f : 0.35f);
        }
        // Only one turn is ever pending. E.g. with three pages, showing page 0 or 1 schedules the
        // next turn and showing page 2 schedules none.
        handler.removeCallbacks(nextPage);
        if (autoPlay && position + 1 < guides.length) {
            handler.postDelayed(nextPage, AUTO_PLAY_MS);
        }
    }

    private int dp(float value) {
        // The cast truncates to whole pixels, e.g. 12 dp at density 2.625 gives 31.5 and so 31.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** The close button, or back or a touch outside while the guide may be cancelled. */
    private void closeByUser() {
        // Once closed, later calls return at once, so onClose runs at most once.
        if (closed) {
            return;
        }
        closed = true;
        dismiss();
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Comes here for back and outside touches only while the guide is cancelable. A plain
        // dismiss() doesn't, so it doesn't tell the listener.
        super.onCancel(dialog);
        closeByUser();
    }

    /**
     * The screens also call this from onDestroy, when the state may be saved already or the
     * fragment gone with its activity; then there is nothing left to close.
     */
    @Override
    public void dismiss() {
        // Not added means never shown or already removed. dismissAllowingStateLoss doesn't throw
        // after the state was saved.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        // Removes a pending turn that would otherwise touch the pager after its views are gone.
        handler.removeCallbacks(nextPage);
        super.onDestroyView();
    }

    private class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return guides.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page's text is taken from guides at the same position the pager asks for.
            View page = itemProvider.createItem(container, position, guides[position]);
            // The adapter attaches the page itself, so createItem must hand back a view with no
            // parent.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key object, since instantiateItem returns the view.
            return view == object;
        }
    }
}

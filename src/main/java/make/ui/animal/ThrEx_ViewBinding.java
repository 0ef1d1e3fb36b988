/*
 * Looks up the views of a ThrEx layout by resource id, stores most of them in the target's fields,
 * and sends clicks on nine of them to the target's single onViewClicked handler. That handler must
 * tell the views apart by the clicked view. The constructor does every lookup at once, so a layout
 * that lacks an id or has the wrong view class fails at binding time rather than later. unbind is
 * meant to be called once: it nulls the target's view fields, and a second call throws.
 */
package make.ui.animal;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.photoinhole.editor.frame.camera.R;

import make.ui.traffic.GifView;

import west.view.BrushImageView;
import west.view.PaletteView;

public class ThrEx_ViewBinding<T extends ThrEx> implements Unbinder {
    /**
     * The screen being bound. It is set by the constructor and nulled by unbind, which relies on
     * that null to detect a repeat call.
     */
    protected T target;

    /**
     * The binding keeps its own reference to each view that gets a listener. Six of the nine are
     * also target fields; the last three (viewFl, viewFj, viewL3) are held only here.
     */
    private View undoView;

    private View penView;

    private View eraserView;

    private View previewButtonView;

    private View bottomLayoutView;

    private View applyButtonView;

    private View viewFl;

    private View viewFj;

    private View viewL3;

    /**
     * source is the root searched for every id. findRequiredView throws IllegalStateException when
     * an id is absent, and the message includes the quoted description. findRequiredViewAsType and
     * castView also throw when the view is not of the expected class.
     */
    public ThrEx_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.mGuideLayout = Utils.findRequiredView(source, R.id.l1, "field 'mGuideLayout'");
        target.mGuideDemo = Utils.findRequiredViewAsType(source, R.id.l2, "field 'mGuideDemo'", GifView.class);
        target.mBackImg = Utils.findRequiredViewAsType(source, R.id.fq, "field 'mBackImg'", ImageView.class);
        target.mPaletteView = Utils.findRequiredViewAsType(source, R.id.fr, "field 'mPaletteView'", PaletteView.class);
        target.mBrushImg = Utils.findRequiredViewAsType(source, R.id.ft, "field 'mBrushImg'", BrushImageView.class);
        target.sbWidth = Utils.findRequiredViewAsType(source, R.id.fz, "field 'sbWidth'", SeekBar.class);
        target.mPreView = Utils.findRequiredViewAsType(source, R.id.fs, "field 'mPreView'", ImageView.class);
        // A view that is both a field and a click source is found once as a plain View and then
        // cast. This way the instance stored in the target is the same one that receives the
        // listener.
        view = Utils.findRequiredView(source, R.id.fy, "field 'mUndoView' and method 'onViewClicked'");
        target.mUndoView = Utils.castView(view, R.id.fy, "field 'mUndoView'", RelativeLayout.class);
        undoView = view;
        // DebouncingOnClickListener ignores a click that arrives too soon after another debounced
        // click, so a fast double tap reaches onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // Every listener forwards the clicked view unchanged, so onViewClicked has to
                // branch on its id to tell the nine sources apart.
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.g0, "field 'mPenView' and method 'onViewClicked'");
        target.mPenView = Utils.castView(view, R.id.g0, "field 'mPenView'", RelativeLayout.class);
        penView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.g1, "field 'mEraserView' and method 'onViewClicked'");
        target.mEraserView = Utils.castView(view, R.id.g1, "field 'mEraserView'", RelativeLayout.class);
        eraserView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.g2, "field 'mBtnPreView' and method 'onViewClicked'");
        target.mBtnPreView = Utils.castView(view, R.id.g2, "field 'mBtnPreView'", RelativeLayout.class);
        previewButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.mEditDemo = Utils.findRequiredViewAsType(source, R.id.fu, "field 'mEditDemo'", GifView.class);
        target.mTopLayout = Utils.findRequiredViewAsType(source, R.id.fv, "field 'mTopLayout'", RelativeLayout.class);
        // mBottomLayout is a LinearLayout container that also gets a listener. Taps inside it that
        // no clickable child consumes therefore reach onViewClicked as well.
        view = Utils.findRequiredView(source, R.id.fw, "field 'mBottomLayout' and method 'onViewClicked'");
        target.mBottomLayout = Utils.castView(view, R.id.fw, "field 'mBottomLayout'", LinearLayout.class);
        bottomLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.mBottomUndoLayout = Utils.findRequiredViewAsType(source, R.id.fx, "field 'mBottomUndoLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.fn, "field 'mBtnApply' and method 'onViewClicked'");
        target.mBtnApply = Utils.castView(view, R.id.fn, "field 'mBtnApply'", ImageView.class);
        applyButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // The cast requires the view with this id to be a ProgressBar in the layout.
        target.mProgressLayout = Utils.findRequiredViewAsType(source, R.id.g3, "field 'mProgressLayout'", ProgressBar.class);
        // These last three ids are bound only for clicks; no target field receives them.
        view = Utils.findRequiredView(source, R.id.fl, "method 'onViewClicked'");
        viewFl = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.fj, "method 'onViewClicked'");
        viewFj = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.l3, "method 'onViewClicked'");
        viewL3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // this.target is cleared before the fields are nulled, so a second unbind throws "Bindings
        // already cleared." instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the target's references to the view tree. Any later use of
        // these fields in ThrEx will see null.
        target.mGuideLayout = null;
        target.mGuideDemo = null;
        target.mBackImg = null;
        target.mPaletteView = null;
        target.mBrushImg = null;
        target.sbWidth = null;
        target.mPreView = null;
        target.mUndoView = null;
        target.mPenView = null;
        target.mEraserView = null;
        target.mBtnPreView = null;
        target.mEditDemo = null;
        target.mTopLayout = null;
        target.mBottomLayout = null;
        target.mBottomUndoLayout = null;
        target.mBtnApply = null;
        target.mProgressLayout = null;
    }
}

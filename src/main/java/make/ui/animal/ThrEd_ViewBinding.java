/*
 * Binds views from a source view hierarchy into fields of a ThrEd target, and sends clicks on four
 * of those views to target.onViewClicked. The constructor looks up each view by resource id with
 * Butter Knife helpers, which throw if a required view is missing or has the wrong type. It also
 * keeps its own references to the four clickable views so that unbind can detach their listeners
 * later. unbind clears the target's fields and these references, and it may succeed only once per
 * binding.
 */
package make.ui.animal;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.photoinhole.editor.frame.camera.R;

import make.ui.traffic.YuTongDHV;

import team.uptech.motionviews.widget.MotionView;

public class ThrEd_ViewBinding<T extends ThrEd> implements Unbinder {

    /**
     * The bound object, set to null by unbind; a null value is how a repeated unbind is detected.
     */
    protected T target;
    /**
     * References to clickable views, kept only so that unbind can remove their listeners. Save and
     * cancel have no matching field on the target.
     */
    private View btnApply;
    private View btnSave;
    private View btnAdd;
    private View btnCancel;

    public ThrEd_ViewBinding(final T target, View source) {
        this.target = target;
        target.mInitLoading = Utils.findRequiredView(source, R.id.hh, "field 'mInitLoading'");
        target.motionView = Utils.findRequiredViewAsType(source, R.id.fk, "field 'motionView'", MotionView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fp, "field 'mRecyclerView'", RecyclerView.class);
        target.mSavingLayout = Utils.findRequiredViewAsType(source, R.id.kd, "field 'mSavingLayout'", RelativeLayout.class);
        target.mSaveSuccessLayout = Utils.findRequiredView(source, R.id.kf, "field 'mSaveSuccessLayout'");
        target.mSaveProgressbar = Utils.findRequiredViewAsType(source, R.id.ke, "field 'mSaveProgressbar'", CircleProgressBar.class);
        target.mYuTongDHV = Utils.findRequiredViewAsType(source, R.id.ew, "field 'mYuTongDHV'", YuTongDHV.class);
        // One variable is reused for each clickable lookup, so the same view instance gets both
        // the typed field and the listener.
        View view;
        view = Utils.findRequiredView(source, R.id.fn, "field 'mBtnApply' and method 'onViewClicked'");
        target.mBtnApply = Utils.castView(view, R.id.fn, "field 'mBtnApply'", ImageView.class);
        btnApply = view;
        // Butter Knife's debouncing listener ignores rapid repeat clicks until the current click
        // has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All four handlers call the same method with the clicked view, so the target has
                // to tell them apart by that view, for example by its id.
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fm, "field 'mBtnAdd' and method 'onViewClicked'");
        target.mBtnAdd = Utils.castView(view, R.id.fm, "field 'mBtnAdd'", ImageView.class);
        btnAdd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Only a listener is bound here; no field is assigned, which is why the description names
        // only the method.
        view = Utils.findRequiredView(source, R.id.fl, "method 'onViewClicked'");
        btnSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fj, "method 'onViewClicked'");
        btnCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    // Releases the bound views and click listeners.
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.mInitLoading = null;
        target.motionView = null;
        target.mRecyclerView = null;
        target.mSavingLayout = null;
        target.mSaveSuccessLayout = null;
        target.mSaveProgressbar = null;
        target.mYuTongDHV = null;
        target.mBtnApply = null;
        target.mBtnAdd = null;

        // Each anonymous listener captures target, so clearing the listeners stops these views
        // from keeping it reachable.
        btnApply.setOnClickListener(null);
        btnApply = null;
        btnAdd.setOnClickListener(null);
        btnAdd = null;
        btnSave.setOnClickListener(null);
        btnSave = null;
        btnCancel.setOnClickListener(null);
        btnCancel = null;

        // Cleared last, which makes any later unbind call throw.
        this.target = null;
    }
}

/*
 * Wires the views and click handling of a Koala screen. The constructor looks up each required
 * view in the source hierarchy by resource id and stores it in the target's fields. It also
 * attaches debounced click listeners to three views, and each of them forwards to the target's
 * onViewClicked. unbind undoes this by nulling the target's fields, detaching those three
 * listeners and dropping its own references, so a second call finds target null and throws
 * IllegalStateException.
 */
package make.ui.animal;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.photoinhole.editor.frame.camera.R;

import make.ui.traffic.YuTongDHV;

import team.uptech.motionviews.widget.MotionView;

/**
 * T is bounded by Koala so the constructor can assign the target's package-visible view fields
 * directly.
 */
public class Koala_ViewBinding<T extends Koala> implements Unbinder {
    protected T target;
    /**
     * These three views carry click listeners, so the binding keeps its own references to them for
     * unbind to detach their listeners.
     */
    private View savingLayoutView;
    private View fnView;
    private View h8View;

    public Koala_ViewBinding(final T target, View source) {
        this.target = target;

        // findRequiredView throws if the id is not in the hierarchy, and the quoted text names the
        // field in the message, so a layout missing any of these views fails while binding rather
        // than on first use.
        target.mTopToolBar = Utils.findRequiredViewAsType(source, R.id.db, "field 'mTopToolBar'", Toolbar.class);
        target.loadingView = Utils.findRequiredView(source, R.id.h9, "field 'loadingView'");
        target.mEffectLoading = Utils.findRequiredViewAsType(source, R.id.ha, "field 'mEffectLoading'", ImageView.class);
        target.motionView = Utils.findRequiredViewAsType(source, R.id.fk, "field 'motionView'", MotionView.class);
        target.mSceneListContainer = Utils.findRequiredView(source, R.id.fo, "field 'mSceneListContainer'");
        target.mSceneRecyclerView = Utils.findRequiredViewAsType(source, R.id.fp, "field 'mSceneRecyclerView'", RecyclerView.class);
        // This view is both a field and a click source, so one lookup feeds mSavingLayout and the
        // binding's own reference.
        savingLayoutView = Utils.findRequiredView(source, R.id.kd, "field 'mSavingLayout' and method 'onViewClicked'");
        target.mSavingLayout = savingLayoutView;
        // DebouncingOnClickListener drops clicks repeated in quick succession, so a double tap
        // reaches onViewClicked once.
        savingLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mSaveSuccessLayout = Utils.findRequiredView(source, R.id.kf, "field 'mSaveSuccessLayout'");
        target.mSaveProgressbar = Utils.findRequiredViewAsType(source, R.id.ke, "field 'mSaveProgressbar'", CircleProgressBar.class);
        target.mYuTongDHV = Utils.findRequiredViewAsType(source, R.id.ew, "field 'mYuTongDHV'", YuTongDHV.class);
        // The fn and h8 views are bound only for clicks and the target keeps no field for them;
        // all three listeners pass the clicked view, so onViewClicked has to tell them apart by
        // that argument.
        fnView = Utils.findRequiredView(source, R.id.fn, "method 'onViewClicked'");
        fnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        h8View = Utils.findRequiredView(source, R.id.h8, "method 'onViewClicked'");
        h8View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mTopToolBar = null;
        target.loadingView = null;
        target.mEffectLoading = null;
        target.motionView = null;
        target.mSceneListContainer = null;
        target.mSceneRecyclerView = null;
        target.mSavingLayout = null;
        target.mSaveSuccessLayout = null;
        target.mSaveProgressbar = null;
        target.mYuTongDHV = null;

        // Removing the listeners lets the views drop the anonymous listeners, which capture
        // target.
        savingLayoutView.setOnClickListener(null);
        savingLayoutView = null;
        fnView.setOnClickListener(null);
        fnView = null;
        h8View.setOnClickListener(null);
        h8View = null;

        this.target = null;
    }
}

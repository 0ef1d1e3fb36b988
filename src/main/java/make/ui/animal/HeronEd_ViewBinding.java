/*
 * Binds a HeronEd's view fields to views found under a source view and sends clicks on four views
 * to its onViewClicked method. The constructor looks up each view by resource id, fills the
 * target's fields, keeps the four clickable views in private fields and attaches debounced click
 * listeners. unbind reverses this: it nulls the target's fields, detaches the listeners and drops
 * the target, so a second call throws IllegalStateException.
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

public class HeronEd_ViewBinding<T extends HeronEd> implements Unbinder {
  protected T target;

  private View applyClickView;

  private View addClickView;

  private View clickViewFl;

  private View clickViewFj;

  /**
   * Each required lookup throws if its id is missing from source, so the layout must contain all
   * ten ids used here.
   */
  public HeronEd_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.motionView = Utils.findRequiredViewAsType(source, R.id.fk, "field 'motionView'", MotionView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fp, "field 'mRecyclerView'", RecyclerView.class);
    target.mSavingLayout = Utils.findRequiredViewAsType(source, R.id.kd, "field 'mSavingLayout'", RelativeLayout.class);
    target.mSaveSuccessLayout = Utils.findRequiredView(source, R.id.kf, "field 'mSaveSuccessLayout'");
    target.mSaveProgressbar = Utils.findRequiredViewAsType(source, R.id.ke, "field 'mSaveProgressbar'", CircleProgressBar.class);
    target.mYuTongDHV = Utils.findRequiredViewAsType(source, R.id.ew, "field 'mYuTongDHV'", YuTongDHV.class);
    // The same view goes into mBtnApply and into applyClickView, so unbind can still remove its
    // listener after the target field is nulled.
    view = Utils.findRequiredView(source, R.id.fn, "field 'mBtnApply' and method 'onViewClicked'");
    target.mBtnApply = Utils.castView(view, R.id.fn, "field 'mBtnApply'", ImageView.class);
    applyClickView = view;
    // The debouncing listener suppresses rapid repeat clicks before forwarding to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fm, "field 'mBtnAdd' and method 'onViewClicked'");
    target.mBtnAdd = Utils.castView(view, R.id.fm, "field 'mBtnAdd'", ImageView.class);
    addClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views fl and fj have no target field; clickViewFl and clickViewFj are the only references
    // kept to them, for unbind.
    view = Utils.findRequiredView(source, R.id.fl, "method 'onViewClicked'");
    clickViewFl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fj, "method 'onViewClicked'");
    clickViewFj = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.motionView = null;
    target.mRecyclerView = null;
    target.mSavingLayout = null;
    target.mSaveSuccessLayout = null;
    target.mSaveProgressbar = null;
    target.mYuTongDHV = null;
    target.mBtnApply = null;
    target.mBtnAdd = null;

    // Each anonymous listener captures target, so clearing listeners stops the views from keeping
    // the target reachable.
    applyClickView.setOnClickListener(null);
    applyClickView = null;
    addClickView.setOnClickListener(null);
    addClickView = null;
    clickViewFl.setOnClickListener(null);
    clickViewFl = null;
    clickViewFj.setOnClickListener(null);
    clickViewFj = null;

    // Cleared last so a repeated unbind fails at the check above.
    this.target = null;
  }
}

/*
 * Assigns Giraffe's bound views and wires its close, delete and create clicks, each through a
 * debouncing listener, then releases all of them in unbind. Views are looked up by id under the
 * source view; a missing id or a view of the wrong type throws with the field name in the message.
 * The delete and create views are found once as plain views, cast for their typed fields, and the
 * same reference is kept so their listeners can be cleared later.
 */
package make.ui.animal;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.photoinhole.editor.frame.camera.R;

public class Giraffe_ViewBinding<T extends Giraffe> implements Unbinder {
  protected T target;

  private View closeView;
  private View deleteView;
  private View createView;

  public Giraffe_ViewBinding(final T target, View source) {
    this.target = target;

    target.mTopToolBar = Utils.findRequiredViewAsType(source, R.id.db, "field 'mTopToolBar'", Toolbar.class);
    target.mMultiSelectActionbar = Utils.findRequiredView(source, R.id.g_, "field 'mMultiSelectActionbar'");
    // The close view goes both into the target field and into closeView, so unbind can still
    // remove its listener after the field is nulled.
    closeView = target.mMultiSelectClose = Utils.findRequiredView(source, R.id.ga, "field 'mMultiSelectClose' and method 'onViewClick'");
    closeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mMultiSelectTitle = Utils.findRequiredViewAsType(source, R.id.gb, "field 'mMultiSelectTitle'", TextView.class);
    // The local view is reused for the create button below, after its reference has been copied
    // into deleteView.
    View view = Utils.findRequiredView(source, R.id.gc, "field 'mDelBtn' and method 'onViewClick'");
    target.mDelBtn = Utils.castView(view, R.id.gc, "field 'mDelBtn'", ImageView.class);
    deleteView = view;
    deleteView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.g5, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.g8, "field 'mViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.jr, "field 'mBtnCreate' and method 'onCreateClick'");
    target.mBtnCreate = Utils.castView(view, R.id.jr, "field 'mBtnCreate'", TextView.class);
    createView = view;
    createView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCreateClick();
      }
    });
    target.mEmptyLayout = Utils.findRequiredView(source, R.id.jn, "field 'mEmptyLayout'");
    target.mBannerContainer = Utils.findRequiredViewAsType(source, R.id.ge, "field 'mBannerContainer'", ViewGroup.class);
  }

  /**
   * Works only once: target is nulled before the fields, so a second call throws
   * IllegalStateException, and the three kept click views lose their listeners so they no longer
   * hold the target.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopToolBar = null;
    target.mMultiSelectActionbar = null;
    target.mMultiSelectClose = null;
    target.mMultiSelectTitle = null;
    target.mDelBtn = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mBtnCreate = null;
    target.mEmptyLayout = null;
    target.mBannerContainer = null;

    closeView.setOnClickListener(null);
    closeView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    createView.setOnClickListener(null);
    createView = null;
  }
}

/*
 * Binds the views and click handlers for TigerDisplay by id, assigning its view fields and routing
 * every bound click to onViewClicked. The constructor fills the target's fields and keeps each
 * clickable view so unbind can remove its listener and clear every reference.
 */
package make.ui.animal;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.photoinhole.editor.frame.camera.R;

public class TigerDisplay_ViewBinding<T extends TigerDisplay> implements Unbinder {
  /**
   * Cleared in unbind; a second unbind returns early because it is null.
   */
  protected T target;

  private View titleView;

  private View bottomView;

  private View sceneButtonView;

  private View settingView;

  private View closeView;

  private View deleteView;

  private View shareView;

  /**
   * Looks up each required view in source; a missing id fails with the given description naming
   * the field or method. Views needing a specific type are cast, and each clickable view gets a
   * debouncing listener that forwards to target.onViewClicked.
   */
  public TigerDisplay_ViewBinding(final T target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.gf, "field 'mViewPager'", ViewPager.class);
    View titleLabel = Utils.findRequiredView(source, android.support.v7.recyclerview.R.id.title, "field 'mTitle' and method 'onViewClicked'");
    target.mTitle = Utils.castView(titleLabel, android.support.v7.recyclerview.R.id.title, "field 'mTitle'", TextView.class);
    this.titleView = titleLabel;
    titleLabel.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mActionBarLayout = Utils.findRequiredView(source, R.id.gg, "field 'mActionBarLayout'");
    // The bottom layout is both a field and a click source, so one lookup fills the target field
    // and the private reference.
    this.bottomView = target.mBottomLayout = Utils.findRequiredView(source, R.id.gi, "field 'mBottomLayout' and method 'onViewClicked'");
    this.bottomView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    this.sceneButtonView = target.mSceneBtn = Utils.findRequiredView(source, R.id.gl, "field 'mSceneBtn' and method 'onViewClicked'");
    this.sceneButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    View settingButton = Utils.findRequiredView(source, R.id.gh, "field 'mSettingBtn' and method 'onViewClicked'");
    target.mSettingBtn = Utils.castView(settingButton, R.id.gh, "field 'mSettingBtn'", ImageView.class);
    this.settingView = settingButton;
    settingButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The close, delete and share views are click targets only, with no target field.
    this.closeView = Utils.findRequiredView(source, R.id.fl, "method 'onViewClicked'");
    this.closeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    this.deleteView = Utils.findRequiredView(source, R.id.gj, "method 'onViewClicked'");
    this.deleteView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    this.shareView = Utils.findRequiredView(source, R.id.gk, "method 'onViewClicked'");
    this.shareView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) {
      return;
    }

    target.mViewPager = null;
    target.mTitle = null;
    target.mActionBarLayout = null;
    target.mBottomLayout = null;
    target.mSceneBtn = null;
    target.mSettingBtn = null;

    titleView.setOnClickListener(null);
    titleView = null;
    bottomView.setOnClickListener(null);
    bottomView = null;
    sceneButtonView.setOnClickListener(null);
    sceneButtonView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    shareView.setOnClickListener(null);
    shareView = null;

    this.target = null;
  }
}

/*
 * A ButterKnife view binding for TigerPick. The constructor finds each required view by id in the
 * source view, casts it to the field's type and assigns it to the target. It routes clicks on the
 * create and take-photo buttons to onViewClicked. unbind nulls those fields and detaches both
 * click listeners, and may be called only once.
 */
package make.ui.animal;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.photoinhole.editor.frame.camera.R;
import com.skyfishjy.library.RippleBackground;

public class TigerPick_ViewBinding<T extends TigerPick> implements Unbinder {
  protected T target;

  /**
   * This and takePhotoView are kept so unbind can remove the click listeners it set.
   */
  private View createButtonView;

  private View takePhotoView;

  public TigerPick_ViewBinding(final T target, View source) {
    this.target = target;

    // The required-view lookups throw when a view is missing or has the wrong type; the quoted
    // text names the field in the error.
    target.mSelectedTitle = Utils.findRequiredViewAsType(source, R.id.gt, "field 'mSelectedTitle'", TextView.class);
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.gr, "field 'mFrameLayout'", FrameLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.gv, "field 'mBtnCreate' and method 'onViewClicked'");
    target.mBtnCreate = Utils.castView(view, R.id.gv, "field 'mBtnCreate'", FloatingActionButton.class);
    createButtonView = view;
    // DebouncingOnClickListener collapses rapid repeat clicks before calling onViewClicked.
    createButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mRippleBg = Utils.findRequiredViewAsType(source, R.id.gu, "field 'mRippleBg'", RippleBackground.class);
    target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.er, "field 'mRootLayout'", RelativeLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.db, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.gx, "field 'mTakePhotoBtn' and method 'onViewClicked'");
    target.mTakePhotoBtn = view;
    takePhotoView = view;
    takePhotoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mSelectedRecyclerView = Utils.findRequiredViewAsType(source, R.id.gw, "field 'mSelectedRecyclerView'", RecyclerView.class);
    target.mSelectedLayout = Utils.findRequiredViewAsType(source, R.id.gs, "field 'mSelectedLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSelectedTitle = null;
    target.mFrameLayout = null;
    target.mBtnCreate = null;
    target.mRippleBg = null;
    target.mRootLayout = null;
    target.mToolbar = null;
    target.mTakePhotoBtn = null;
    target.mSelectedRecyclerView = null;
    target.mSelectedLayout = null;

    // Detaching the listeners stops the views from keeping references to the target after unbind.
    createButtonView.setOnClickListener(null);
    createButtonView = null;
    takePhotoView.setOnClickListener(null);
    takePhotoView = null;
  }
}

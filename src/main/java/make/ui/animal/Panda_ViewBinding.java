/*
 * Binds Panda's view fields by id from the inflated layout and routes clicks on the retry button
 * and the download overlay container to onViewClicked through debouncing listeners. unbind
 * reverses this: it clears every bound field and both click listeners, and throws if called a
 * second time.
 */
package make.ui.animal;

import android.support.annotation.CallSuper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.halcyon.squareprogressbar.SquareProgressBar;

import com.photoinhole.editor.frame.camera.R;
import com.yz.view.RobotoTextView;

public class Panda_ViewBinding<T extends Panda> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View retryBtnView;

  private View downloadContainerView;

  public Panda_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.gy, "field 'mRootLayout'", RelativeLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.db, "field 'mToolbar'", Toolbar.class);
    target.mContentHamburger = Utils.findRequiredView(source, R.id.h1, "field 'mContentHamburger'");
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.gz, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.h0, "field 'mRecyclerView'", RecyclerView.class);
    target.mNoNetworkView = Utils.findRequiredViewAsType(source, R.id.kw, "field 'mNoNetworkView'", LinearLayout.class);
    // Looked up once and cast separately, because the same view both fills a field and receives a
    // click listener.
    view = Utils.findRequiredView(source, R.id.kz, "field 'mRetryBtn' and method 'onViewClicked'");
    target.mRetryBtn = Utils.castView(view, R.id.kz, "field 'mRetryBtn'", RobotoTextView.class);
    retryBtnView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.l0, "field 'mLoadingView'", LinearLayout.class);
    target.downloadProgressV = Utils.findRequiredViewAsType(source, R.id.h7, "field 'downloadProgressV'", SquareProgressBar.class);
    view = Utils.findRequiredView(source, R.id.h6, "field 'downloadViewContainer' and method 'onViewClicked'");
    target.downloadViewContainer = Utils.castView(view, R.id.h6, "field 'downloadViewContainer'", FrameLayout.class);
    downloadContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLayout = null;
    target.mToolbar = null;
    target.mContentHamburger = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mNoNetworkView = null;
    target.mRetryBtn = null;
    target.mLoadingView = null;
    target.downloadProgressV = null;
    target.downloadViewContainer = null;

    retryBtnView.setOnClickListener(null);
    retryBtnView = null;
    downloadContainerView.setOnClickListener(null);
    downloadContainerView = null;
  }
}

/*
 * Binds ThrPk's views from an inflated layout: each required view is looked up by id and written
 * into the activity's fields, and four of them get debouncing click listeners that forward to
 * ThrPk.onViewClicked. The clickable views are kept here so unbind can detach their listeners,
 * after which every bound field on the activity is nulled.
 */
package make.ui.animal;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.halcyon.squareprogressbar.SquareProgressBar;

import com.photoinhole.editor.frame.camera.R;
import com.yz.view.RobotoTextView;

public class ThrPk_ViewBinding<T extends ThrPk> implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses it to detect a second call.
   */
  protected T target;
  private View downloadContainerView;
  private View retryView;
  private View backView;
  private View guideView;

  /**
   * Each required-view lookup fails with the quoted field or method description if its id is
   * missing from the layout.
   */
  public ThrPk_ViewBinding(final T target, View source) {
    this.target = target;
    target.mPreviewView = Utils.findRequiredView(source, R.id.hi, "field 'mPreviewView'");
    target.mSelPreView = Utils.findRequiredViewAsType(source, R.id.g4, "field 'mSelPreView'", ImageView.class);
    target.downloadProgressV = Utils.findRequiredViewAsType(source, R.id.h7, "field 'downloadProgressV'", SquareProgressBar.class);
    View view;
    // The overlay container is both a field and a click target, so its view is cast and also kept
    // for unbinding.
    view = Utils.findRequiredView(source, R.id.h6, "field 'downloadViewContainer' and method 'onViewClicked'");
    target.downloadViewContainer = Utils.castView(view, R.id.h6, "field 'downloadViewContainer'", FrameLayout.class);
    this.downloadContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.h0, "field 'mRecyclerView'", RecyclerView.class);
    target.mNoNetworkView = Utils.findRequiredViewAsType(source, R.id.kw, "field 'mNoNetworkView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.kz, "field 'mRetryBtn' and method 'onViewClicked'");
    target.mRetryBtn = Utils.castView(view, R.id.kz, "field 'mRetryBtn'", RobotoTextView.class);
    this.retryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.l0, "field 'mLoadingView'", LinearLayout.class);
    // Back and guide ids are click targets only, with no field on the activity.
    view = Utils.findRequiredView(source, R.id.fl, "method 'onViewClicked'");
    this.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.fj, "method 'onViewClicked'");
    this.guideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws instead of silently clearing nothing.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    target.mPreviewView = null;
    target.mSelPreView = null;
    target.downloadProgressV = null;
    target.downloadViewContainer = null;
    target.mRecyclerView = null;
    target.mNoNetworkView = null;
    target.mRetryBtn = null;
    target.mLoadingView = null;
    downloadContainerView.setOnClickListener(null);
    downloadContainerView = null;
    retryView.setOnClickListener(null);
    retryView = null;
    backView.setOnClickListener(null);
    backView = null;
    guideView.setOnClickListener(null);
    guideView = null;
  }
}

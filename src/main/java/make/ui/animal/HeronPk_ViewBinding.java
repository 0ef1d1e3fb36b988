/*
 * Wires a HeronPk to its inflated layout: the constructor looks up three views by id into the
 * target's fields and hangs one debounced click listener on each of five more, all forwarding to
 * the target's onViewClicked. unbind undoes both in the same order. The five clickable views are
 * kept here only so that unbind can detach their listeners. The constructor must therefore run
 * before unbind, and unbind at most once.
 */
package make.ui.animal;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.photoinhole.editor.frame.camera.R;

/**
 * Binds HeronPk's views by id and sends clicks on fl, g9, g6, g7 and fj to onViewClicked. The
 * bound fields in HeronPk must not be private.
 */
public class HeronPk_ViewBinding<T extends HeronPk> implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; its null value is what marks the bindings as
   * cleared.
   */
  protected T target;
  private View backView;
  private View cameraView;
  private View onlineTabView;
  private View localTabView;
  private View guideView;

  /**
   * Each lookup throws when its id is missing under source, so a layout lacking any of the eight
   * ids fails here, before any listener is attached to the target.
   */
  public HeronPk_ViewBinding(final T target, View source) {
    this.target = target;
    target.mSelPreView = Utils.findRequiredViewAsType(source, R.id.g8, "field 'mSelPreView'", ImageView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.g5, "field 'mViewPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.g4, "field 'mTabLayout'", TabLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.fl, "method 'onViewClicked'");
    this.backView = view;
    // The debouncing listener passes a click on only while no other debounced click is pending, so
    // a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      // All five views share one handler; onViewClicked has to tell them apart by the clicked
      // view's id.
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.g9, "method 'onViewClicked'");
    this.cameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.g6, "method 'onViewClicked'");
    this.onlineTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.g7, "method 'onViewClicked'");
    this.localTabView = view;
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
    // unbind may run only once; a second call throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before anything else, so any later call meets the state check above.
    this.target = null;
    target.mSelPreView = null;
    target.mViewPager = null;
    target.mTabLayout = null;
    // Each listener is removed before its view reference is dropped, so the views stop holding the
    // anonymous listeners, which hold the target.
    backView.setOnClickListener(null);
    backView = null;
    cameraView.setOnClickListener(null);
    cameraView = null;
    onlineTabView.setOnClickListener(null);
    onlineTabView = null;
    localTabView.setOnClickListener(null);
    localTabView = null;
    guideView.setOnClickListener(null);
    guideView = null;
  }
}

/*
 * Binds views from a HeronEx layout into the target's fields and sends clicks on nine of those
 * views to the target's single onViewClicked(View) handler, which tells them apart by id. The
 * constructor does every lookup and wires every listener up front, and unbind undoes both: it
 * clears the seventeen view fields on the target and removes each listener it installed. Three
 * views (fl, fj, l3) get a listener but no target field, so this class keeps its own references to
 * them for unbind. unbind may be called once; a second call throws.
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

public class HeronEx_ViewBinding<T extends HeronEx> implements Unbinder {
  /**
   * Set by the constructor and cleared first in unbind; a null value means the bindings were
   * already released.
   */
  protected T target;

  /**
   * Each clickable view is held here so unbind can detach its listener even after the matching
   * target field has been nulled.
   */
  private View viewUndo;

  private View viewPen;

  private View viewEraser;

  private View viewBtnPreView;

  private View viewBottomLayout;

  private View viewBtnApply;

  private View viewFl;

  private View viewFj;

  private View viewL3;

  public HeronEx_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException if the id is missing from source, and the
    // quoted field name appears in the message. The typed variants also fail when the view is not
    // of the given class. mGuideLayout stays a plain View.
    target.mGuideLayout = Utils.findRequiredView(source, R.id.l1, "field 'mGuideLayout'");
    target.mGuideDemo = Utils.findRequiredViewAsType(source, R.id.l2, "field 'mGuideDemo'", GifView.class);
    target.mBackImg = Utils.findRequiredViewAsType(source, R.id.fq, "field 'mBackImg'", ImageView.class);
    target.mPaletteView = Utils.findRequiredViewAsType(source, R.id.fr, "field 'mPaletteView'", PaletteView.class);
    target.mBrushImg = Utils.findRequiredViewAsType(source, R.id.ft, "field 'mBrushImg'", BrushImageView.class);
    target.sbWidth = Utils.findRequiredViewAsType(source, R.id.fz, "field 'sbWidth'", SeekBar.class);
    target.mPreView = Utils.findRequiredViewAsType(source, R.id.fs, "field 'mPreView'", ImageView.class);
    // For views that are both stored and clickable, the view is found once, cast into the target
    // field, kept locally and then given a listener, so the field and the listener always refer to
    // the same instance.
    view = Utils.findRequiredView(source, R.id.fy, "field 'mUndoView' and method 'onViewClicked'");
    target.mUndoView = Utils.castView(view, R.id.fy, "field 'mUndoView'", RelativeLayout.class);
    viewUndo = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous one has been
    // released, so rapid taps reach onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.g0, "field 'mPenView' and method 'onViewClicked'");
    target.mPenView = Utils.castView(view, R.id.g0, "field 'mPenView'", RelativeLayout.class);
    viewPen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.g1, "field 'mEraserView' and method 'onViewClicked'");
    target.mEraserView = Utils.castView(view, R.id.g1, "field 'mEraserView'", RelativeLayout.class);
    viewEraser = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.g2, "field 'mBtnPreView' and method 'onViewClicked'");
    target.mBtnPreView = Utils.castView(view, R.id.g2, "field 'mBtnPreView'", RelativeLayout.class);
    viewBtnPreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mEditDemo = Utils.findRequiredViewAsType(source, R.id.fu, "field 'mEditDemo'", GifView.class);
    target.mTopLayout = Utils.findRequiredViewAsType(source, R.id.fv, "field 'mTopLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.fw, "field 'mBottomLayout' and method 'onViewClicked'");
    target.mBottomLayout = Utils.castView(view, R.id.fw, "field 'mBottomLayout'", LinearLayout.class);
    viewBottomLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mBottomUndoLayout = Utils.findRequiredViewAsType(source, R.id.fx, "field 'mBottomUndoLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.fn, "field 'mBtnApply' and method 'onViewClicked'");
    target.mBtnApply = Utils.castView(view, R.id.fn, "field 'mBtnApply'", ImageView.class);
    viewBtnApply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mProgressLayout = Utils.findRequiredViewAsType(source, R.id.g3, "field 'mProgressLayout'", ProgressBar.class);
    // This id has no target field; the view is looked up only to attach the click handler.
    view = Utils.findRequiredView(source, R.id.fl, "method 'onViewClicked'");
    viewFl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fj, "method 'onViewClicked'");
    viewFj = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.l3, "method 'onViewClicked'");
    viewL3 = view;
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
    // Guards against a double release; the target reference is cleared before any field, so a
    // repeated call fails at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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

    // Listeners are removed explicitly so the views no longer hold the anonymous listeners, which
    // reference the target.
    viewUndo.setOnClickListener(null);
    viewUndo = null;
    viewPen.setOnClickListener(null);
    viewPen = null;
    viewEraser.setOnClickListener(null);
    viewEraser = null;
    viewBtnPreView.setOnClickListener(null);
    viewBtnPreView = null;
    viewBottomLayout.setOnClickListener(null);
    viewBottomLayout = null;
    viewBtnApply.setOnClickListener(null);
    viewBtnApply = null;
    viewFl.setOnClickListener(null);
    viewFl = null;
    viewFj.setOnClickListener(null);
    viewFj = null;
    viewL3.setOnClickListener(null);
    viewL3 = null;
  }
}

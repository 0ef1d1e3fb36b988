/*
 * Wires the HeronLion layout to its three view fields and sends clicks on six views to the
 * target's onViewClick(View), which dispatches by view id. unbind may be called once; it clears
 * the fields and detaches every listener it set.
 */
package make.ui.animal;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.photoinhole.editor.frame.camera.R;

public class HeronLion_ViewBinding<T extends HeronLion> implements Unbinder {
  protected T target;

  /**
   * Each clickable view is kept here so unbind can remove its listener, including the four views
   * with no field on the target.
   */
  private View viewFlashIcon;

  private View viewGalleryPreview;

  private View viewTake;

  private View viewSwitch;

  private View viewBack;

  private View viewHelp;

  public HeronLion_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Lookups throw IllegalStateException when the id is absent or, for typed lookups, when the
    // view has another class; the quoted text names the field in the message.
    target.mGLSurfaceView = Utils.findRequiredViewAsType(source, R.id.fd, "field 'mGLSurfaceView'", GLSurfaceView.class);
    view = Utils.findRequiredView(source, R.id.et, "field 'mFlashIcon' and method 'onViewClick'");
    target.mFlashIcon = Utils.castView(view, R.id.et, "field 'mFlashIcon'", ImageView.class);
    viewFlashIcon = view;
    // Debouncing stops a quick double tap from running the handler twice, for example starting two
    // captures.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ff, "field 'mGalleryPreview' and method 'onViewClick'");
    target.mGalleryPreview = Utils.castView(view, R.id.ff, "field 'mGalleryPreview'", ImageView.class);
    viewGalleryPreview = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // The remaining ids have only a click handler and no target field.
    view = Utils.findRequiredView(source, R.id.fg, "method 'onViewClick'");
    viewTake = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fh, "method 'onViewClick'");
    viewSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.es, "method 'onViewClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fj, "method 'onViewClick'");
    viewHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws; the target reference is cleared before the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGLSurfaceView = null;
    target.mFlashIcon = null;
    target.mGalleryPreview = null;

    viewFlashIcon.setOnClickListener(null);
    viewFlashIcon = null;
    viewGalleryPreview.setOnClickListener(null);
    viewGalleryPreview = null;
    viewTake.setOnClickListener(null);
    viewTake = null;
    viewSwitch.setOnClickListener(null);
    viewSwitch = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewHelp.setOnClickListener(null);
    viewHelp = null;
  }
}

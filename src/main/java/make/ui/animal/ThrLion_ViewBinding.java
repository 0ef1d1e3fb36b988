/*
 * Binds the views of a ThrLion layout: five views go into the target's fields, and six views send
 * clicks to the target's onViewClick handler. Two of those six clickable views are also fields.
 * The constructor performs every lookup and throws if a required id is missing or has the wrong
 * class. unbind nulls the five target fields once and throws on a repeat call.
 */
package make.ui.animal;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.photoinhole.editor.frame.camera.R;

public class ThrLion_ViewBinding<T extends ThrLion> implements Unbinder {
    /**
     * The bound screen. unbind sets it to null and uses that null to reject a second call.
     */
    protected T target;
    /**
     * These fields hold the six click-bearing views. Four of them are reachable only through this
     * binding, not through the target.
     */
    private View flashIconView;

    private View galleryPreviewView;

    private View shutterView;

    private View switchCameraView;

    private View backView;

    private View guideView;

    public ThrLion_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.mGLSurfaceView = Utils.findRequiredViewAsType(source, R.id.fd, "field 'mGLSurfaceView'", GLSurfaceView.class);
        // Because no type is given here, any View class is accepted for this id.
        target.mViewFaceFrame = Utils.findRequiredView(source, R.id.hf, "field 'mViewFaceFrame'");
        target.mImgFrame = Utils.findRequiredViewAsType(source, R.id.hg, "field 'mImgFrame'", ImageView.class);
        // The assignment inside the argument keeps the found view in view while castView checks
        // that it is an ImageView. The same instance then gets the listener.
        target.mFlashIcon = Utils.castView(view = Utils.findRequiredView(source, R.id.et, "field 'mFlashIcon' and method 'onViewClick'"), R.id.et, "field 'mFlashIcon'", ImageView.class);
        flashIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // Each listener passes the clicked view, so onViewClick must branch on its id to
                // tell the six sources apart.
                target.onViewClick(clickedView);
            }
        });
        target.mGalleryPreview = Utils.castView(view = Utils.findRequiredView(source, R.id.ff, "field 'mGalleryPreview' and method 'onViewClick'"), R.id.ff, "field 'mGalleryPreview'", ImageView.class);
        galleryPreviewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.fg, "method 'onViewClick'");
        shutterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.fh, "method 'onViewClick'");
        switchCameraView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.es, "method 'onViewClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClick(clickedView);
            }
        });
        // The same id name is also looked up by ThrEx_ViewBinding. Each lookup is scoped to its
        // own source, so each binding finds the view in its own layout.
        view = Utils.findRequiredView(source, R.id.fj, "method 'onViewClick'");
        guideView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClick(clickedView);
            }
        });
    }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so a repeat call fails fast rather than
    // nulling the fields again.
    this.target = null;

    // Only the five field views are released here. The target's references to the view tree are
    // dropped, and ThrLion code that runs afterwards will see null.
    target.mGLSurfaceView = null;
    target.mViewFaceFrame = null;
    target.mImgFrame = null;
    target.mFlashIcon = null;
    target.mGalleryPreview = null;
  }
}

/*
 * Binds Lion's views and clicks. The constructor finds eight view fields by id, and it casts two
 * of them after the lookup because those two also take clicks. It attaches debounced listeners to
 * five controls, and every one of them calls onViewClick with the clicked view. The five clickable
 * views are kept here so that unbind can detach their listeners after nulling the target's fields;
 * unbind then clears target, so a second call throws IllegalStateException.
 */
package make.ui.animal;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;
import com.photoinhole.editor.frame.camera.R;

public class Lion_ViewBinding<T extends Lion> implements Unbinder {
    protected T target;
    private View flashIconView;
    private View galleryPreviewView;
    private View shutterView;
    private View backView;
    private View switchCameraView;

    public Lion_ViewBinding(final T target, View source) {
        this.target = target;
        // Each lookup throws, naming the quoted field, if the id is not in the layout, so a
        // mismatch fails during binding.
        target.mGLSurfaceView =
                Utils.findRequiredViewAsType(source, R.id.fd, "field 'mGLSurfaceView'", GLSurfaceView.class);
        target.mFaceContour = Utils.findRequiredView(source, R.id.jz, "field 'mFaceContour'");
        target.mWindowBolder = Utils.findRequiredViewAsType(source, R.id.k0, "field 'mWindowBolder'", ImageView.class);
        target.mFramePreview = Utils.findRequiredViewAsType(source, R.id.eu, "field 'mFramePreview'", ImageView.class);
        target.mFrameImageView = Utils.findRequiredViewAsType(source, R.id.k1, "field 'mFrameImageView'", ImageView.class);
        target.mCameraLayout = Utils.findRequiredView(source, R.id.jy, "field 'mCameraLayout'");
        // One local is reused so that each clickable view is looked up once, cast into its typed
        // field where it has one, and kept for unbind.
        View view;
        view = Utils.findRequiredView(source, R.id.et, "field 'mFlashIcon' and method 'onViewClick'");
        // castView throws, naming the field, if the view under this id is not an ImageView.
        target.mFlashIcon = Utils.castView(view, R.id.et, "field 'mFlashIcon'", ImageView.class);
        flashIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // The gallery preview is cast to SelectableRoundedImageView, because Lion loads thumbnails
        // into that type.
        view = Utils.findRequiredView(source, R.id.ff, "field 'mGalleryPreview' and method 'onViewClick'");
        target.mGalleryPreview = Utils.castView(view, R.id.ff, "field 'mGalleryPreview'",
                SelectableRoundedImageView.class);
        galleryPreviewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // The shutter, back and switch-camera ids are bound only for clicks, and Lion keeps no
        // fields for them. onViewClick tells all five apart by view id.
        view = Utils.findRequiredView(source, R.id.fg, "method 'onViewClick'");
        shutterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // Back uses the same debounced listener, so a quick double tap cannot both restore the
        // camera layout and finish the screen.
        view = Utils.findRequiredView(source, R.id.es, "method 'onViewClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.fh, "method 'onViewClick'");
        switchCameraView = view;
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
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mGLSurfaceView = null;
        target.mFaceContour = null;
        target.mWindowBolder = null;
        target.mFramePreview = null;
        target.mFrameImageView = null;
        target.mCameraLayout = null;
        target.mFlashIcon = null;
        target.mGalleryPreview = null;

        // Detaching the listeners drops the anonymous listeners that capture target, so the views
        // no longer reach the activity through them.
        flashIconView.setOnClickListener(null);
        flashIconView = null;
        galleryPreviewView.setOnClickListener(null);
        galleryPreviewView = null;
        shutterView.setOnClickListener(null);
        shutterView = null;
        backView.setOnClickListener(null);
        backView = null;
        switchCameraView.setOnClickListener(null);
        switchCameraView = null;

        this.target = null;
    }
}

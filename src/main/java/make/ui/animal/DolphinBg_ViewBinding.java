/*
 * Binds DolphinBg's toolbar, progress bar and WebView by id, and sends clicks on the start button
 * to onClickView. unbind clears those three fields once and throws on a second call.
 */
package make.ui.animal;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.photoinhole.editor.frame.camera.R;

public class DolphinBg_ViewBinding<T extends DolphinBg> implements Unbinder {

    protected T target;
    private View startButtonView;

    public DolphinBg_ViewBinding(final T target, View source) {
        this.target = target;
        target.mTopToolBar = Utils.findRequiredViewAsType(source, R.id.db, "field 'mTopToolBar'",
                Toolbar.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.hx, "field 'mProgressBar'",
                ProgressBar.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.hw, "field 'webView'", WebView.class);
        View start = Utils.findRequiredView(source, R.id.hy, "method 'onClickView'");
        this.startButtonView = start;
        // The debouncing listener ignores rapid repeat taps, so onClickView does not start the
        // next screen twice.
        start.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
    }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, and that case is reported as an
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopToolBar = null;
    target.mProgressBar = null;
    target.webView = null;
  }
}

/*
 * Binds PiyataRl's progressBar as a plain View and ruleImage as an ImageView, both by required id
 * lookups in the inflated root. unbind clears the target and both fields, so a second unbind
 * throws IllegalStateException.
 */
package make.ui.fruit;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.photoinhole.editor.frame.camera.R;

public class PiyataRl_ViewBinding<T extends PiyataRl> implements Unbinder {
    protected T target;

    public PiyataRl_ViewBinding(T target, View source) {

        this.target = target;
        target.progressBar = Utils.findRequiredView(source, R.id.g3, "field 'progressBar'");
        target.ruleImage = Utils.findRequiredViewAsType(source, R.id.dh, "field 'ruleImage'", ImageView.class);
    }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.ruleImage = null;
  }
}

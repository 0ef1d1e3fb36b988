/*
 * Assigns PiyataHt's RecyclerView field by a required lookup of id jh in the inflated root. unbind
 * nulls the field once, and a second call throws IllegalStateException.
 */
package make.ui.fruit;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.photoinhole.editor.frame.camera.R;

public class PiyataHt_ViewBinding<T extends PiyataHt> implements Unbinder {
    protected T target;

    public PiyataHt_ViewBinding(T target, View source) {

        this.target = target;
        target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.jh, "field 'mRecycleView'", RecyclerView.class);

    }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycleView = null;
  }
}

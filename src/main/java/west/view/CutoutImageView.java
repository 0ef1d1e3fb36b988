/*
 * Measures a cut-out cell as wide as the offered width and as tall as the drawable's aspect ratio
 * makes it. It is square when the drawable has no size, and other cases go to ImageView's own
 * measuring.
 */
package west.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A cut-out in a grid of cut-outs. Cut-outs have all shapes, so the view is as wide as its column
 * and as tall as its picture's proportions ask (a staggered grid then packs them); before the
 * picture has a size the cell is square.
 */
public class CutoutImageView extends ImageView {

    public CutoutImageView(Context context) {
        super(context);
    }

    public CutoutImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CutoutImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // With no width to work from (unspecified or 0) the proportions give nothing, so ImageView
        // measures as usual.
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED || width == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        Drawable drawable = getDrawable();
        int height = width;
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // Long arithmetic keeps width times height from overflowing; e.g. width 300 and a
            // 400x600 picture give 300*600/400 = 450.
            height = (int) ((long) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        }
        // The height spec is ignored, so the cell can grow taller than the parent offers.
        setMeasuredDimension(width, height);
    }
}

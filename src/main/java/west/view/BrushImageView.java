/*
 * Draws the brush circle for the cut-out editors. The painter sets the public fields and
 * invalidates; onDraw turns the window-coordinate centre into view coordinates. It then paints
 * either a filled disc with a white rim or a bare ring, both at radius.
 */
package west.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The brush circle that follows the finger over the painting surface of the cut-out editors.
 * The painter writes the fields and calls invalidate(): centerX and centerY are window
 * coordinates (the palette's touch point plus its window offset), radius is half the stroke
 * size, brushColor the colour of the tool and brushType how the circle is drawn.
 */
public class BrushImageView extends ImageView {

    /** brushType of the editors: a filled disc in brushColor with a thin white rim. Any other
     *  type draws only a ring in brushColor. */
    public static final int TYPE_FILL = 0;

    public float radius;
    public float centerX;
    public float centerY;
    public int brushType = TYPE_FILL;
    /** Starts as the pen's colour, the tool the editors open with. */
    public int brushColor = 0xC8A80D0D;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused at every draw, so onDraw allocates no array.
     */
    private final int[] location = new int[2];

    public BrushImageView(Context context) {
        super(context);
    }

    public BrushImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrushImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre comes in window coordinates; this view may not start at the window's origin.
        getLocationInWindow(location);
        // E.g. a touch at window x 300 over a view that starts at window x 40 draws the centre at
        // view x 260.
        float cx = centerX - location[0];
        float cy = centerY - location[1];
        // One dp in pixels: the white rim is 1 dp wide and the ring 2 dp, e.g. 3 px and 6 px at
        // density 3.
        float rim = getResources().getDisplayMetrics().density;
        // Set on every draw because the fill branch leaves the paint white.
        paint.setColor(brushColor);
        if (brushType != TYPE_FILL) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * rim);
            canvas.drawCircle(cx, cy, radius, paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, radius, paint);
            // The rim is stroked on the same radius as the disc, so half its width lies outside
            // the disc.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(rim);
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}

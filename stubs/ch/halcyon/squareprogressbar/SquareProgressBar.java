package ch.halcyon.squareprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ch.halcyon.squareprogressbar.utils.PercentStyle;

/**
 * Stands for the SquareProgressBar library (ch.halcyon.squareprogressbar, not served here): an image
 * with a square progress outline drawn around it. The outline starts at the top centre and runs
 * clockwise for the share of the border the progress (0..100) gives; corners may be rounded. With
 * showProgress on, the percentage is written over the image in the PercentStyle. The opacity
 * (0..100 %) is the image's.
 */
public class SquareProgressBar extends FrameLayout {

    private final ImageView imageView;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outline = new Path();
    private final Path segment = new Path();
    private final RectF bounds = new RectF();

    private int progress;
    private boolean roundedCorners;
    private float cornerRadius;
    private boolean showProgress;
    private PercentStyle percentStyle = new PercentStyle(Paint.Align.CENTER, 150f, true);
    private final float strokeWidth;

    public SquareProgressBar(Context context) {
        this(context, null);
    }

    public SquareProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        int inset = Math.round(strokeWidth);
        params.setMargins(inset, inset, inset, inset);
        addView(imageView, params);

        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(strokeWidth);
        outlinePaint.setColor(Color.parseColor("#40FFFFFF"));
        outlinePaint.setStrokeCap(Paint.Cap.BUTT);
    }

    /** The image inside the outline. */
    public ImageView getImageView() {
        return imageView;
    }

    /** Sets the progress, kept within 0..100, and redraws. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** The outline's colour as "#RRGGBB" or "#AARRGGBB". */
    public void setColor(String color) {
        outlinePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    /** Rounds the outline's corners with this radius in pixels (or makes them square). */
    public void setRoundedCorners(boolean roundedCorners, float radius) {
        this.roundedCorners = roundedCorners;
        this.cornerRadius = radius;
        invalidate();
    }

    /** Whether the percentage is written over the image. */
    public void showProgress(boolean show) {
        showProgress = show;
        invalidate();
    }

    public void setPercentStyle(PercentStyle percentStyle) {
        this.percentStyle = percentStyle;
        invalidate();
    }

    /** The image's opacity in percent: 0 transparent, 100 opaque. */
    public void setOpacity(int percent) {
        imageView.setImageAlpha(Math.round(2.55f * Math.max(0, Math.min(100, percent))));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawOutline(canvas);
        if (showProgress) {
            drawPercent(canvas);
        }
    }

    private void drawOutline(Canvas canvas) {
        float half = strokeWidth / 2f;
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        if (bounds.width() <= 0 || bounds.height() <= 0 || progress == 0) {
            return;
        }
        float radius = roundedCorners ? Math.min(cornerRadius, Math.min(bounds.width(), bounds.height()) / 2f) : 0f;
        outline.reset();
        // from the top centre, clockwise
        outline.moveTo(bounds.centerX(), bounds.top);
        outline.lineTo(bounds.right - radius, bounds.top);
        outline.quadTo(bounds.right, bounds.top, bounds.right, bounds.top + radius);
        outline.lineTo(bounds.right, bounds.bottom - radius);
        outline.quadTo(bounds.right, bounds.bottom, bounds.right - radius, bounds.bottom);
        outline.lineTo(bounds.left + radius, bounds.bottom);
        outline.quadTo(bounds.left, bounds.bottom, bounds.left, bounds.bottom - radius);
        outline.lineTo(bounds.left, bounds.top + radius);
        outline.quadTo(bounds.left, bounds.top, bounds.left + radius, bounds.top);
        outline.lineTo(bounds.centerX(), bounds.top);

        PathMeasure measure = new PathMeasure(outline, false);
        segment.reset();
        measure.getSegment(0, measure.getLength() * progress / 100f, segment, true);
        canvas.drawPath(segment, outlinePaint);
    }

    private void drawPercent(Canvas canvas) {
        textPaint.setTextAlign(percentStyle.getAlign());
        textPaint.setTextSize(percentStyle.getTextSize());
        textPaint.setColor(percentStyle.getTextColor());
        String text = percentStyle.isPercentSign() ? progress + "%" : String.valueOf(progress);
        float x;
        switch (percentStyle.getAlign()) {
            case LEFT:
                x = strokeWidth;
                break;
            case RIGHT:
                x = getWidth() - strokeWidth;
                break;
            case CENTER:
            default:
                x = getWidth() / 2f;
                break;
        }
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, x, y, textPaint);
    }
}

/*
 * setGifResource chooses a decoder by SDK level. From Android 9 the decoded drawable is handed to
 * ImageView, which draws it while it animates itself. Before that, the Movie is kept in a field
 * and drawn by hand: onMeasure sizes the view from the Movie, and onDraw picks the frame from the
 * time elapsed since startTime and then schedules the next draw. The playing flag is shared: stop
 * clears it, and onDraw then stops advancing and redrawing.
 */
package make.ui.traffic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF from the app's resources, looping, fitted into the view and centred. stop()
 * freezes it on the frame it shows. From Android 9 the platform's animated drawable plays it;
 * before that, android.graphics.Movie. Where neither can animate it, its first frame shows.
 */
public class GifView extends ImageView {

    private Movie movie;
    private long startTime;
    private boolean playing;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Loads the GIF resource (a .gif under res/drawable) and plays it from its start. */
    public void setGifResource(int resId) {
        // Stopping first halts any drawable still animating from an earlier call. Clearing movie
        // makes onMeasure and onDraw fall back to ImageView unless the Movie path sets it again.
        stop();
        movie = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Drawable drawable;
            try {
                // If decoding fails the view is cleared and shows nothing; a single-frame image
                // decodes to a plain drawable and shows still.
                drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(getResources(), resId));
            } catch (IOException e) {
                drawable = null;
            }
            setImageDrawable(drawable);
            if (drawable instanceof AnimatedImageDrawable) {
                ((AnimatedImageDrawable) drawable).setRepeatCount(AnimatedImageDrawable.REPEAT_INFINITE);
                ((AnimatedImageDrawable) drawable).start();
            }
            return;
        }
        // Drops any drawable left from before, so ImageView draws nothing under the Movie frames.
        setImageDrawable(null);
        InputStream in = getResources().openRawResource(resId);
        try {
            movie = Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // The frames are decoded already; a failed close loses nothing.
            }
        }
        if (movie == null) {
            // Not a GIF Movie can read: show the resource as a picture.
            setImageResource(resId);
            return;
        }
        // onDraw measures elapsed time from here, so each call restarts the animation at its first
        // frame.
        startTime = SystemClock.uptimeMillis();
        playing = true;
        // Movie draws through a software canvas only.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        requestLayout();
        invalidate();
    }

    public void stop() {
        // On the Movie path this alone freezes the frame, because onDraw stops advancing the time
        // and stops scheduling redraws.
        playing = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && getDrawable() instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) getDrawable()).stop();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The natural size plus padding, clamped by the parent's spec: a 200 px wide GIF with 8 px
        // padding on each side wants 216 px, and AT_MOST 180 gives 180.
        setMeasuredDimension(resolveSize(movie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(movie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        if (playing) {
            int duration = movie.duration();
            long elapsed = SystemClock.uptimeMillis() - startTime;
            // The modulo loops playback: with a 1000 ms GIF, 2350 ms after the start shows the
            // frame at 350 ms. A zero duration pins the first frame.
            movie.setTime(duration > 0 ? (int) (elapsed % duration) : 0);
        }
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Fits the whole frame and keeps its aspect: a 200×100 GIF in a 400×400 content box gets
        // scale min(2, 4) = 2, draws at 400×200 and is shifted down (400 − 200) / 2 = 100 px to
        // centre it.
        float scale = Math.min((float) contentWidth / movie.width(), (float) contentHeight / movie.height());
        canvas.save();
        canvas.translate(getPaddingLeft() + (contentWidth - movie.width() * scale) / 2,
                getPaddingTop() + (contentHeight - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (playing) {
            // Schedules the next frame, so drawing repeats until stop clears playing.
            postInvalidateOnAnimation();
        }
    }
}

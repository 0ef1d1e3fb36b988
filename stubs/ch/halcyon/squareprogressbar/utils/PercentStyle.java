package ch.halcyon.squareprogressbar.utils;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Stands for the SquareProgressBar library's PercentStyle (ch.halcyon.squareprogressbar, not served
 * here): how the progress percentage is written over the bar: alignment, text size in pixels,
 * whether a "%" follows the number, and colour.
 */
public class PercentStyle {

    private Paint.Align align;
    private float textSize;
    private boolean percentSign;
    private int textColor = Color.BLACK;

    public PercentStyle(Paint.Align align, float textSize, boolean percentSign) {
        this.align = align;
        this.textSize = textSize;
        this.percentSign = percentSign;
    }

    public Paint.Align getAlign() {
        return align;
    }

    public float getTextSize() {
        return textSize;
    }

    public boolean isPercentSign() {
        return percentSign;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}

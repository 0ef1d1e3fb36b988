package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/**
 * Stands for PhotoView 2.x's OnPhotoTapListener (com.github.chrisbanes.photoview 2.x is not served
 * here): told when the user taps the photo, with the tap's place as fractions (0..1) of the
 * photo's width and height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}

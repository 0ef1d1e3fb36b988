package me.iwf.photopicker.event;

import android.view.View;

/**
 * Stands for PhotoPicker's OnPhotoClickListener (not served here): told when the user taps a
 * photo cell, with the view, its position and whether the grid shows a camera cell.
 */
public interface OnPhotoClickListener {
    void onClick(View view, int position, boolean showCamera);
}

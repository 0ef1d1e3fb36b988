package me.iwf.photopicker.c;

import android.view.View;

/**
 * Stands for PhotoPicker's OnPhotoClickListener (not served here): told when the user taps a
 * photo cell, with the view, its position and whether the grid shows a camera cell.
 */
public interface e {
    void a(View view, int position, boolean showCamera);
}

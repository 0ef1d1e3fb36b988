package me.iwf.photopicker.event;

import android.view.View;

/**
 * Stands for a listener of the project's PhotoPicker fork (not served here): told when the user
 * long-presses a photo, with its position, path, whether it is checked and the view pressed.
 */
public interface OnPhotoLongClickListener {
    void onLongClick(int position, String path, boolean checked, View view);
}

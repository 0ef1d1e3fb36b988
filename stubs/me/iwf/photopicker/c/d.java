package me.iwf.photopicker.c;

import android.view.View;

/**
 * Stands for the project's PhotoPicker fork (not served here): told when the user long-presses a
 * photo, with its position, path, whether it is checked and the view pressed.
 */
public interface d {
    void a(int position, String path, boolean checked, View view);
}

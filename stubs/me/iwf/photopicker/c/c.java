package me.iwf.photopicker.c;

import java.util.ArrayList;

/**
 * Stands for the project's PhotoPicker fork (not served here): told when the user taps a photo,
 * with its position and path, whether it is now checked, whether the tap was a preview (select
 * mode off) and the paths the preview can page through.
 */
public interface c {
    void a(int position, String path, boolean checked, boolean preview, ArrayList<String> paths);
}

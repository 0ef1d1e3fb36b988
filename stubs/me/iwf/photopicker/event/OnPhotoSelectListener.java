package me.iwf.photopicker.event;

import java.util.ArrayList;

/**
 * Stands for a listener of the project's PhotoPicker fork (not served here): told when the user
 * taps a photo, with its position and path, whether it is now checked, whether the tap was a
 * preview (select mode off) and the paths the preview can page through.
 */
public interface OnPhotoSelectListener {
    void onPhotoSelect(int position, String path, boolean checked, boolean preview, ArrayList<String> paths);
}

package me.iwf.photopicker.event;

import me.iwf.photopicker.entity.Photo;

/**
 * Stands for PhotoPicker's OnItemCheckListener (not served here): asked before a photo's check
 * changes, with the number of selected photos there would be after it; false refuses the change.
 */
public interface OnItemCheckListener {
    boolean onItemCheck(int position, Photo photo, int selectedItemCount);
}

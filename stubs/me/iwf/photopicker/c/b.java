package me.iwf.photopicker.c;

/**
 * Stands for PhotoPicker's OnItemCheckListener (not served here): asked before a photo's check
 * changes, with the number of selected photos there would be after it; false refuses the change.
 */
public interface b {
    boolean a(int position, me.iwf.photopicker.b.a_2 photo, int selectedItemCount);
}

package me.iwf.photopicker.c;

/**
 * Stands for the project's PhotoPicker fork (not served here): told when the user picks a photo
 * folder, with its position, name and the folder.
 */
public interface a_2 {
    void a(int position, String directoryName, me.iwf.photopicker.b.b directory);
}

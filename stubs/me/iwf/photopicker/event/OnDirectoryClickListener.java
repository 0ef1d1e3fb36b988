package me.iwf.photopicker.event;

import me.iwf.photopicker.entity.PhotoDirectory;

/**
 * Stands for a listener of the project's PhotoPicker fork (not served here): told when the user
 * picks a photo folder, with its position, name and the folder.
 */
public interface OnDirectoryClickListener {
    void onClick(int position, String directoryName, PhotoDirectory directory);
}

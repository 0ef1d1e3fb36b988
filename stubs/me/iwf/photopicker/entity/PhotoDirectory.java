package me.iwf.photopicker.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands for PhotoPicker's PhotoDirectory entity (me.iwf.photopicker, not served here): a folder
 * of the device's photos (a MediaStore bucket) with its id, name, cover and photos.
 */
public class PhotoDirectory {

    private String id;
    private String name;
    private String coverPath;
    private long dateAdded;
    private final List<Photo> photos = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    /** Sets the cover path. */
    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    /** The photos, the list itself: changes to it change the folder. */
    public List<Photo> getPhotos() {
        return photos;
    }

    /** The paths of the photos, in a new list. */
    public List<String> getPhotoPaths() {
        List<String> paths = new ArrayList<>(photos.size());
        for (Photo photo : photos) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    /** Replaces the photos with the given ones; null leaves them as they are. */
    public void setPhotos(List<Photo> newPhotos) {
        if (newPhotos == null) {
            return;
        }
        photos.clear();
        photos.addAll(newPhotos);
    }

    /** Adds a photo at the end. */
    public void addPhoto(Photo photo) {
        photos.add(photo);
    }
}

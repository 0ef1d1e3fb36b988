package me.iwf.photopicker.entity;

/**
 * Stands for PhotoPicker's Photo entity (me.iwf.photopicker, an outside library not served here),
 * as the project's fork of it has it: besides its id and path, an item has a type (1 = photo file,
 * 2 = drawable resource whose id is in the path, 3 = placeholder cell, 4 = text row, 5 = ad row)
 * and a label (the text of a text row; the path for the others).
 */
public class Photo {

    public static final int TYPE_FILE = 1;
    public static final int TYPE_DRAWABLE = 2;
    public static final int TYPE_PLACEHOLDER = 3;
    public static final int TYPE_TEXT = 4;
    public static final int TYPE_AD = 5;

    private final int id;
    private final String path;
    private final int type;
    private final String label;

    /** A photo file. */
    public Photo(int id, String path) {
        this(id, path, TYPE_FILE, path);
    }

    public Photo(int id, String path, int type, String label) {
        this.id = id;
        this.path = path;
        this.type = type;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    /** The label: the text of a text row, the path of any other item. */
    public String getLabel() {
        return label;
    }

    /** The item type, 1 to 5. */
    public int getType() {
        return type;
    }

    /** The path (for a drawable item, the resource id as text). */
    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Photo)) {
            return false;
        }
        Photo other = (Photo) o;
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}

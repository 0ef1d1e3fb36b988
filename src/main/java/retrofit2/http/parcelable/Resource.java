/*
 * Describes one store item as the list endpoint delivers it and carries it between screens.
 * writeToParcel writes all fifteen fields in declaration order, and the Parcel constructor reads
 * them back in that same order. The getters expose the fields without setters. Unlike SceneRes, it
 * has no width, height, local path, description or position.
 */
package retrofit2.http.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of the content server's store (a scene, a 3D scene or a background), as the list
 * endpoint sends it. Gson fills the fields by name; the id stays a primitive long because the
 * screens compare ids with ==.
 */
public class Resource implements Parcelable {

    private long id;
    private String name;
    private int type;
    private String iconUrl;
    private String previewUrl;
    private String coverImageUrl;
    private String downloadUrl;
    private int headCenterX;
    private int headCenterY;
    private int headWidth;
    private int headHeight;
    private float headRotateDegree;
    /**
     * A primitive long, so a response without a size leaves 0 here, not null.
     */
    private long fileSize;
    private int likeCnt;
    private int dislikeCnt;

    /**
     * Leaves every field at its default: 0 for numbers and null for strings.
     */
    public Resource() {
    }

    protected Resource(Parcel in) {
        // Read order must equal the write order in writeToParcel: id, name, type, four URL
        // strings, four head ints, the rotation float, fileSize, then the two counters. Moving one
        // read shifts every later field.
        id = in.readLong();
        name = in.readString();
        type = in.readInt();
        iconUrl = in.readString();
        previewUrl = in.readString();
        coverImageUrl = in.readString();
        downloadUrl = in.readString();
        headCenterX = in.readInt();
        headCenterY = in.readInt();
        headWidth = in.readInt();
        headHeight = in.readInt();
        headRotateDegree = in.readFloat();
        fileSize = in.readLong();
        likeCnt = in.readInt();
        dislikeCnt = in.readInt();
    }

    /**
     * Lets the platform rebuild a Resource or a Resource[] from a Parcel, such as an arguments
     * Bundle.
     */
    public static final Creator<Resource> CREATOR = new Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel in) {
            return new Resource(in);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(iconUrl);
        dest.writeString(previewUrl);
        dest.writeString(coverImageUrl);
        dest.writeString(downloadUrl);
        dest.writeInt(headCenterX);
        dest.writeInt(headCenterY);
        dest.writeInt(headWidth);
        dest.writeInt(headHeight);
        dest.writeFloat(headRotateDegree);
        dest.writeLong(fileSize);
        dest.writeInt(likeCnt);
        dest.writeInt(dislikeCnt);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** 3 and 4 are the badged kinds; 4 is a 3D scene. */
    public int getType() {
        return type;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    /** The zip that make.ptoes.AlSRDS downloads and unzips into the scene folder. */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getHeadCenterX() {
        return headCenterX;
    }

    public int getHeadCenterY() {
        return headCenterY;
    }

    public int getHeadWidth() {
        return headWidth;
    }

    public int getHeadHeight() {
        return headHeight;
    }

    public float getHeadRotateDegree() {
        return headRotateDegree;
    }

    /** Size of the zip in bytes. */
    public long getFileSize() {
        return fileSize;
    }

    public int getLikeCnt() {
        return likeCnt;
    }

    public int getDislikeCnt() {
        return dislikeCnt;
    }
}

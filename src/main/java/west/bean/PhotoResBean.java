/*
 * Value object made by two factories and moved between screens through a Parcel. A plain picture
 * file carries only its path; a cut-out adds its source photo and database id. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them.
 */
package west.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import west.db.entity.CutoutRes;

/**
 * A photo shown by the viewers and pickers: a picture file, or a saved cut-out (its PNG as the
 * path, the photo it was cut from as the extra path, and its database id). Passed between screens
 * as a Parcelable extra.
 */
public class PhotoResBean implements Parcelable {

    private Long id;
    private String path;
    private String extraPath;
    private boolean isPrivate;
    private long lastModified;

    /** @return a bean for the picture file, or null for an empty path */
    public static PhotoResBean fromPath(String path) {
        // Empty covers both null and the empty string.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        PhotoResBean bean = new PhotoResBean();
        bean.path = path;
        return bean;
    }

    /** @return a bean for the saved cut-out, or null when it has no path */
    public static PhotoResBean fromCutout(CutoutRes res) {
        if (res == null || TextUtils.isEmpty(res.getPath())) {
            return null;
        }
        // Never null here, since the path was just checked to be non-empty.
        PhotoResBean bean = fromPath(res.getPath());
        bean.extraPath = res.getExtra();
        bean.id = res.getId();
        return bean;
    }

    public PhotoResBean() {
    }

    /** @return the cut-out's database id; null for a plain picture file */
    public Long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    /** @return the photo a cut-out was made from; null for a plain picture file */
    public String getExtraPath() {
        return extraPath;
    }

    /** @param isPrivate whether the file lies in the app's own photo folder */
    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    protected PhotoResBean(Parcel in) {
        // A presence byte, then the long only when present, since a Parcel has no null long; this
        // must mirror writeToParcel.
        id = in.readByte() == 0 ? null : in.readLong();
        path = in.readString();
        extraPath = in.readString();
        // Booleans travel as a byte: 1 for true, 0 for false.
        isPrivate = in.readByte() != 0;
        lastModified = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(path);
        dest.writeString(extraPath);
        dest.writeByte((byte) (isPrivate ? 1 : 0));
        dest.writeLong(lastModified);
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are written.
        return 0;
    }

    /**
     * Required by Parcelable; Android looks it up by this name to rebuild beans from a Parcel.
     */
    public static final Creator<PhotoResBean> CREATOR = new Creator<PhotoResBean>() {
        @Override
        public PhotoResBean createFromParcel(Parcel in) {
            return new PhotoResBean(in);
        }

        @Override
        public PhotoResBean[] newArray(int size) {
            return new PhotoResBean[size];
        }
    };
}

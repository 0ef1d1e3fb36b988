/*
 * Carries one post from the content API's list response between screens. writeToParcel and the
 * Parcel constructor move its six fields across an Intent or Bundle in one fixed order. Only the
 * like count can change after creation.
 */
package retrofit2.http.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A post of the topic section, as the content server sends it. Screens hand lists of posts to
 * each other as parcelable extras and arguments.
 */
public class Post implements Parcelable {

    private long pid;
    private String content;
    private String imageUrl;
    private String imageThumbUrl;
    private String shareLink;
    private int likeCnt;

    protected Post(Parcel in) {
        // Reads must match writeToParcel field for field: the pid long first, then four strings,
        // then likeCnt; any reorder shifts every later value.
        pid = in.readLong();
        content = in.readString();
        imageUrl = in.readString();
        imageThumbUrl = in.readString();
        shareLink = in.readString();
        likeCnt = in.readInt();
    }

    /**
     * Used by the platform to rebuild posts, and arrays of them, from a Parcel; the field must be
     * public, static and named CREATOR.
     */
    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(pid);
        dest.writeString(content);
        dest.writeString(imageUrl);
        dest.writeString(imageThumbUrl);
        dest.writeString(shareLink);
        dest.writeInt(likeCnt);
    }

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    public long getPid() {
        return pid;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageThumbUrl() {
        return imageThumbUrl;
    }

    public String getShareLink() {
        return shareLink;
    }

    public int getLikeCnt() {
        return likeCnt;
    }

    /** Set by the topic lists when a like or unlike is reported for this post. */
    public void setLikeCnt(int likeCnt) {
        this.likeCnt = likeCnt;
    }
}

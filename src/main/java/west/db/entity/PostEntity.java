/*
 * Holds a post row for the greenDAO PostEntity table, built from a Post by fromPost or filled
 * field by field through the full constructor. DbManager saves it with insertOrReplace keyed on
 * id, reads its type in getPostType and matches status 1 in hasPost.
 */
package west.db.entity;

import retrofit2.http.parcelable.Post;

public class PostEntity {
    private Long id;
    private String imageUrl;
    private String imageThumbUrl;
    private String content;
    private long startTime;
    private long endTime;
    private long sortOrder;
    private String shareLink;
    /**
     * fromPost sets 1 when isOwn is true and otherwise leaves 0; hasPost matches only 1.
     */
    private int status;
    /**
     * Read by DbManager.getPostType, which also returns 0 when the post is missing.
     */
    private int type;
    private Long createdAt;

    /**
     * Copies id, content, both image URLs and the share link; type, startTime, endTime and
     * sortOrder stay 0, so getPostType gives 0 unless setType is called. createdAt is the current
     * time in milliseconds, so saving the same post again replaces its row with a new createdAt.
     */
    public static PostEntity fromPost(Post pItem, boolean isOwn) {
        PostEntity p = new PostEntity();
        p.setId(pItem.getPid());
        p.setContent(pItem.getContent());
        p.setImageThumbUrl(pItem.getImageThumbUrl());
        p.setImageUrl(pItem.getImageUrl());
        p.setShareLink(pItem.getShareLink());
        if (isOwn) {
            p.setStatus(1);
        }
        p.setCreatedAt(System.currentTimeMillis());
        return p;
    }

    public PostEntity(Long id, String imageUrl, String imageThumbUrl, String content, long startTime, long endTime, long sortOrder, String shareLink, int status, int type, Long createdAt) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.imageThumbUrl = imageThumbUrl;
        this.content = content;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sortOrder = sortOrder;
        this.shareLink = shareLink;
        this.status = status;
        this.type = type;
        this.createdAt = createdAt;
    }

    public PostEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageThumbUrl() {
        return imageThumbUrl;
    }

    public void setImageThumbUrl(String imageThumbUrl) {
        this.imageThumbUrl = imageThumbUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getSortOrder() {
        return sortOrder;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

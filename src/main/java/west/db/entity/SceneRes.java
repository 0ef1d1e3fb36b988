/*
 * Describes a scene: its URLs, image size, a head box given by center, size and rotation, file
 * size, local folder, like counts and a type, stored in the SceneRes table. fromResource builds
 * one from a Resource and the folder its files were saved to. DbManager stores it with
 * insertOrReplace, lists scene keys newest first by updatedAt, and in getAvailableScenes drops
 * SCENE_PACK rows and rows whose localPath does not exist.
 */
package west.db.entity;

import android.text.TextUtils;

import retrofit2.http.parcelable.Resource;

import west.util.ImageUtils;

public class SceneRes {
    /**
     * Row key used by getSceneRes; fromResource copies the Resource id, so saving the same
     * resource again replaces its row.
     */
    private Long id;
    private String name;
    private String iconUrl;
    private String downloadUrl;
    private String previewUrl;
    private String coverImageUrl;
    private String description;
    private int width;
    private int height;
    private int headCenterX;
    private int headCenterY;
    private int headWidth;
    private int headHeight;
    private float headRotateDegree;
    private Long fileSize;
    /**
     * Folder holding the scene files; getAvailableScenes keeps a row only when FileUtils.exists
     * accepts this path.
     */
    private String localPath;
    private int likeCnt;
    private int dislikeCnt;
    private int position;
    private int flag;
    /**
     * fromResource sets this to the current time, and DbManager sorts scenes by it in descending
     * order.
     */
    private Long updatedAt;
    /**
     * Compared against SCENE_PACK; rows of that type are left out of getAvailableScenes.
     */
    private int type;

    /**
     * Type value marking rows that getAvailableScenes excludes.
     */
    public final static int SCENE_PACK = 4;

    /**
     * description, position and flag are not set here and keep their defaults of null and 0.
     */
    public static SceneRes fromResource(Resource r, String localPath) {
        SceneRes res = new SceneRes();
        res.setId(r.getId());
        res.setName(r.getName());
        res.setType(r.getType());
        // Empty URLs are left null rather than stored as "".
        if (!TextUtils.isEmpty(r.getIconUrl())) res.setIconUrl(r.getIconUrl());
        if (!TextUtils.isEmpty(r.getPreviewUrl())) res.setPreviewUrl(r.getPreviewUrl());
        if (!TextUtils.isEmpty(r.getDownloadUrl())) res.setDownloadUrl(r.getDownloadUrl());
        if (!TextUtils.isEmpty(r.getCoverImageUrl())) res.setCoverImageUrl(r.getCoverImageUrl());
        // Reads the size of scene.webp inside localPath; each dimension not above 0 falls back to
        // 1080 wide or 900 high, so a reading of {1280, 0} stores 1280 by 900.
        int[] size = ImageUtils.getImageSize(localPath + "/scene.webp");
        res.setWidth(size[0] > 0 ? size[0] : 1080);
        res.setHeight(size[1] > 0 ? size[1] : 900);
        res.setHeadCenterX(r.getHeadCenterX());
        res.setHeadCenterY(r.getHeadCenterY());
        res.setHeadWidth(r.getHeadWidth());
        res.setHeadHeight(r.getHeadHeight());
        // The Resource value is narrowed to float, so very fine precision can be lost.
        res.setHeadRotateDegree((float) r.getHeadRotateDegree());
        // A reported size of 100 or less leaves fileSize null; for example 80 stays null while
        // 2048 is stored.
        if (r.getFileSize() > 100) res.setFileSize(r.getFileSize());
        // An empty localPath leaves the field null.
        if (!TextUtils.isEmpty(localPath)) res.setLocalPath(localPath);
        res.setUpdatedAt(System.currentTimeMillis());
        res.setLikeCnt(r.getLikeCnt());
        res.setDislikeCnt(r.getDislikeCnt());
        return res;
    }

    public SceneRes(Long id, String name, String iconUrl, String downloadUrl, String previewUrl, String coverImageUrl, String description, int width, int height, int headCenterX, int headCenterY, int headWidth, int headHeight, float headRotateDegree, Long fileSize, String localPath, int likeCnt, int dislikeCnt, int position, int flag, Long updatedAt, int type) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
        this.downloadUrl = downloadUrl;
        this.previewUrl = previewUrl;
        this.coverImageUrl = coverImageUrl;
        this.description = description;
        this.width = width;
        this.height = height;
        this.headCenterX = headCenterX;
        this.headCenterY = headCenterY;
        this.headWidth = headWidth;
        this.headHeight = headHeight;
        this.headRotateDegree = headRotateDegree;
        this.fileSize = fileSize;
        this.localPath = localPath;
        this.likeCnt = likeCnt;
        this.dislikeCnt = dislikeCnt;
        this.position = position;
        this.flag = flag;
        this.updatedAt = updatedAt;
        this.type = type;
    }

    public SceneRes() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getLikeCnt() {
        return likeCnt;
    }

    public void setLikeCnt(int likeCnt) {
        this.likeCnt = likeCnt;
    }

    public int getDislikeCnt() {
        return dislikeCnt;
    }

    public void setDislikeCnt(int dislikeCnt) {
        this.dislikeCnt = dislikeCnt;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getFlag() {
        return this.flag;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeadCenterX() {
        return headCenterX;
    }

    public void setHeadCenterX(int headCenterX) {
        this.headCenterX = headCenterX;
    }

    public int getHeadCenterY() {
        return headCenterY;
    }

    public void setHeadCenterY(int headCenterY) {
        this.headCenterY = headCenterY;
    }

    public int getHeadWidth() {
        return headWidth;
    }

    public void setHeadWidth(int headWidth) {
        this.headWidth = headWidth;
    }

    public int getHeadHeight() {
        return headHeight;
    }

    public void setHeadHeight(int headHeight) {
        this.headHeight = headHeight;
    }

    public float getHeadRotateDegree() {
        return headRotateDegree;
    }

    public void setHeadRotateDegree(float headRotateDegree) {
        this.headRotateDegree = headRotateDegree;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

/*
 * Holds a stored cutout: a key, a file path and optional extra text; DbManager refuses to save one
 * whose path is empty.
 */
package west.db.entity;

import android.text.TextUtils;

public class CutoutRes {
    private Long id;
    private String path;
    private String extra;

    /**
     * Leaves id null so the insert assigns a new key; empty extra stays null instead of "".
     */
    public static CutoutRes create(String path, String extra) {
        CutoutRes res = new CutoutRes();
        res.path = path;
        if (!TextUtils.isEmpty(extra)) {
            res.extra = extra;
        }
        return res;
    }

    public CutoutRes(Long id, String path, String extra) {
        this.id = id;
        this.path = path;
        this.extra = extra;
    }

    public CutoutRes() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public String getExtra() {
        return extra;
    }
}

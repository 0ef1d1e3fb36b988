/*
 * Wraps one greenDAO session over the "hole.db" database opened by HoleOpenHelper and offers read
 * and write helpers for scene resources, posts and cutout resources. getInstance builds a single
 * instance lazily with double-checked locking. The constructor opens a writable database, wraps it
 * in a DaoMaster and starts one DaoSession that every method shares. Saves use insertOrReplace, so
 * a record whose key already exists overwrites the stored row. The scene list queries swallow
 * query exceptions and return empty or null results, while the other reads let exceptions
 * propagate.
 */
package west.db;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.greendao.gen.CutoutResDao;
import org.greenrobot.greendao.gen.DaoMaster;
import org.greenrobot.greendao.gen.DaoSession;
import org.greenrobot.greendao.gen.PostEntityDao;
import org.greenrobot.greendao.gen.SceneResDao;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import west.db.entity.CutoutRes;
import west.db.entity.PostEntity;
import west.db.entity.SceneRes;
import west.util.FileUtils;

public class DbManager {

	/**
	 * Must stay volatile so that a thread passing the unlocked null check in getInstance sees a
	 * fully constructed instance.
	 */
	private static volatile DbManager instance;

    private HoleOpenHelper holeOpenHelper;
    private DaoSession daoSession;
    @SuppressWarnings("unused")
	private Context context;
    private DaoMaster daoMaster;

    public DbManager(Context context) {
        this.context = context;
        holeOpenHelper = new HoleOpenHelper(context);
        daoMaster = new DaoMaster(holeOpenHelper.getWritableDatabase());
        daoSession = daoMaster.newSession();
    }

    /**
     * Only the context given on the first call is used; later calls ignore their argument and
     * return the same instance.
     */
    public static DbManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null)
                    instance = new DbManager(context);
            }
        }
        return instance;
    }

    /**
     * Collects the key of every scene row, whatever its type; the UpdatedAt order is lost once ids
     * go into the HashSet. A failed query gives an empty set, never null.
     */
    public HashSet<Long> getResourceIds() {
        List<SceneRes> resources = null;
        try {
            resources = daoSession.getSceneResDao()
                .queryBuilder().distinct()
                .orderDesc(SceneResDao.Properties.UpdatedAt)
                .list();
        } catch (Exception e) {
        }
        HashSet<Long> ids = new HashSet<>();
        if (resources != null && resources.size() > 0) {
            for (SceneRes r : resources) {
                ids.add(r.getId());
            }
        }
        return ids;
    }

    // Only scenes whose files are present locally; null when nothing was found
    @SuppressWarnings("unused")
	public List<SceneRes> getAvailableScenes() {
        List<SceneRes> resources = null;
        try {
            resources = daoSession.getSceneResDao()
                .queryBuilder()
                .where(SceneResDao.Properties.Type.notEq(SceneRes.SCENE_PACK), new WhereCondition[0]).distinct()
                .orderDesc(SceneResDao.Properties.UpdatedAt)
                .list();
        } catch (Exception e) {
        }
        // Stays null when the query fails or finds no rows, but becomes an empty list when rows
        // exist and none of their files is found.
        List<SceneRes> availableResources = null;
        if (resources != null && resources.size() > 0) {
            availableResources = new ArrayList<>();
            for (SceneRes res : resources) {
                if (FileUtils.exists(res.getLocalPath())) {
                    availableResources.add(res);
                }
            }
        }
        return availableResources;
    }

    /**
     * Returns null when no row has this id; greenDAO's unique() throws if more than one row
     * matches.
     */
    public SceneRes getSceneRes(long id) {
        return daoSession.getSceneResDao()
                .queryBuilder()
                .where(SceneResDao.Properties.Id.eq(id), new WhereCondition[0])
                .unique();
    }

    public void saveSceneRes(SceneRes resource) {
        if (resource != null) {
            daoSession.getSceneResDao().insertOrReplace(resource);
        }
    }

    public void savePost(PostEntity postEntity) {
        if (postEntity != null) {
            daoSession.getPostEntityDao().insertOrReplace(postEntity);
        }
    }

    /**
     * A missing post and a stored post of type 0 both give 0, so callers cannot tell them apart.
     */
    public int getPostType(long postId) {
        PostEntity resource = daoSession.getPostEntityDao()
                .queryBuilder()
                .where(PostEntityDao.Properties.Id.eq(postId), new WhereCondition[0])
                .unique();
        return resource != null ? resource.getType() : 0;
    }

    /**
     * The two conditions are ANDed, so this is true only for a stored post with this id whose
     * status is 1.
     */
    public boolean hasPost(long postId) {
        PostEntity resource = daoSession.getPostEntityDao()
                .queryBuilder()
                .where(PostEntityDao.Properties.Status.eq(1), PostEntityDao.Properties.Id.eq(postId))
                .unique();
        return resource != null;
    }

    /**
     * Returns the row key from insertOrReplace, or -1 when nothing is written because res is null
     * or its path is empty.
     */
    public long saveCutoutRes(CutoutRes res) {
        if (res != null && !TextUtils.isEmpty(res.getPath())) {
            return (daoSession.getCutoutResDao().insertOrReplace(res));
        } else {
            return -1;
        }
    }

    /**
     * Newest first by key, at most limit rows; an empty result becomes a new empty list, so
     * callers never get null.
     */
    public List<CutoutRes> getCutoutRes(int limit) {
        QueryBuilder<CutoutRes> queryBuilder = daoSession.getCutoutResDao().queryBuilder();
        queryBuilder.orderDesc(CutoutResDao.Properties.Id);
        queryBuilder.limit(limit);
        List<CutoutRes> list = queryBuilder.list();
        return list == null || list.size() <= 0 ? new ArrayList<CutoutRes>() : list;
    }

    /**
     * A null id is ignored instead of being passed to deleteByKey.
     */
    public void deleteCutoutRes(Long id) {
        if (id != null) daoSession.getCutoutResDao().deleteByKey(id);
    }
}

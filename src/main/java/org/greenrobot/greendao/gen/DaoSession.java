/*
 * Holds one DAO per table for a single unit of work. The constructor copies each DAO configuration
 * from the map filled in DaoMaster's constructor and gives the copy its own identity scope of the
 * requested type. It then builds the DAO on that copy and registers it by entity class, so
 * entities cached in one session are not seen by another. clear empties all three caches at once.
 */
package org.greenrobot.greendao.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import west.db.entity.CutoutRes;
import west.db.entity.PostEntity;
import west.db.entity.SceneRes;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig sceneResDaoConfig;
    private final DaoConfig postEntityDaoConfig;
    private final DaoConfig cutoutResDaoConfig;

    private final SceneResDao sceneResDao;
    private final PostEntityDao postEntityDao;
    private final CutoutResDao cutoutResDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must come from DaoMaster, whose constructor registers these three DAO classes; a
        // missing entry makes get return null and the clone call throw. Cloning keeps the identity
        // scope created next private to this session.
        sceneResDaoConfig = daoConfigMap.get(SceneResDao.class).clone();
        sceneResDaoConfig.initIdentityScope(type);

        postEntityDaoConfig = daoConfigMap.get(PostEntityDao.class).clone();
        postEntityDaoConfig.initIdentityScope(type);

        cutoutResDaoConfig = daoConfigMap.get(CutoutResDao.class).clone();
        cutoutResDaoConfig.initIdentityScope(type);

        sceneResDao = new SceneResDao(sceneResDaoConfig, this);
        postEntityDao = new PostEntityDao(postEntityDaoConfig, this);
        cutoutResDao = new CutoutResDao(cutoutResDaoConfig, this);

        registerDao(SceneRes.class, sceneResDao);
        registerDao(PostEntity.class, postEntityDao);
        registerDao(CutoutRes.class, cutoutResDao);
    }

    public void clear() {
        sceneResDaoConfig.clearIdentityScope();
        postEntityDaoConfig.clearIdentityScope();
        cutoutResDaoConfig.clearIdentityScope();
    }

    public SceneResDao getSceneResDao() {
        return sceneResDao;
    }

    public PostEntityDao getPostEntityDao() {
        return postEntityDao;
    }

    public CutoutResDao getCutoutResDao() {
        return cutoutResDao;
    }
}

/*
 * Builds one greenDAO session that owns a DAO for each of five entity types and hands them out
 * through getters. The constructor takes the database, an identity-scope type and a map of per-DAO
 * configurations. For each DAO it copies the configuration, gives the copy its own identity scope,
 * builds the DAO on it, and registers the DAO under its entity class. clear() empties those
 * identity scopes, so later loads go back to the database instead of returning cached objects.
 */
package info.zalbebex.pro.db;

import info.zalbebex.pro.mvp.model.entity.AdClickHistory;
import info.zalbebex.pro.mvp.model.entity.ComicReadRecord;
import info.zalbebex.pro.mvp.model.entity.ComicsReadHistory;
import info.zalbebex.pro.mvp.model.entity.JumpVideo;
import info.zalbebex.pro.mvp.model.entity.WatchRecord;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master of DAO: knows all DAOs.
 */
@SuppressWarnings("unused")
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig adClickHistoryDaoConfig;
    private final DaoConfig comicReadRecordDaoConfig;
    private final DaoConfig comicsReadHistoryDaoConfig;
    private final DaoConfig jumpVideoDaoConfig;
    private final DaoConfig watchRecordDaoConfig;

    private final AdClickHistoryDao adClickHistoryDao;
    private final ComicReadRecordDao comicReadRecordDao;
    private final ComicsReadHistoryDao comicsReadHistoryDao;
    private final JumpVideoDao jumpVideoDao;
    private final WatchRecordDao watchRecordDao;

    /**
     * The map must hold an entry for each of the five DAO classes; a missing entry makes get
     * return null and the clone call throw a NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config, so the identity scope set up next is not
        // shared with other sessions built from the same map.
        adClickHistoryDaoConfig = daoConfigMap.get(AdClickHistoryDao.class).clone();
        adClickHistoryDaoConfig.initIdentityScope(type);

        comicReadRecordDaoConfig = daoConfigMap.get(ComicReadRecordDao.class).clone();
        comicReadRecordDaoConfig.initIdentityScope(type);

        comicsReadHistoryDaoConfig = daoConfigMap.get(ComicsReadHistoryDao.class).clone();
        comicsReadHistoryDaoConfig.initIdentityScope(type);

        jumpVideoDaoConfig = daoConfigMap.get(JumpVideoDao.class).clone();
        jumpVideoDaoConfig.initIdentityScope(type);

        watchRecordDaoConfig = daoConfigMap.get(WatchRecordDao.class).clone();
        watchRecordDaoConfig.initIdentityScope(type);

        // Each DAO is built only after its config has a scope, and each receives this session as
        // its owner.
        adClickHistoryDao = new AdClickHistoryDao(adClickHistoryDaoConfig, this);
        comicReadRecordDao = new ComicReadRecordDao(comicReadRecordDaoConfig, this);
        comicsReadHistoryDao = new ComicsReadHistoryDao(comicsReadHistoryDaoConfig, this);
        jumpVideoDao = new JumpVideoDao(jumpVideoDaoConfig, this);
        watchRecordDao = new WatchRecordDao(watchRecordDaoConfig, this);

        // Registration maps each entity class to its DAO, which lets inherited generic methods
        // such as insert or load pick the DAO from an entity's class.
        registerDao(AdClickHistory.class, adClickHistoryDao);
        registerDao(ComicReadRecord.class, comicReadRecordDao);
        registerDao(ComicsReadHistory.class, comicsReadHistoryDao);
        registerDao(JumpVideo.class, jumpVideoDao);
        registerDao(WatchRecord.class, watchRecordDao);
    }
    
    /**
     * Only the in-memory identity scopes are emptied; rows in the database are not touched.
     */
    public void clear() {
        adClickHistoryDaoConfig.clearIdentityScope();
        comicReadRecordDaoConfig.clearIdentityScope();
        comicsReadHistoryDaoConfig.clearIdentityScope();
        jumpVideoDaoConfig.clearIdentityScope();
        watchRecordDaoConfig.clearIdentityScope();
    }

    public AdClickHistoryDao getAdClickHistoryDao() {
        return adClickHistoryDao;
    }

    public ComicReadRecordDao getComicReadRecordDao() {
        return comicReadRecordDao;
    }

    public ComicsReadHistoryDao getComicsReadHistoryDao() {
        return comicsReadHistoryDao;
    }

    public JumpVideoDao getJumpVideoDao() {
        return jumpVideoDao;
    }

    public WatchRecordDao getWatchRecordDao() {
        return watchRecordDao;
    }

}

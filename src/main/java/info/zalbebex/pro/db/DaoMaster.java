package info.zalbebex.pro.db;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs, creates and drops their tables, and opens
 * sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates the tables of all DAOs; with ifNotExists existing tables are kept.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AdClickHistoryDao.createTable(db, ifNotExists);
        ComicReadRecordDao.createTable(db, ifNotExists);
        ComicsReadHistoryDao.createTable(db, ifNotExists);
        JumpVideoDao.createTable(db, ifNotExists);
        WatchRecordDao.createTable(db, ifNotExists);
    }

    /**
     * Drops the tables of all DAOs; with ifExists missing tables are no error.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        AdClickHistoryDao.dropTable(db, ifExists);
        ComicReadRecordDao.dropTable(db, ifExists);
        ComicsReadHistoryDao.dropTable(db, ifExists);
        JumpVideoDao.dropTable(db, ifExists);
        WatchRecordDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AdClickHistoryDao.class);
        registerDaoClass(ComicReadRecordDao.class);
        registerDaoClass(ComicsReadHistoryDao.class);
        registerDaoClass(JumpVideoDao.class);
        registerDaoClass(WatchRecordDao.class);
    }

    /**
     * A session whose loaded entities are cached by key while the session lives.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Opens the database and creates all tables the first time. Upgrades are left to subclasses.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }

    /**
     * For development: an upgrade drops all tables and creates them again, so stored data is lost.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}

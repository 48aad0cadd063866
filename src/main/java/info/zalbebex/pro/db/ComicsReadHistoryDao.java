package info.zalbebex.pro.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import info.zalbebex.pro.mvp.model.entity.ComicsReadHistory;

/**
 * DAO for table "COMICS_READ_HISTORY": comics read, keyed by comicLink.
 */
public class ComicsReadHistoryDao extends AbstractDao<ComicsReadHistory, String> {

    public static final String TABLENAME = "COMICS_READ_HISTORY";

    /**
     * Properties of entity ComicsReadHistory, one per column.
     */
    public static class Properties {
        public final static Property ComicLink =
                new Property(0, String.class, "comicLink", true, "COMIC_LINK");
        public final static Property ComicName =
                new Property(1, String.class, "comicName", false, "COMIC_NAME");
        public final static Property ReadTime =
                new Property(2, long.class, "readTime", false, "READ_TIME");
    }

    public ComicsReadHistoryDao(DaoConfig config) {
        super(config);
    }

    public ComicsReadHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the table; with ifNotExists an existing table is kept.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"COMICS_READ_HISTORY\" (" +
                "\"COMIC_LINK\" TEXT PRIMARY KEY NOT NULL," + // 0: comicLink
                "\"COMIC_NAME\" TEXT," + // 1: comicName
                "\"READ_TIME\" INTEGER NOT NULL);"); // 2: readTime
    }

    /**
     * Drops the table; with ifExists a missing table is no error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMICS_READ_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ComicsReadHistory entity) {
        stmt.clearBindings();
        String comicLink = entity.getComicLink();
        if (comicLink != null) {
            stmt.bindString(1, comicLink);
        }
        String comicName = entity.getComicName();
        if (comicName != null) {
            stmt.bindString(2, comicName);
        }
        stmt.bindLong(3, entity.getReadTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ComicsReadHistory entity) {
        stmt.clearBindings();
        String comicLink = entity.getComicLink();
        if (comicLink != null) {
            stmt.bindString(1, comicLink);
        }
        String comicName = entity.getComicName();
        if (comicName != null) {
            stmt.bindString(2, comicName);
        }
        stmt.bindLong(3, entity.getReadTime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public ComicsReadHistory readEntity(Cursor cursor, int offset) {
        return new ComicsReadHistory(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // comicLink
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // comicName
            cursor.getLong(offset + 2) // readTime
        );
    }

    @Override
    public void readEntity(Cursor cursor, ComicsReadHistory entity, int offset) {
        entity.setComicLink(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setComicName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setReadTime(cursor.getLong(offset + 2));
    }

    /**
     * The key is the comicLink column, not the row id, so the entity keeps its key.
     */
    @Override
    protected final String updateKeyAfterInsert(ComicsReadHistory entity, long rowId) {
        return entity.getComicLink();
    }

    @Override
    public String getKey(ComicsReadHistory entity) {
        return entity != null ? entity.getComicLink() : null;
    }

    @Override
    public boolean hasKey(ComicsReadHistory entity) {
        return entity.getComicLink() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

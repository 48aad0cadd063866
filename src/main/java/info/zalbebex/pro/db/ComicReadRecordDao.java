package info.zalbebex.pro.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import info.zalbebex.pro.mvp.model.entity.ComicReadRecord;

/**
 * DAO for table "COMIC_READ_RECORD": reading position per comic, keyed by comicName.
 */
public class ComicReadRecordDao extends AbstractDao<ComicReadRecord, String> {

    public static final String TABLENAME = "COMIC_READ_RECORD";

    /**
     * Properties of entity ComicReadRecord, one per column.
     */
    public static class Properties {
        public final static Property ComicName =
                new Property(0, String.class, "comicName", true, "COMIC_NAME");
        public final static Property ComicLink =
                new Property(1, String.class, "comicLink", false, "COMIC_LINK");
        public final static Property EpisodeLink =
                new Property(2, String.class, "episodeLink", false, "EPISODE_LINK");
        public final static Property EpisodeTitle =
                new Property(3, String.class, "episodeTitle", false, "EPISODE_TITLE");
        public final static Property Page = new Property(4, Integer.class, "page", false, "PAGE");
        public final static Property TotalPage =
                new Property(5, int.class, "totalPage", false, "TOTAL_PAGE");
    }

    public ComicReadRecordDao(DaoConfig config) {
        super(config);
    }

    public ComicReadRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the table; with ifNotExists an existing table is kept.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"COMIC_READ_RECORD\" (" +
                "\"COMIC_NAME\" TEXT PRIMARY KEY NOT NULL," + // 0: comicName
                "\"COMIC_LINK\" TEXT," + // 1: comicLink
                "\"EPISODE_LINK\" TEXT," + // 2: episodeLink
                "\"EPISODE_TITLE\" TEXT," + // 3: episodeTitle
                "\"PAGE\" INTEGER," + // 4: page
                "\"TOTAL_PAGE\" INTEGER NOT NULL);"); // 5: totalPage
    }

    /**
     * Drops the table; with ifExists a missing table is no error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMIC_READ_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ComicReadRecord entity) {
        stmt.clearBindings();
        String comicName = entity.getComicName();
        if (comicName != null) {
            stmt.bindString(1, comicName);
        }
        String comicLink = entity.getComicLink();
        if (comicLink != null) {
            stmt.bindString(2, comicLink);
        }
        String episodeLink = entity.getEpisodeLink();
        if (episodeLink != null) {
            stmt.bindString(3, episodeLink);
        }
        String episodeTitle = entity.getEpisodeTitle();
        if (episodeTitle != null) {
            stmt.bindString(4, episodeTitle);
        }
        Integer page = entity.getPage();
        if (page != null) {
            stmt.bindLong(5, page);
        }
        stmt.bindLong(6, entity.getTotalPage());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ComicReadRecord entity) {
        stmt.clearBindings();
        String comicName = entity.getComicName();
        if (comicName != null) {
            stmt.bindString(1, comicName);
        }
        String comicLink = entity.getComicLink();
        if (comicLink != null) {
            stmt.bindString(2, comicLink);
        }
        String episodeLink = entity.getEpisodeLink();
        if (episodeLink != null) {
            stmt.bindString(3, episodeLink);
        }
        String episodeTitle = entity.getEpisodeTitle();
        if (episodeTitle != null) {
            stmt.bindString(4, episodeTitle);
        }
        Integer page = entity.getPage();
        if (page != null) {
            stmt.bindLong(5, page);
        }
        stmt.bindLong(6, entity.getTotalPage());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public ComicReadRecord readEntity(Cursor cursor, int offset) {
        return new ComicReadRecord(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // comicName
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // comicLink
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // episodeLink
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // episodeTitle
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // page
            cursor.getInt(offset + 5) // totalPage
        );
    }

    @Override
    public void readEntity(Cursor cursor, ComicReadRecord entity, int offset) {
        entity.setComicName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setComicLink(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEpisodeLink(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEpisodeTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPage(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTotalPage(cursor.getInt(offset + 5));
    }

    /**
     * The key is the comicName column, not the row id, so the entity keeps its key.
     */
    @Override
    protected final String updateKeyAfterInsert(ComicReadRecord entity, long rowId) {
        return entity.getComicName();
    }

    @Override
    public String getKey(ComicReadRecord entity) {
        return entity != null ? entity.getComicName() : null;
    }

    @Override
    public boolean hasKey(ComicReadRecord entity) {
        return entity.getComicName() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

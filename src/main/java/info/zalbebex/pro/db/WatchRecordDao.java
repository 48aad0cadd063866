package info.zalbebex.pro.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import info.zalbebex.pro.mvp.model.entity.WatchRecord;

/**
 * DAO for table "WATCH_RECORD": watch progress per anime, keyed by animeName.
 */
public class WatchRecordDao extends AbstractDao<WatchRecord, String> {

    public static final String TABLENAME = "WATCH_RECORD";

    /**
     * Properties of entity WatchRecord, one per column.
     */
    public static class Properties {
        public final static Property AnimeName =
                new Property(0, String.class, "animeName", true, "ANIME_NAME");
        public final static Property AnimeLink =
                new Property(1, String.class, "animeLink", false, "ANIME_LINK");
        public final static Property EpisodeLink =
                new Property(2, String.class, "episodeLink", false, "EPISODE_LINK");
        public final static Property EpisodeTitle =
                new Property(3, String.class, "episodeTitle", false, "EPISODE_TITLE");
        public final static Property TotalDuration =
                new Property(4, long.class, "totalDuration", false, "TOTAL_DURATION");
        public final static Property Progress =
                new Property(5, long.class, "progress", false, "PROGRESS");
    }

    public WatchRecordDao(DaoConfig config) {
        super(config);
    }

    public WatchRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the table; with ifNotExists an existing table is kept.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"WATCH_RECORD\" (" +
                "\"ANIME_NAME\" TEXT PRIMARY KEY NOT NULL," + // 0: animeName
                "\"ANIME_LINK\" TEXT," + // 1: animeLink
                "\"EPISODE_LINK\" TEXT," + // 2: episodeLink
                "\"EPISODE_TITLE\" TEXT," + // 3: episodeTitle
                "\"TOTAL_DURATION\" INTEGER NOT NULL," + // 4: totalDuration
                "\"PROGRESS\" INTEGER NOT NULL);"); // 5: progress
    }

    /**
     * Drops the table; with ifExists a missing table is no error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WATCH_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WatchRecord entity) {
        stmt.clearBindings();
        String animeName = entity.getAnimeName();
        if (animeName != null) {
            stmt.bindString(1, animeName);
        }
        String animeLink = entity.getAnimeLink();
        if (animeLink != null) {
            stmt.bindString(2, animeLink);
        }
        String episodeLink = entity.getEpisodeLink();
        if (episodeLink != null) {
            stmt.bindString(3, episodeLink);
        }
        String episodeTitle = entity.getEpisodeTitle();
        if (episodeTitle != null) {
            stmt.bindString(4, episodeTitle);
        }
        stmt.bindLong(5, entity.getTotalDuration());
        stmt.bindLong(6, entity.getProgress());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WatchRecord entity) {
        stmt.clearBindings();
        String animeName = entity.getAnimeName();
        if (animeName != null) {
            stmt.bindString(1, animeName);
        }
        String animeLink = entity.getAnimeLink();
        if (animeLink != null) {
            stmt.bindString(2, animeLink);
        }
        String episodeLink = entity.getEpisodeLink();
        if (episodeLink != null) {
            stmt.bindString(3, episodeLink);
        }
        String episodeTitle = entity.getEpisodeTitle();
        if (episodeTitle != null) {
            stmt.bindString(4, episodeTitle);
        }
        stmt.bindLong(5, entity.getTotalDuration());
        stmt.bindLong(6, entity.getProgress());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public WatchRecord readEntity(Cursor cursor, int offset) {
        return new WatchRecord(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // animeName
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // animeLink
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // episodeLink
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // episodeTitle
            cursor.getLong(offset + 4), // totalDuration
            cursor.getLong(offset + 5) // progress
        );
    }

    @Override
    public void readEntity(Cursor cursor, WatchRecord entity, int offset) {
        entity.setAnimeName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAnimeLink(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEpisodeLink(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEpisodeTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTotalDuration(cursor.getLong(offset + 4));
        entity.setProgress(cursor.getLong(offset + 5));
    }

    /**
     * The key is the animeName column, not the row id, so the entity keeps its key.
     */
    @Override
    protected final String updateKeyAfterInsert(WatchRecord entity, long rowId) {
        return entity.getAnimeName();
    }

    @Override
    public String getKey(WatchRecord entity) {
        return entity != null ? entity.getAnimeName() : null;
    }

    @Override
    public boolean hasKey(WatchRecord entity) {
        return entity.getAnimeName() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

package info.zalbebex.pro.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import info.zalbebex.pro.mvp.model.entity.JumpVideo;

/**
 * DAO for table "JUMP_VIDEO": opening and ending skip times per anime, keyed by title.
 */
public class JumpVideoDao extends AbstractDao<JumpVideo, String> {

    public static final String TABLENAME = "JUMP_VIDEO";

    /**
     * Properties of entity JumpVideo, one per column.
     */
    public static class Properties {
        public final static Property Title = new Property(0, String.class, "title", true, "TITLE");
        public final static Property Start = new Property(1, long.class, "start", false, "START");
        public final static Property End = new Property(2, long.class, "end", false, "END");
    }

    public JumpVideoDao(DaoConfig config) {
        super(config);
    }

    public JumpVideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the table; with ifNotExists an existing table is kept.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"JUMP_VIDEO\" (" +
                "\"TITLE\" TEXT PRIMARY KEY NOT NULL," + // 0: title
                "\"START\" INTEGER NOT NULL," + // 1: start
                "\"END\" INTEGER NOT NULL);"); // 2: end
    }

    /**
     * Drops the table; with ifExists a missing table is no error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"JUMP_VIDEO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, JumpVideo entity) {
        stmt.clearBindings();
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(1, title);
        }
        stmt.bindLong(2, entity.getStart());
        stmt.bindLong(3, entity.getEnd());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, JumpVideo entity) {
        stmt.clearBindings();
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(1, title);
        }
        stmt.bindLong(2, entity.getStart());
        stmt.bindLong(3, entity.getEnd());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public JumpVideo readEntity(Cursor cursor, int offset) {
        return new JumpVideo(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // title
            cursor.getLong(offset + 1), // start
            cursor.getLong(offset + 2) // end
        );
    }

    @Override
    public void readEntity(Cursor cursor, JumpVideo entity, int offset) {
        entity.setTitle(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setStart(cursor.getLong(offset + 1));
        entity.setEnd(cursor.getLong(offset + 2));
    }

    /**
     * The key is the title column, not the row id, so the entity keeps its key.
     */
    @Override
    protected final String updateKeyAfterInsert(JumpVideo entity, long rowId) {
        return entity.getTitle();
    }

    @Override
    public String getKey(JumpVideo entity) {
        return entity != null ? entity.getTitle() : null;
    }

    @Override
    public boolean hasKey(JumpVideo entity) {
        return entity.getTitle() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

package info.zalbebex.pro.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import info.zalbebex.pro.mvp.model.entity.AdClickHistory;

/**
 * DAO for table "AD_CLICK_HISTORY": ad clicks, keyed by adId.
 */
public class AdClickHistoryDao extends AbstractDao<AdClickHistory, String> {

    public static final String TABLENAME = "AD_CLICK_HISTORY";

    /**
     * Properties of entity AdClickHistory, one per column.
     */
    public static class Properties {
        public final static Property AdId = new Property(0, String.class, "adId", true, "AD_ID");
        public final static Property ClickTime =
                new Property(1, long.class, "clickTime", false, "CLICK_TIME");
    }

    public AdClickHistoryDao(DaoConfig config) {
        super(config);
    }

    public AdClickHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the table; with ifNotExists an existing table is kept.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"AD_CLICK_HISTORY\" (" +
                "\"AD_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: adId
                "\"CLICK_TIME\" INTEGER NOT NULL);"); // 1: clickTime
    }

    /**
     * Drops the table; with ifExists a missing table is no error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AD_CLICK_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AdClickHistory entity) {
        stmt.clearBindings();
        String adId = entity.getAdId();
        if (adId != null) {
            stmt.bindString(1, adId);
        }
        stmt.bindLong(2, entity.getClickTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AdClickHistory entity) {
        stmt.clearBindings();
        String adId = entity.getAdId();
        if (adId != null) {
            stmt.bindString(1, adId);
        }
        stmt.bindLong(2, entity.getClickTime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public AdClickHistory readEntity(Cursor cursor, int offset) {
        return new AdClickHistory(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // adId
            cursor.getLong(offset + 1) // clickTime
        );
    }

    @Override
    public void readEntity(Cursor cursor, AdClickHistory entity, int offset) {
        entity.setAdId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setClickTime(cursor.getLong(offset + 1));
    }

    /**
     * The key is the adId column, not the row id, so the entity keeps its key.
     */
    @Override
    protected final String updateKeyAfterInsert(AdClickHistory entity, long rowId) {
        return entity.getAdId();
    }

    @Override
    public String getKey(AdClickHistory entity) {
        return entity != null ? entity.getAdId() : null;
    }

    @Override
    public boolean hasKey(AdClickHistory entity) {
        return entity.getAdId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

/*
 * Maps Region entities to the REGION table, keyed by the text CODE column. Static methods create
 * and drop the table, and bindValues writes the four columns in order for insert and update
 * statements. The readEntity variants read them back from a cursor, starting at a given column
 * offset. Column order 1-4 in binding and offset+0..3 in reading must match the Properties
 * ordinals and the CREATE TABLE order.
 */
package com.dranodor.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dranodor.base.domain.Region;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 表 "REGION" 的 DAO（按 greenDAO 生成代码的格式手写），主键为 code。
 */
public class RegionDao extends AbstractDao<Region, String> {

    public static final String TABLENAME = "REGION";

    /**
     * 实体属性与列的对应，查询条件用
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 are the column positions used by the readEntity offsets and, plus one,
         * by the bindValues indexes.
         */
        public final static Property Code = new Property(0, String.class, "code", true, "CODE");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Enabled = new Property(2, int.class, "enabled", false, "ENABLED");
        public final static Property UpdatedAt = new Property(3, long.class, "updatedAt", false, "UPDATED_AT");
    }

    public RegionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // ENABLED and UPDATED_AT are NOT NULL, matching the primitive int and long fields; NAME is
        // the only nullable column.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"REGION\" (" +
                "\"CODE\" TEXT PRIMARY KEY NOT NULL ," +
                "\"NAME\" TEXT," +
                "\"ENABLED\" INTEGER NOT NULL ," +
                "\"UPDATED_AT\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REGION\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Region entity) {
        // Clearing first matters because a null name skips index 2; without it, a statement reused
        // for the next row would keep the previous row's name.
        stmt.clearBindings();
        stmt.bindString(1, entity.getCode());
        if (entity.getName() != null) {
            stmt.bindString(2, entity.getName());
        }
        stmt.bindLong(3, entity.getEnabled());
        stmt.bindLong(4, entity.getUpdatedAt());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Region entity) {
        stmt.clearBindings();
        stmt.bindString(1, entity.getCode());
        if (entity.getName() != null) {
            stmt.bindString(2, entity.getName());
        }
        stmt.bindLong(3, entity.getEnabled());
        stmt.bindLong(4, entity.getUpdatedAt());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public Region readEntity(Cursor cursor, int offset) {
        // Example: with offset 0, column 0 is the code, 1 the nullable name, 2 enabled and 3
        // updatedAt.
        return new Region(cursor.getString(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getInt(offset + 2), cursor.getLong(offset + 3));
    }

    @Override
    public void readEntity(Cursor cursor, Region entity, int offset) {
        entity.setCode(cursor.getString(offset));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEnabled(cursor.getInt(offset + 2));
        entity.setUpdatedAt(cursor.getLong(offset + 3));
    }

    @Override
    protected final String updateKeyAfterInsert(Region entity, long rowId) {
        // The row id is ignored because the key is the code string the entity already carries.
        return entity.getCode();
    }

    @Override
    public String getKey(Region entity) {
        return entity != null ? entity.getCode() : null;
    }

    @Override
    public boolean hasKey(Region entity) {
        return entity.getCode() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

/*
 * Maps Cat objects to the CAT table for greenDAO. Properties give each field's column ordinal and
 * name, and bindValues writes an entity into a statement in that order. readEntity reads a cursor
 * row back starting at an offset. createTable, Properties, bindValues and readEntity must keep the
 * same column order, or values shift into the wrong fields. attachEntity gives loaded entities the
 * session that Cat.getLessons needs.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "CAT". */
public class CatDao extends AbstractDao<Cat, Long> {

    public static final String TABLENAME = "CAT";

    public static class Properties {
        /**
         * The id is a nullable Long, so a Cat saved without an id gets its row id through
         * updateKeyAfterInsert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Parent_id = new Property(2, long.class, "parent_id", false, "PARENT_ID");
        public final static Property Published = new Property(3, int.class, "published", false, "PUBLISHED");
    }

    private DaoSession daoSession;

    public CatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, creating an existing table fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CAT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"PARENT_ID\" INTEGER NOT NULL ," + // 2: parent_id
                "\"PUBLISHED\" INTEGER NOT NULL );"); // 3: published
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CAT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Cat entity) {
        // Null fields are skipped below. Clearing first makes them NULL instead of leaving a
        // previous entity's value on a reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based while property ordinals are 0-based. For example, Title
            // has ordinal 1 and is bound at position 2.
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        // parent_id and published are primitives and NOT NULL, so they are always bound.
        stmt.bindLong(3, entity.getParent_id());
        stmt.bindLong(4, entity.getPublished());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Cat entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(Cat entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the columns start later in the cursor, for example in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Cat readEntity(Cursor cursor, int offset) {
        Cat entity = new Cat( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
                cursor.getLong(offset + 2), // parent_id
                cursor.getInt(offset + 3) // published
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Cat entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParent_id(cursor.getLong(offset + 2));
        entity.setPublished(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(Cat entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity, so later saves update this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Cat entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Cat entity) {
        // Unlike getKey, this does not accept a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}

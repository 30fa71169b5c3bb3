/*
 * Maps TestResult objects to and from the TEST_RESULT SQLite table through the hooks that
 * greenDAO's AbstractDao calls. bindValues fills insert and update statements from an entity,
 * readKey and the two readEntity methods turn cursor columns back into objects, and
 * updateKeyAfterInsert copies the new row id onto the entity. All of them share one column layout:
 * Properties ordinals 0 to 4 follow the table's column order, the 1-based bind indexes and the
 * cursor offsets. Adding or reordering a column means changing every one of these places together.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities;

import java.util.Date;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "TEST_RESULT". */
public class TestResultDao extends AbstractDao<TestResult, Long> {

    public static final String TABLENAME = "TEST_RESULT";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TestId = new Property(1, long.class, "testId", false, "TEST_ID");
        public final static Property Result = new Property(2, int.class, "result", false, "RESULT");
        public final static Property Updated_at = new Property(3, Date.class, "updated_at", false, "UPDATED_AT");
        public final static Property Data = new Property(4, String.class, "data", false, "DATA");
    }

    public TestResultDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true, the statement does not fail on an existing table. _id has no NOT
     * NULL, so an insert without a bound id gets a generated key. TEST_ID and RESULT are NOT NULL,
     * which matches their primitive fields.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TEST_RESULT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TEST_ID\" INTEGER NOT NULL ," + // 1: testId
                "\"RESULT\" INTEGER NOT NULL ," + // 2: result
                "\"UPDATED_AT\" INTEGER," + // 3: updated_at
                "\"DATA\" TEXT);"); // 4: data
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEST_RESULT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TestResult entity) {
        // Statements are reused, and a null id, date or data skips its bind. Without the clear,
        // the previous entity's value would stay bound in that slot; cleared slots bind as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind index is the Properties ordinal plus one, so id (ordinal 0) goes to index 1 and
            // data (ordinal 4) to index 5.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTestId());
        stmt.bindLong(3, entity.getResult());

        Date updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            // Stored as getTime() milliseconds; both readEntity methods turn them back with new
            // Date(long).
            stmt.bindLong(4, updated_at.getTime());
        }

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(5, data);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TestResult entity) {
        // Wraps the raw statement so both overloads share one set of bind rules.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's first column sits in the cursor; the key is at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TestResult readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull before reading. testId and result are read
        // directly, since the schema forbids NULL in them.
        TestResult entity = new TestResult( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // testId
                cursor.getInt(offset + 2), // result
                cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // updated_at
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // data
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TestResult entity, int offset) {
        // Same mapping as the constructing readEntity, but it fills an existing object, so the two
        // must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTestId(cursor.getLong(offset + 1));
        entity.setResult(cursor.getInt(offset + 2));
        entity.setUpdated_at(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setData(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(TestResult entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY and so aliases SQLite's rowid; the inserted rowid becomes
        // the entity's id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TestResult entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TestResult entity) {
        // An entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}

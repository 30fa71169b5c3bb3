/*
 * Maps Lesson objects to the LESSON table for greenDAO and answers a category's lesson list.
 * Column order is shared by the Properties ordinals, createTable, bindValues (1-based) and
 * readEntity (offset-based). Changing one of them without the others shifts values into the wrong
 * fields. Dates are stored as epoch milliseconds and booleans as 0 or 1. _queryCat_Lessons
 * compiles one parameterised query once and reuses it on any thread, which is how Cat.getLessons
 * fills its list.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities;

import java.util.Date;
import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** DAO for table "LESSON". */
public class LessonDao extends AbstractDao<Lesson, Long> {

    public static final String TABLENAME = "LESSON";

    public static class Properties {
        /**
         * "_id" is also the column that ResultActivity's SimpleCursorAdapter needs. ResultActivity
         * reads the title column name from Title.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Cat_id = new Property(1, Long.class, "cat_id", false, "CAT_ID");
        public final static Property Thumbnail = new Property(2, String.class, "thumbnail", false, "THUMBNAIL");
        public final static Property Intro = new Property(3, String.class, "intro", false, "INTRO");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property Published = new Property(6, int.class, "published", false, "PUBLISHED");
        /**
         * Declared as Date, stored as INTEGER milliseconds.
         */
        public final static Property Updated_at = new Property(7, Date.class, "updated_at", false, "UPDATED_AT");
        public final static Property Liked = new Property(8, boolean.class, "liked", false, "LIKED");
    }

    /**
     * Built lazily on the first _queryCat_Lessons call and shared afterwards.
     */
    private Query<Lesson> cat_LessonsQuery;

    public LessonDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only PUBLISHED and LIKED are NOT NULL, matching the two primitive fields.
        db.execSQL("CREATE TABLE " + constraint + "\"LESSON\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CAT_ID\" INTEGER," + // 1: cat_id
                "\"THUMBNAIL\" TEXT," + // 2: thumbnail
                "\"INTRO\" TEXT," + // 3: intro
                "\"TITLE\" TEXT," + // 4: title
                "\"CONTENT\" TEXT," + // 5: content
                "\"PUBLISHED\" INTEGER NOT NULL ," + // 6: published
                "\"UPDATED_AT\" INTEGER," + // 7: updated_at
                "\"LIKED\" INTEGER NOT NULL );"); // 8: liked
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LESSON\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Lesson entity) {
        // Every null field below is skipped, so clearing first makes it NULL rather than leaving a
        // stale value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long cat_id = entity.getCat_id();
        if (cat_id != null) {
            stmt.bindLong(2, cat_id);
        }

        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(3, thumbnail);
        }

        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(4, intro);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
        // Always bound because published is a primitive.
        stmt.bindLong(7, entity.getPublished());

        Date updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            // For example, a Date one second after the epoch is stored as 1000.
            stmt.bindLong(8, updated_at.getTime());
        }
        // true is stored as 1 and false as 0.
        stmt.bindLong(9, entity.getLiked() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Lesson entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Lesson readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor order, which is the column order.
        Lesson entity = new Lesson( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // cat_id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // thumbnail
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // intro
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // content
                cursor.getInt(offset + 6), // published
                cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)), // updated_at
                cursor.getShort(offset + 8) != 0 // liked
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Lesson entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCat_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setThumbnail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIntro(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPublished(cursor.getInt(offset + 6));
        entity.setUpdated_at(cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)));
        entity.setLiked(cursor.getShort(offset + 8) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Lesson entity, long rowId) {
        // Copies the assigned row id back so later saves update this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Lesson entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Lesson entity) {
        // Unlike getKey, this does not accept a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    public List<Lesson> _queryCat_Lessons(Long cat_id) {
        // The lock covers only the one-time build, so two first callers cannot each build and
        // overwrite the query.
        synchronized (this) {
            if (cat_LessonsQuery == null) {
                QueryBuilder<Lesson> queryBuilder = queryBuilder();
                // null is a placeholder. The real category id is set as parameter 0, the first
                // where condition, on each call.
                queryBuilder.where(Properties.Cat_id.eq(null));
                cat_LessonsQuery = queryBuilder.build();
            }
        }
        // A greenDAO Query belongs to one thread. forCurrentThread gives the calling thread its
        // own instance, so setting the parameter does not affect other threads.
        Query<Lesson> query = cat_LessonsQuery.forCurrentThread();
        query.setParameter(0, cat_id);
        // Returns every lesson whose CAT_ID equals the given id, with no ordering specified.
        return query.list();
    }

}

/*
 * Serves read-only title search over the LESSON table for the Android search framework. A
 * UriMatcher maps the suggestion path and the "lessons" path to codes, and query runs a SQL LIKE
 * on the title using the first selection argument wrapped in % wildcards. Suggestion queries alias
 * columns to the names the framework reads, so it can show each title and pass the lesson id back
 * as intent data. The DAO session comes from the App application object, fetched in onCreate and
 * again on each query, and delete, getType, insert and update all throw
 * UnsupportedOperationException.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.App;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.DaoSession;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.LessonDao;

import org.greenrobot.greendao.database.Database;

public class SearchTiengNhatContentProvider extends ContentProvider {
    /**
     * Every pattern in the matcher is registered under this authority, so only URIs carrying it
     * can match.
     */
    public static final String AUTHORITY = "com.welvotor.grammar.vocabulary.japaness.jlpt.n5.provider.SearchTiengNhatContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY +
            "/lessons");

    /**
     * Codes returned by mUriMatcher.match; they only need to be distinct from each other and from
     * NO_MATCH.
     */
    private static final int SUGGESTIONS = 1;
    private static final int SEARCH_LESSONS = 2;
    private static final int GET_LESSON = 3;


    DaoSession daoSession;

    /**
     * Built by the field initializer during construction, before onCreate runs.
     */
    UriMatcher mUriMatcher = buildUriMatcher();

    private UriMatcher buildUriMatcher() {
        Log.v("search", "Created");
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Only the bare suggestion path matches, so the typed text must arrive in selectionArgs
        // rather than as an extra path segment.
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY,
                SUGGESTIONS);
        matcher.addURI(AUTHORITY, "lessons", SEARCH_LESSONS);
        // "#" matches one numeric segment, so "lessons/42" yields GET_LESSON while "lessons/abc"
        // yields NO_MATCH.
        matcher.addURI(AUTHORITY, "lessons/#", GET_LESSON);
        return matcher;
    }


    @Override
    public boolean onCreate() {
        Log.v("search", "Created");
        // The cast requires the provider's context to be the App instance, or it throws
        // ClassCastException.
        daoSession = ((App) getContext()).getDaoSession();

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // selectionArgs[0] is read before the URI is matched, so every query needs at least one
        // selection argument.
        Log.v("search", selectionArgs[0]+"uri "+uri.toString());

        daoSession = ((App) getContext()).getDaoSession();
        Database db = daoSession.getDatabase();

        final String sql;

        Cursor cursor = null;

        // Unmatched URIs and GET_LESSON leave cursor null, and that null is returned.
        switch (mUriMatcher.match(uri)) {
            case GET_LESSON:
                break;
            case SEARCH_LESSONS: {
                // The argument is bound rather than pasted into the SQL, e.g. "ka" becomes "%ka%"
                // and matches any title containing "ka"; a % or _ typed by the user still acts as
                // a wildcard.
                String[] likeArgs = new String[]{"%" + selectionArgs[0] + "%"};
                selectionArgs[0] = "%" + selectionArgs[0] + "%";

                sql = "Select " + LessonDao.Properties.Id.columnName + ", " +
                        LessonDao.Properties.Title.columnName + " from LESSON where title like ?";

                cursor = db.rawQuery(sql,
                        likeArgs);
                // Positions the cursor on its first row; on an empty result this returns false and
                // the empty cursor is still returned.
                cursor.moveToFirst();
                break;
            }
            case SUGGESTIONS: {
                // Same wildcard binding as the lessons branch; only the selected columns differ.
                String[] likeArgs = new String[]{"%" + selectionArgs[0] + "%"};
                selectionArgs[0] = "%" + selectionArgs[0] + "%";

                // Columns aliased to the names the search suggestion framework expects
                sql = "Select " + LessonDao.Properties.Id.columnName + ", " +
                        LessonDao.Properties.Title.columnName + " as suggest_text_1, " +
                        LessonDao.Properties.Title.columnName + " as suggest_icon_1, " +
                        LessonDao.Properties.Id.columnName + " as suggest_intent_data_id from LESSON where title like ?";

                cursor = db.rawQuery(sql,
                        likeArgs);
                cursor.moveToFirst();
                break;
            }

        }

        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The provider is read-only, so every write operation throws.
        throw new UnsupportedOperationException();
    }


    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException();
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();

    }


    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new UnsupportedOperationException();

    }


}

/*
 * Search checks run against the three grammar lessons that the @Before step downloads, whose ids 1
 * to 3 belong to "Particle は topic marker", "Copula です polite ending" and "Question particle か".
 * They cover the suggestion provider, the ACTION_VIEW path that a picked suggestion takes, and
 * ResultActivity's own list for an ACTION_SEARCH query.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5;

import static com.welvotor.grammar.vocabulary.japaness.jlpt.n5.SyncTest.open;
import static com.welvotor.grammar.vocabulary.japaness.jlpt.n5.SyncTest.storeCat;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.provider.SearchTiengNhatContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchTest extends AppTestBase {

    @Before
    public void downloadGrammarLessons() throws Exception {
        storeCat(app(), 3, "Grammar");
        final ListView list = open(ListLessonsActivity.class, 3).findViewById(R.id.listLessons);
        // The list fills only after its download finishes, so the count is polled.
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    private static ResultActivity search(String query) {
        return Robolectric.buildActivity(ResultActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)).setup().get();
    }

    @Test
    public void suggestionsAreTheLessonsWhoseTitleMatches() {
        Uri uri = Uri.parse("content://" + SearchTiengNhatContentProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // The term goes in as the single selection argument; "particle" must match both "Particle
        // は topic marker" and "Question particle か", so the count of 2 requires matching that
        // ignores case.
        Cursor cursor = app().getContentResolver().query(uri, null, " ?", new String[]{"particle"}, null);
        assertEquals(2, cursor.getCount());
        assertEquals("Particle は topic marker", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        assertEquals(1, cursor.getLong(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
    }

    @Test
    public void aPickedSuggestionOpensItsLesson() {
        Uri data = Uri.withAppendedPath(SearchTiengNhatContentProvider.CONTENT_URI, "2");
        // A picked suggestion arrives as ACTION_VIEW on the provider's content URI with lesson id
        // 2 appended, and ResultActivity must forward it to LessonActivity.
        Robolectric.buildActivity(ResultActivity.class, new Intent(Intent.ACTION_VIEW, data)).setup();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(LessonActivity.class.getName(), started.getComponent().getClassName());
        LessonActivity lesson = Robolectric.buildActivity(LessonActivity.class, started).setup().get();
        assertEquals("Copula です polite ending", lesson.getTitle().toString());
    }

    @Test
    public void aQueryListsTheMatchingLessonsAndATapOpensOne() {
        ListView list = search("question").findViewById(R.id.listLessons);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Question particle か", ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)).getText().toString());
        // The started lesson is identified by a long "id" extra, 3 for "Question particle か".
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        assertEquals(3L, shadowOf(app()).getNextStartedActivity().getLongExtra("id", 0));

        // A query matching no title shows the no-result text in its own view.
        TextView noData = search("nothing like this").findViewById(R.id.noData);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(app().getString(R.string.no_result), noData.getText().toString());
    }
}

/*
 * Download and sync checks for categories, lessons and test lists, plus three helpers that
 * SearchTest and TestsTest import. A successful category sync stores five categories and saves the
 * next deadline in the "nextSyncCats" preference. A failed one stores nothing and leaves that
 * preference at 0, so the next resume tries again. A test list is also saved as tests_<cat id>.jar
 * in the files dir, and a later open still lists it while the server fails.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.Cat;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.CatDao;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.helper.TrungstormsixHelper;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SyncTest extends AppTestBase {

    static <T extends android.app.Activity> T open(Class<T> activity, long catId) {
        // Because catId is long, the "cat_id" extra is always put as a long, whatever numeric type
        // the caller passes.
        return Robolectric.buildActivity(activity, new Intent().putExtra("cat_id", catId)).setup().get();
    }

    static void storeCat(App app, long id, String title) {
        // insertOrReplace lets a test store the same category id twice without a key clash.
        app.getDaoSession().getCatDao().insertOrReplace(new Cat(id, title, 0, 1));
    }

    static void waitForDialogToClose() throws Exception {
        // Takes the dialog shown most recently at call time, so this must follow the screen
        // showing its dialog; if no dialog was ever shown, the value is null.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void categoriesSyncOnFirstResumeThenEveryTwoDaysOrOnMenuSync() throws Exception {
        CatDao catDao = app().getDaoSession().getCatDao();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitForDialogToClose();
        assertEquals(5, catDao.count());
        assertEquals("Vocabulary", catDao.load(7L).getTitle());
        long next = new TrungstormsixHelper(app()).getLongPref("nextSyncCats");
        // 172,000,000 ms is about 47.8 hours, a little under two days (172,800,000 ms), which
        // leaves slack for the time the test has taken since the sync.
        assertTrue(next > System.currentTimeMillis() + 172000000L);

        catDao.deleteAll();
        int shown = ShadowDialog.getShownDialogs().size();
        controller.pause().resume();
        // No new dialog after resume means no sync ran: the deadline has not passed, even though
        // the table is now empty.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        shadowOf(controller.get()).clickMenuItem(R.id.sync);
        waitForDialogToClose();
        assertEquals(5, catDao.count());
    }

    @Test
    public void failedSyncStoresNothingAndKeepsTheDeadline() throws Exception {
        server.failWith = 500;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitForDialogToClose();
        assertEquals(0, app().getDaoSession().getCatDao().count());
        // The deadline stays 0, so the resume below syncs again.
        assertEquals(0L, (long) new TrungstormsixHelper(app()).getLongPref("nextSyncCats"));

        server.failWith = 0;
        controller.pause().resume();
        waitForDialogToClose();
        assertEquals(5, app().getDaoSession().getCatDao().count());
    }

    @Test
    public void lessonListDownloadsItsCategory() throws Exception {
        storeCat(app(), 3, "Grammar");
        ListLessonsActivity activity = open(ListLessonsActivity.class, 3);
        final ListView list = activity.findViewById(R.id.listLessons);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(3, app().getDaoSession().getLessonDao().count());
        assertEquals("Question particle か", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.lessonTitle)).getText().toString());
    }

    @Test
    public void testListIsDownloadedOnceAndReadFromItsFile() throws Exception {
        storeCat(app(), 13, "Reading");
        ListTestsActivity activity = open(ListTestsActivity.class, 13);
        final ListView list = activity.findViewById(R.id.listTests);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(new File(app().getFilesDir(), "tests_13.jar").exists());

        server.failWith = 500;
        ListView again = open(ListTestsActivity.class, 13).findViewById(R.id.listTests);
        assertEquals(2, again.getAdapter().getCount());
        // Row titles join the category title and a 1-based number: index 1 gives "Reading - Lesson
        // 2".
        assertEquals("Reading - Lesson 2", again.getAdapter().getItem(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

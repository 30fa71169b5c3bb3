/*
 * Robolectric tests of the lesson screens against the local content server. They cover category
 * list screens that download lessons, favourites (category id 0) listing liked lessons,
 * LessonActivity toggling liked, and the kanji list and pager that slice, wrap and remember
 * positions. The tests depend on the server's fixed content: category 3 gives three lessons,
 * category 7 gives three including lesson 5 "Numbers & counters", and category 12 gives four
 * kanji. Categories are seeded and screens opened through SyncTest's helpers.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5;

import static com.welvotor.grammar.vocabulary.japaness.jlpt.n5.SyncTest.open;
import static com.welvotor.grammar.vocabulary.japaness.jlpt.n5.SyncTest.storeCat;
import static com.welvotor.grammar.vocabulary.japaness.jlpt.n5.SyncTest.waitForDialogToClose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.Lesson;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.LessonDao;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class LessonsTest extends AppTestBase {

    /** Stores the category and downloads its lessons through its list screen. */
    private ListView downloaded(Class<? extends BaseActivity> screen, final long cat, final int count) throws Exception {
        // The category must be stored before its screen opens; a screen for a missing category
        // shows only noData, as unknownCategoryShowsNoData checks.
        storeCat(app(), cat, "Category " + cat);
        final ListView list = open(screen, cat).findViewById(R.id.listLessons);
        // The download finishes asynchronously, so this waits until the adapter holds exactly
        // count rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static String rowTitle(ListView list, int position) {
        // Asks the adapter for a fresh row view instead of reading a laid-out child, so it also
        // works for rows off screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.lessonTitle)).getText().toString();
    }

    /** A screen with room for one row, so that the restored position shows as the first row. */
    @Test
    @Config(qualifiers = "h100dp")
    public void tapOpensTheLessonAndReturningRestoresTheScrollPosition() throws Exception {
        // With room for only one row, getFirstVisiblePosition equals the restored position.
        // Opening a new list activity that starts at 2 shows the tapped position outlived the
        // first screen.
        ListView list = downloaded(ListLessonsActivity.class, 3, 3);
        // Row 2 of category 3 is the lesson with id 3, which arrives as the "id" extra.
        list.performItemClick(null, 2, 0);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(LessonActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3L, started.getLongExtra("id", 0));

        ListView again = open(ListLessonsActivity.class, 3).findViewById(R.id.listLessons);
        assertEquals(2, again.getFirstVisiblePosition());
    }

    @Test
    public void unknownCategoryShowsNoData() {
        ListLessonsActivity activity = open(ListLessonsActivity.class, 99);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noData).getVisibility());
    }

    @Test
    public void aMenuSyncAfterAnOfflineStartStoresTheLessons() throws Exception {
        storeCat(app(), 3, "Grammar");
        // Keeps the real network info so it can be restored after the offline start.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        offline();
        ListLessonsActivity activity = open(ListLessonsActivity.class, 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noData).getVisibility());
        // Back online before the menu sync; the offline open had stored nothing and showed noData.
        shadowOf(cm).setActiveNetworkInfo(network);
        shadowOf(activity).clickMenuItem(R.id.sync);
        waitForDialogToClose();
        // Three is every lesson of category 3.
        assertEquals(3, app().getDaoSession().getLessonDao().count());
    }

    @Test
    public void favouritesListTheLikedLessonsOrSayThereAreNone() throws Exception {
        downloaded(ListLessonsActivity.class, 7, 3);
        // Category id 0 opens favourites; with nothing liked, noData shows the no_favorite_lesson
        // text.
        TextView noData = open(ListLessonsActivity.class, 0).findViewById(R.id.noData);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(app().getString(R.string.no_favorite_lesson), noData.getText().toString());

        LessonDao lessonDao = app().getDaoSession().getLessonDao();
        // Lesson 5 came with category 7's download.
        Lesson lesson = lessonDao.load(5L);
        lesson.setLiked(true);
        lessonDao.update(lesson);
        ListView favourites = open(ListLessonsActivity.class, 0).findViewById(R.id.listLessons);
        assertEquals(1, favourites.getAdapter().getCount());
        assertEquals("Numbers & counters", rowTitle(favourites, 0));
    }

    @Test
    public void aLikedLessonStaysInFavouritesAfterItsListIsSyncedAgain() throws Exception {
        downloaded(ListLessonsActivity.class, 3, 3);
        // The fab likes lesson 2. The following sync of category 3 must keep that flag, which
        // favourites confirms by hiding noData.
        Robolectric.buildActivity(LessonActivity.class, new Intent().putExtra("id", 2L)).setup().get().fab.performClick();
        shadowOf(open(ListLessonsActivity.class, 3)).clickMenuItem(R.id.sync);
        waitForDialogToClose();
        assertEquals(View.GONE, open(ListLessonsActivity.class, 0).findViewById(R.id.noData).getVisibility());
    }

    @Test
    public void lessonShowsItsContentAndTheFabTogglesLiked() throws Exception {
        downloaded(ListLessonsActivity.class, 3, 3);
        LessonActivity activity = Robolectric.buildActivity(LessonActivity.class,
                new Intent().putExtra("id", 2L)).setup().get();
        // Lesson content goes into the WebView through loadDataWithBaseURL; the check looks for
        // part of lesson 2's HTML.
        assertTrue(shadowOf(activity.content).getLastLoadDataWithBaseURL().data.contains("ほん<b>です</b>"));

        activity.fab.performClick();
        assertTrue(app().getDaoSession().getLessonDao().load(2L).getLiked());
        // The icon follows liked: filled when liked, outline otherwise.
        assertEquals(R.drawable.ic_action_favorite, shadowOf(activity.fab.getDrawable()).getCreatedFromResId());
        activity.fab.performClick();
        assertFalse(app().getDaoSession().getLessonDao().load(2L).getLiked());
        assertEquals(R.drawable.ic_action_favorite_outline, shadowOf(activity.fab.getDrawable()).getCreatedFromResId());

        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the app's share_app_content string, not the lesson.
        assertEquals(app().getString(R.string.share_app_content), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void kanjiListOpensThePagerWhichWrapsAndStoresThePosition() throws Exception {
        // The controller is built before the category is stored, but setup runs after storeCat, so
        // the screen finds category 12 when it is created.
        ActivityController<ListKanjiLessonsActivity> listController = Robolectric.buildActivity(ListKanjiLessonsActivity.class,
                new Intent().putExtra("cat_id", 12L));
        storeCat(app(), 12, "Kanji");
        final ListView list = listController.setup().get().findViewById(R.id.listLessons);
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("1. Kanji 日 sun", rowTitle(list, 0));

        list.performItemClick(null, 2, 0);
        Intent started = shadowOf(app()).getNextStartedActivity();
        // pause and resume make the list reapply its stored selection, which is the tapped row 2.
        listController.pause().resume();
        assertEquals(2, list.getSelectedItemPosition());

        // The pager opens at the index carried by the started intent.
        KanjiActivity kanji = Robolectric.buildActivity(KanjiActivity.class, started).setup().get();
        ViewPager pager = kanji.findViewById(R.id.container);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("4. Kanji 水 water", pager.getAdapter().getPageTitle(3).toString());
        // The fab advances one page. From the last page (index 3 of 4) it wraps to 0, and the
        // stored position follows, as the list shows on resume.
        kanji.fab.performClick();
        assertEquals(3, pager.getCurrentItem());
        kanji.fab.performClick();
        assertEquals(0, pager.getCurrentItem());

        listController.pause().resume();
        assertEquals(0, list.getSelectedItemPosition());
    }

    @Test
    public void kanjiHalvesStaySlicedAfterASyncAndASmallCategoryShowsWhole() throws Exception {
        // Page 1 with only four lessons shows the whole category, and the pager opened from it
        // holds all four.
        storeCat(app(), 12, "Kanji");
        ListKanjiLessonsActivity firstHalf = Robolectric.buildActivity(ListKanjiLessonsActivity.class,
                new Intent().putExtra("cat_id", 12L).putExtra("page", 1)).setup().get();
        waitForDialogToClose();
        ListView list = firstHalf.findViewById(R.id.listLessons);
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(null, 3, 0);
        KanjiActivity kanji = Robolectric.buildActivity(KanjiActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        assertEquals(4, ((ViewPager) kanji.findViewById(R.id.container)).getAdapter().getCount());

        LessonDao lessonDao = app().getDaoSession().getLessonDao();
        // Ids 1000 to 1300 add 301 lessons, making 305 in category 12. Page 2 starts at the 301st
        // lesson, so it shows 305 − 300 = 5 rows. The sync must not undo that slicing or drop the
        // extra rows.
        for (long id = 1000; id <= 1300; id++) {
            lessonDao.insert(new Lesson(id, 12L, "", "", "Extra " + id, "", 1, null, false));
        }
        // Clears greenDAO's identity cache so later loads read the newly inserted rows.
        app().getDaoSession().clear();
        ListKanjiLessonsActivity secondHalf = Robolectric.buildActivity(ListKanjiLessonsActivity.class,
                new Intent().putExtra("cat_id", 12L).putExtra("page", 2)).setup().get();
        shadowOf(secondHalf).clickMenuItem(R.id.sync);
        waitForDialogToClose();
        ListView second = secondHalf.findViewById(R.id.listLessons);
        assertEquals(5, second.getAdapter().getCount());
        assertTrue(rowTitle(second, 0).startsWith("301. "));
    }

    @Test
    public void kanjiPageShowsTitleContentAndThumbnailWhenItHasOne() throws Exception {
        downloaded(ListKanjiLessonsActivity.class, 12, 4);
        // Opened with only cat_id. The pager moves to the last page and the looper idles so its
        // fragments get views; pages are keyed by kanji text, so the checks do not depend on
        // fragment order.
        KanjiActivity kanji = Robolectric.buildActivity(KanjiActivity.class, new Intent().putExtra("cat_id", 12L)).setup().get();
        ((ViewPager) kanji.findViewById(R.id.container)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, View> pages = new HashMap<>();
        for (Fragment fragment : kanji.getSupportFragmentManager().getFragments()) {
            View page = fragment.getView();
            pages.put(((TextView) page.findViewById(R.id.kanji)).getText().toString(), page);
        }
        View sun = pages.get("Kanji 日 sun");
        assertTrue(((TextView) sun.findViewById(R.id.lesson)).getText().length() > 0);
        // The sun kanji has a thumbnail and shows drawImage; water has none and hides it.
        assertEquals(View.VISIBLE, sun.findViewById(R.id.drawImage).getVisibility());
        assertEquals(View.GONE, pages.get("Kanji 水 water").findViewById(R.id.drawImage).getVisibility());
    }
}

/*
 * Robolectric tests of the main screen opened through the launcher intent. They cover its buttons,
 * how category buttons react when a category is missing, the market links, the back-press rating
 * prompt and the ad callbacks. launch is shared with other test classes. A non-zero
 * server.failWith makes the local server answer with that error status, so syncs store nothing.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    /** MainActivity as Android opens it: through the package's launcher intent. */
    static MainActivity launch(App app) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms the manifest makes MainActivity the launcher entry before building it.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void startsFromLauncherWithLessonAndTestButtons() throws Exception {
        MainActivity activity = launch(app());
        int[] buttons = {R.id.nguphapn5, R.id.tuvungn5, R.id.kanjiN5, R.id.favorite, R.id.testNguphapn5,
                R.id.testTuvungn5, R.id.testKanjiN5, R.id.testReadingN5, R.id.testListeningN5, R.id.fab};
        for (int id : buttons) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    private String nextStarted() {
        return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void buttonsOfCategoriesNotStoredToastOrSync() throws Exception {
        // With every request failing, the startup sync stores no categories, so lesson buttons
        // have nothing to open.
        server.failWith = 500;
        MainActivity activity = launch(app());
        SyncTest.waitForDialogToClose();
        activity.findViewById(R.id.nguphapn5).performClick();
        // A tap on a category that is not stored shows a toast and starts nothing. Favourites
        // needs no download and opens at once.
        assertEquals(app().getString(R.string.connect_internet_to_load_lessons), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        activity.findViewById(R.id.favorite).performClick();
        assertEquals(ListLessonsActivity.class.getName(), nextStarted());

        server.failWith = 0;
        // Once the server answers again, the first reading-tests tap only syncs; the second tap
        // finds the category and opens ListTestsActivity.
        activity.findViewById(R.id.testReadingN5).performClick();
        SyncTest.waitForDialogToClose();
        assertNull(shadowOf(app()).getNextStartedActivity());
        activity.findViewById(R.id.testReadingN5).performClick();
        assertEquals(ListTestsActivity.class.getName(), nextStarted());

        // With category 14 deleted and no network, the listening-tests tap shows the
        // connect_internet_to_load_test toast and does not sync.
        app().getDaoSession().getCatDao().deleteByKey(14L);
        offline();
        activity.findViewById(R.id.testListeningN5).performClick();
        assertEquals(app().getString(R.string.connect_internet_to_load_test), ShadowToast.getTextOfLatestToast());
    }

    private Uri nextMarketLink() {
        return shadowOf(app()).getNextStartedActivity().getData();
    }

    @Test
    public void rateProAndN4LinksOpenTheMarket() throws Exception {
        MainActivity activity = launch(app());
        activity.findViewById(R.id.fab).performClick();
        // The fab rates this app, so the store link carries the app's own package name.
        assertEquals(Uri.parse("market://details?id=" + app().getPackageName()), nextMarketLink());

        shadowOf(activity).clickMenuItem(R.id.pro);
        assertEquals("com.example.grammar.vocabulary.japaness.jlpt.n5pro", nextMarketLink().getQueryParameter("id"));

        ArrayList<View> n4 = new ArrayList<>();
        // The N4 entry is located by its text, not by an id.
        activity.getWindow().getDecorView().findViewsWithText(n4, "JLPT N4", View.FIND_VIEWS_WITH_TEXT);
        n4.get(0).performClick();
        assertEquals("com.example.grammar.vocabulary.japaness.jlpt.n4", nextMarketLink().getQueryParameter("id"));
    }

    @Test
    public void firstBackPressAsksForARatingAndTheNextCloses() throws Exception {
        MainActivity activity = launch(app());
        // The first back press shows the rating dialog and keeps the activity open; the second
        // finishes it.
        activity.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsAnswerNoFillAndTheInterstitialCallbacksDelayTheNextPopup() throws Exception {
        MainActivity activity = launch(app());
        ViewGroup content = activity.findViewById(android.R.id.content);
        int children = content.getChildCount();
        App._loadBanner(activity, activity.helper);
        App.loadAdmobPopup(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // After both ad loads and an idle, the content view has the same number of children as
        // before.
        assertEquals(children, content.getChildCount());

        // Dismissing the interstitial moves nextShowAd into the future, so isShowPopup turns
        // false. Setting it to one millisecond ago allows the popup again.
        activity.onInterstitialDismissed(null);
        assertFalse(activity.helper.isShowPopup());
        activity.helper.setNextShowAd(System.currentTimeMillis() - 1);
        assertTrue(activity.helper.isShowPopup());
    }
}

/*
 * Checks of the test screens: the per-category test list, MainTestActivity's pages, answer
 * storage, grading, continuing or resetting an attempt, audio pages and the history dialog.
 * Attempts live in TestResult rows, where a negative result marks an unfinished attempt, a
 * percentage marks a finished one, and data holds the answers as JSON. grammarTests() downloads
 * category 3's two tests, 31 and 32 on rows 0 and 1. tapTest() returns the opened test, or null
 * when a dialog asks about an unfinished attempt. page() and choice() find a pager page and an
 * answer button on it.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5;

import static com.welvotor.grammar.vocabulary.japaness.jlpt.n5.SyncTest.open;
import static com.welvotor.grammar.vocabulary.japaness.jlpt.n5.SyncTest.storeCat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.TestResult;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.TestResultDao;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.helper.TrungstormsixHelper;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class TestsTest extends AppTestBase {

    private TestResultDao results() {
        return app().getDaoSession().getTestResultDao();
    }

    /** The grammar test list, downloaded. */
    private ListTestsActivity grammarTests() throws Exception {
        storeCat(app(), 3, "Grammar");
        final ListTestsActivity activity = open(ListTestsActivity.class, 3);
        waitFor(() -> ((ListView) activity.findViewById(R.id.listTests)).getAdapter().getCount() == 2);
        return activity;
    }

    /** Taps a test row and opens the test that it starts, with its pages. */
    private static MainTestActivity tapTest(ListTestsActivity list, int row) throws Exception {
        ((ListView) list.findViewById(R.id.listTests)).performItemClick(null, row, 0);
        // The shadow keeps the last alert dialog even after it closes, so isShowing() tells a
        // dialog raised by this tap from one an earlier tap left closed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            return null;
        }
        return started();
    }

    private static MainTestActivity started() throws Exception {
        // Draining the main looper runs any posted work that starts the screen;
        // getNextStartedActivity then removes the intent it returns, so each call consumes one
        // start.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final MainTestActivity test = Robolectric.buildActivity(MainTestActivity.class, intent).setup().get();
        // The pager's adapter is polled because it is set only once the questions have loaded,
        // which can be after setup returns.
        waitFor(() -> ((ViewPager) test.findViewById(R.id.container)).getAdapter() != null);
        return test;
    }

    private static View page(MainTestActivity test, int position) {
        // Each page is a FragmentPagerItem fragment with its position in its arguments; only
        // fragments the ViewPager currently holds are searched, and by default it keeps one page
        // on each side, which covers these two-page tests.
        for (Fragment fragment : test.getSupportFragmentManager().getFragments()) {
            if (FragmentPagerItem.getPosition(fragment.getArguments()) == position) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static RadioButton choice(MainTestActivity test, int position, int question, String text) {
        // The question index is the child index inside the page's questions container, and an
        // answer is matched by its displayed text, so an HTML answer is found by its visible text.
        ViewGroup row = (ViewGroup) ((ViewGroup) page(test, position).findViewById(R.id.questions)).getChildAt(question);
        RadioGroup answers = row.findViewById(R.id.answes);
        for (int i = 0; i < answers.getChildCount(); i++) {
            RadioButton button = (RadioButton) answers.getChildAt(i);
            if (button.getText().toString().equals(text)) {
                return button;
            }
        }
        throw new AssertionError("no choice " + text);
    }

    @Test
    public void testRowsAreNamedAndMarkUnfinishedAndFinishedAttempts() throws Exception {
        ListTestsActivity list = grammarTests();
        results().insert(new TestResult(null, 31, -1, new Date(), "[]"));
        results().insert(new TestResult(null, 32, 50, new Date(), "[]"));
        ListView lv = list.findViewById(R.id.listTests);
        View first = lv.getAdapter().getView(0, null, lv);
        View second = lv.getAdapter().getView(1, null, lv);
        assertEquals("Grammar - Lesson 1", ((TextView) first.findViewById(R.id.lessonTitle)).getText().toString());
        // Row 0 shows the sand clock and hides history for test 31's unfinished attempt; row 1
        // shows the test icon and history because test 32 has a finished one.
        assertEquals(R.drawable.ic_sand_clock, shadowOf(((ImageView) first.findViewById(R.id.lessonImg)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, first.findViewById(R.id.history).getVisibility());
        assertEquals(R.drawable.ic_test, shadowOf(((ImageView) second.findViewById(R.id.lessonImg)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, second.findViewById(R.id.history).getVisibility());
    }

    @Test
    public void offlineWithoutACachedListShowsNoTest() {
        storeCat(app(), 13, "Reading");
        offline();
        // With the device offline and no saved list for category 13, the screen shows its no-test
        // view.
        assertEquals(View.VISIBLE, open(ListTestsActivity.class, 13).findViewById(R.id.no_test).getVisibility());
    }

    @Test
    public void choicesAreStoredAtOnceAndFinishingScoresAndMarksTheTest() throws Exception {
        MainTestActivity test = tapTest(grammarTests(), 0);
        assertEquals("Grammar - Lesson 1", test.getTitle().toString());
        assertEquals(2, ((ViewPager) test.findViewById(R.id.container)).getAdapter().getCount());

        choice(test, 0, 0, "は").performClick();
        // The first click already writes the single attempt row, unfinished, with the chosen
        // answer in its JSON; the later click on page 1 updates that row instead of adding one.
        List<TestResult> attempts = results().loadAll();
        assertEquals(1, attempts.size());
        assertTrue(attempts.get(0).getResult() < 0);
        assertTrue(attempts.get(0).getData().contains("\"user_answer\":\"は\""));
        choice(test, 1, 0, "ます").performClick();
        assertEquals(1, results().count());

        // One of the three sub-questions is right, one wrong, one unanswered: 33%.
        test.findViewById(R.id.fab).performClick();
        TestResult finished = results().loadAll().get(0);
        assertEquals(33, finished.getResult());
        assertTrue(test.isFinishing());

        // Finishing started the same test again in marked mode, which started() picks up.
        MainTestActivity marked = started();
        assertTrue(marked.isTestFinish());
        int correct = app().getResources().getColor(R.color.correct);
        // In marked mode a right answer takes the correct colour whether picked ("は") or not
        // ("です"), and a wrong pick ("ます") takes the wrong colour.
        assertEquals(correct, choice(marked, 0, 0, "は").getCurrentTextColor());
        assertEquals(app().getResources().getColor(R.color.wrong), choice(marked, 1, 0, "ます").getCurrentTextColor());
        assertEquals(correct, choice(marked, 1, 0, "です").getCurrentTextColor());
        assertEquals(View.VISIBLE, page(marked, 0).findViewById(R.id.expTitle).getVisibility());
        assertEquals(View.GONE, marked.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void aRowWithBadAnswersIsSkippedAndAnHtmlChoiceIsRestoredAndGraded() throws Exception {
        // A stored attempt for test 99 with one part of two sub-questions: the first has answers
        // that are not a JSON array, the second has HTML answers.
        results().insert(new TestResult(null, 99, -1, new Date(), "[{\"id\":1,\"text\":\"\",\"audio\":\"\",\"image\":\"\",\"questions\":["
                + "{\"question\":\"\",\"answers\":\"bad\",\"correct\":\"x\",\"explaination\":\"\"},"
                + "{\"question\":\"\",\"answers\":\"[\\\"<b>は</b>\\\",\\\"を\\\"]\",\"correct\":\"<b>は</b>\",\"explaination\":\"\"}]}]"));
        MainTestActivity test = Robolectric.buildActivity(MainTestActivity.class, new Intent().putExtra("test_id", 99L)).setup().get();
        // The bad sub-question gets no row, so question 0 is the HTML one; it still counts in
        // grading, so one right out of two gives 50.
        choice(test, 0, 0, "は").performClick();
        test.findViewById(R.id.fab).performClick();
        assertEquals(50, results().loadAll().get(0).getResult());
        // The test reopens after finishing, and the stored answer "<b>は</b>" must come back
        // checked.
        assertTrue(choice(started(), 0, 0, "は").isChecked());
    }

    @Test
    public void reopeningAnUnfinishedTestContinuesItOrResetsIt() throws Exception {
        ListTestsActivity list = grammarTests();
        // With no attempt stored, the first tap opens the test directly, and the click stores an
        // unfinished attempt.
        choice(tapTest(list, 0), 0, 0, "は").performClick();

        assertNull(tapTest(list, 0));
        // The positive button continues the attempt, so its answer is restored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(choice(started(), 0, 0, "は").isChecked());

        assertNull(tapTest(list, 0));
        // The negative button resets: the attempt row is deleted and a fresh test opens with
        // nothing checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, results().count());
        assertFalse(choice(started(), 0, 0, "は").isChecked());
    }

    @Test
    public void audioIsDownloadedAndPreparedAndTheImageShows() throws Exception {
        storeCat(app(), 14, "Listening");
        Intent intent = new Intent().putExtra("test_id", 141L).putExtra("test_title", "Listening - Lesson 1");
        shadowOf(app()).clearNextStartedActivities();
        final MainTestActivity test = Robolectric.buildActivity(MainTestActivity.class, intent).setup().get();
        waitFor(() -> ((ViewPager) test.findViewById(R.id.container)).getAdapter() != null);
        final View page = page(test, 0);
        // Test 141's page 0 carries audio and no image; page 1 carries an image.
        assertEquals(View.VISIBLE, page.findViewById(R.id.mediaplayer).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.image).getVisibility());
        assertEquals(View.VISIBLE, page(test, 1).findViewById(R.id.image).getVisibility());

        final File mp3 = new File(TrungstormsixHelper.getFileDir(test), "17.mp3");
        // ShadowMediaPlayer must have media info registered for a data source before it can
        // prepare it. This registers the path the download writes, 17.mp3 in the app's file dir,
        // with a 300 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(300, 0));
        // Pressing play with the file missing downloads it first: the progress view shows, hides
        // once the file is written, and the label then reads the preparing text.
        page.findViewById(R.id.btnPlay).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        final View progress = page.findViewById(R.id.download_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertTrue(mp3.length() > 0);
        assertEquals(app().getString(R.string.preparing_audio), ((TextView) page.findViewById(R.id.songCurrentDurationLabel)).getText().toString());
        // The tap's up event leaves the audio playing (the button pressed, showing pause).
        page.findViewById(R.id.btnPlay).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(page.findViewById(R.id.btnPlay).isPressed());
    }

    @Test
    public void historyListsFinishedAttemptsNewestFirstOpensOneAndClearsThem() throws Exception {
        ListTestsActivity list = grammarTests();
        results().insert(new TestResult(null, 31, 40, new Date(1000), "[]"));
        // Three attempts at test 31: 40% at time 1000, 80% at 2000, and an unfinished one at 3000;
        // insert returns the row id of the 80% attempt.
        long newest = results().insert(new TestResult(null, 31, 80, new Date(2000), "[]"));
        results().insert(new TestResult(null, 31, -1, new Date(3000), "[]"));

        list._alertListView(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView history = dialog.getListView();
        // History lists only finished attempts, newest first, so it has 2 rows and the top one
        // ends in " (80%)".
        assertEquals(2, history.getAdapter().getCount());
        String row = ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.lessonTitle)).getText().toString();
        assertTrue(row, row.endsWith(" (80%)"));

        shadowOf(dialog).clickOnItem(0);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Picking a history row opens the test in history mode for that attempt's row id.
        assertTrue(intent.getBooleanExtra("history", false));
        assertEquals(newest, intent.getLongExtra("resultId", 0));

        list._alertListView(0);
        // Confirming clears only the finished attempts; the unfinished one with result -1 stays.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<TestResult> left = results().loadAll();
        assertEquals(1, left.size());
        assertEquals(-1, left.get(0).getResult());
    }
}

/*
 * Builds one ViewPager page per question group from a JSON array, and keeps that array as the
 * single store for both the pages (read through getQuestions) and persistence. onCreate picks the
 * source of the array. In history mode it is the attempt named by resultId. Otherwise it is the
 * newest stored attempt of this test whose result is negative, and when neither exists it is a
 * download. setAnswer writes user_answer into the shared array, and for the user's own choices
 * saves it back with result -1 through _save. _finishTest scores the array, saves the percentage
 * and restarts this screen in history mode.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.TestResult;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.TestResultDao;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.fragments.TestFragment;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.helper.TrungstormsixHelper;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One test, a TestFragment page per question group. The questions come from the server, or from
 * the newest unfinished attempt, or, with "history", from a finished attempt shown read-only. Each
 * choice is stored at once as the unfinished attempt (result -1); the FAB scores it in percent.
 */
public class MainTestActivity extends BaseActivity {
    public TrungstormsixHelper helper;
    TestResultDao testResultDao;
    /**
     * The row that answers are saved into. It stays null until a stored attempt loads or a
     * download succeeds, and both paths set it before _createPages runs.
     */
    TestResult testResult;
    /**
     * Parsed question groups; each element holds a "questions" array whose items carry "correct"
     * and "user_answer". It is null until _createPages parses data, so getQuestions returns null
     * before then.
     */
    JSONArray questions;
    /**
     * True in history mode. It hides the FAB and makes setAnswer ignore the user's own choices.
     */
    boolean isFinish;
    long test_id;
    FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kanji);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        helper = new TrungstormsixHelper(this);
        testResultDao = ((App) getApplication()).getDaoSession().getTestResultDao();

        Intent intent = getIntent();
        // A missing extra gives test id 0.
        test_id = intent.getLongExtra("test_id", 0);
        setTitle(intent.getStringExtra("test_title"));
        isFinish = intent.getBooleanExtra("history", false);

        fab = findViewById(R.id.fab);
        fab.setImageDrawable(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_check).color(Color.WHITE).sizeDp(24));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _finishTest();
            }
        });

        if (isFinish) {
            // A resultId with no matching row leaves testResult null, so even history mode falls
            // through to a download.
            testResult = testResultDao.load(intent.getLongExtra("resultId", 0));
        } else {
            // Finds unfinished attempts of this test. These are rows with a result below 0, which
            // _save(-1) writes. They are sorted newest updated_at first and capped at one.
            List<TestResult> list = testResultDao.queryBuilder().where(TestResultDao.Properties.TestId.eq(test_id)).where(TestResultDao.Properties.Result.lt(0)).orderDesc(TestResultDao.Properties.Updated_at).limit(1).list();
            testResult = list.size() > 0 ? list.get(0) : null;
        }

        if (testResult != null) {
            // Resumes from the stored JSON snapshot, so earlier answers reappear on the pages.
            _createPages(testResult.getData());
        } else {
            _downloadTest();
        }
    }

    private void _downloadTest() {
        // When offline only a toast is shown, no pages are built and questions stays null.
        if (!helper.isInternetConnected()) {
            helper.toast(R.string.connect_internet_to_load_test);
            return;
        }
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.downloading_test));
        progress.setIndeterminate(true);
        progress.show();
        Ion.with(this)
                .load(AppConfig.SERVER_LINK + "/tests/" + test_id)
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        // Only a non-null response with HTTP 200 builds pages. Any other outcome,
                        // including an exception with a null result, just dismisses the dialog.
                        if (result != null && result.getHeaders().code() == 200) {
                            // The new attempt has no id and is not stored until the first answer
                            // or finish calls _save.
                            testResult = new TestResult();
                            testResult.setTestId(test_id);
                            _createPages(result.getResult());
                        }
                        progress.dismiss();
                    }
                });
    }

    private void _createPages(String data) {
        try {
            // On a parse failure the exception message is toasted and questions keeps its previous
            // value (null on first load), so no pages appear.
            questions = new JSONArray(data);
        } catch (JSONException e) {
            helper.toast(e.getMessage());
            return;
        }
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(this);
        for (int i = 0; i < questions.length(); i++) {
            // Tab titles are 1-based: group 0 is titled "1".
            creator.add(String.valueOf(i + 1), TestFragment.class);
        }
        ViewPager mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(new FragmentPagerItemAdapter(getSupportFragmentManager(), creator.create()));
        SmartTabLayout viewPagerTab = findViewById(R.id.viewpagertab);
        viewPagerTab.setViewPager(mViewPager);
        // The FAB appears only once pages exist, and only for an open attempt.
        fab.setVisibility(isFinish ? View.GONE : View.VISIBLE);
    }

    public JSONObject getQuestions(int position) {
        // optJSONObject returns null for an out-of-range position instead of throwing.
        return questions == null ? null : questions.optJSONObject(position);
    }

    /**
     * Records the answer of sub-question i on page position; flag true is the user's own choice,
     * which is stored at once, unless the attempt is finished and so read-only.
     */
    public void setAnswer(int position, int i, String answer, boolean flag) {
        // With flag false the value is written even in history mode, but it is never saved.
        if (flag && isFinish) {
            return;
        }
        try {
            // A null answer is stored as an empty string, which is what _score compares against
            // when nothing was chosen.
            questions.getJSONObject(position).getJSONArray("questions").getJSONObject(i).put("user_answer", answer == null ? "" : answer);
        } catch (JSONException e) {
            // A missing group or sub-question index leaves nothing written and nothing saved.
            e.printStackTrace();
            return;
        }
        if (flag) {
            // -1 marks the attempt unfinished, which is what onCreate's lt(0) query looks for when
            // resuming.
            _save(-1);
        }
    }

    public boolean isTestFinish() {
        return isFinish;
    }

    private void _save(int result) {
        // Each call overwrites the same row. Data is the full JSON snapshot with answers, and
        // updated_at is the key the resume query orders by.
        testResult.setResult(result);
        testResult.setUpdated_at(new Date());
        testResult.setData(questions.toString());
        testResultDao.insertOrReplace(testResult);
    }

    /**
     * The percentage of sub-questions whose answer is the correct choice.
     */
    private int _score() throws JSONException {
        // Counts every sub-question across all groups. For example, groups of 3 and 2 items with 4
        // correct give 4*100/5 = 80, while 2 of 3 gives 66 because integer division truncates.
        int total = 0, correct = 0;
        for (int i = 0; i < questions.length(); i++) {
            JSONArray items = questions.getJSONObject(i).getJSONArray("questions");
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j);
                total++;
                // Both sides are trimmed. A missing user_answer compares as "", and a missing
                // "correct" throws, which aborts _finishTest.
                if (item.optString("user_answer").trim().equals(item.getString("correct").trim())) {
                    correct++;
                }
            }
        }
        // A test with no sub-questions scores 0 rather than dividing by zero.
        return total == 0 ? 0 : correct * 100 / total;
    }

    /**
     * Stores the score and reopens the attempt as history, where the pages show the marking.
     */
    private void _finishTest() {
        // With no pages loaded the FAB does nothing.
        if (questions == null) {
            return;
        }
        try {
            // Scoring runs before the save, so a JSONException during scoring stores nothing.
            _save(_score());
        } catch (JSONException e) {
            helper.toast(e.getMessage());
            return;
        }
        helper.toast(testResult.getResult() + "%");
        // The same intent is reused so test_id and test_title carry over. finish followed by
        // startActivity yields a fresh instance that loads resultId in history mode.
        Intent intent = getIntent();
        intent.putExtra("history", true);
        intent.putExtra("resultId", testResult.getId());
        finish();
        startActivity(intent);
    }
}

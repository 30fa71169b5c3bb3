/*
 * Lists the tests of one category and starts a chosen test in MainTestActivity. The test list
 * comes from a cached file "tests_<cat_id>.jar" read through the helper, or, when that is empty,
 * from the server, whose body is cached once it yields at least one test. tests and test_ids are
 * parallel lists filled together by _createTests, so a row position indexes both. Before starting,
 * _alert looks for the newest stored result below 0 for that test and, if one exists, asks whether
 * to continue it or delete it. Other methods read finished results, those above -1, for a history
 * dialog and for yes/no checks.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.adapter.TestListViewAdapter;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.adapter.TestResultListViewAdapter;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.Cat;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.DaoSession;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.TestResult;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.TestResultDao;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.helper.TrungstormsixHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTestsActivity extends BaseActivity {

    private TextView noTest;
    ListView lv;
    private TrungstormsixHelper helper;

    private TestListViewAdapter adapter = null;

    /**
     * Display titles, shown by the adapter; index i matches test_ids at index i.
     */
    private List<String> tests;
    /**
     * Server ids of the tests, in the same order as tests.
     */
    private List<Long> test_ids;

    Cat cat;
    /**
     * Defaults to 3 when the intent has no "cat_id"; 0 skips the category lookup and never
     * downloads.
     */
    Long cat_id;
    DaoSession daoSession;
    TestResultDao testResultDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_tests);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        cat_id = getIntent().getLongExtra("cat_id", 3);
        if (cat_id != 0) {
            cat = ((App) getApplication()).getDaoSession().getCatDao().loadByRowId(cat_id);
            if (cat != null) {
                // The title is set only when the category exists; otherwise the layout's default
                // title stays.
                setTitle(getResources().getString(R.string.test) + cat.getTitle());
            }
        }

        daoSession = ((App) getApplication()).getDaoSession();
        testResultDao = daoSession.getTestResultDao();

        helper = new TrungstormsixHelper(this);
        lv = findViewById(R.id.listTests);
        noTest = findViewById(R.id.no_test);
        noTest.setVisibility(View.GONE);

        // Both lists are created before the adapter so the adapter and _createTests share them.
        tests = new ArrayList<String>();
        test_ids = new ArrayList<Long>();

        adapter = new TestListViewAdapter(this, tests);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int pos, long id) {

                // Uses its own key, e.g. "testScrollPos3", separate from the lesson list's scroll
                // keys.
                helper.setIntPref("testScrollPos" + cat_id, pos);

                // The id is passed as text and compared against the TestId column in _alert's
                // query.
                _alert(test_ids.get(pos) + "", pos);
            }
        });

        _getTests();

        if (helper.isShowAd()) {
            App._loadBanner(ListTestsActivity.this, helper);
        }
    }

    /**
     * Sends both the test id and its display title, taken from the two parallel lists at the same
     * position.
     */
    private void _startTest(final int pos) {
        Intent intent = new Intent(ListTestsActivity.this, MainTestActivity.class);
        intent.putExtra("test_id", test_ids.get(pos));
        intent.putExtra("test_title", tests.get(pos));
        startActivity(intent);

        // add push animation
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void _alert(String test_id, final int pos) {
        // Returns at most one row, the most recently updated result below 0 for this test, which
        // the code treats as an ongoing test.
        List<TestResult> list = testResultDao.queryBuilder().where(TestResultDao.Properties.TestId.eq(test_id)).where(TestResultDao.Properties.Result.lt(0)).orderDesc(TestResultDao.Properties.Updated_at).limit(1).list();
        if (list.size() > 0) { // if there is an ongoing test

            final TestResult result = list.get(0);

            new AlertDialog.Builder(ListTestsActivity.this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.ongoing_test)
                    .setMessage(R.string.ongoing_test_text)
                    .setPositiveButton(R.string.ongoing_test_continue, new DialogInterface.OnClickListener() {
                        // Continue keeps the stored ongoing result and starts the test.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            _startTest(pos);
                        }
                    })
                    .setNegativeButton(R.string.ongoing_test_reset, new DialogInterface.OnClickListener() {
                        // Reset deletes only that newest ongoing row before starting the test.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            testResultDao.delete(result);
                            _startTest(pos);
                        }
                    })
                    .show();

        } else {
            _startTest(pos);
        }
    }

    /**
     * Appends to the existing lists without clearing them first; _getTests calls it once per
     * creation.
     */
    private void _createTests(String s) {
        try {
            JSONArray jresults = new JSONArray(s);
            int size = jresults.length();

            // An empty array shows the no-test text and returns before the adapter refresh and
            // scroll restore below.
            if (size <= 0) {
                _noTest();
                return;
            }

            noTest.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);

            for (int i = 0; i < size; i++) {
                JSONObject c = jresults.getJSONObject(i);
                // Titles come from the category title and the position, not from the server: the
                // third entry reads "<category> - <lesson> 3". Only "id" is read from each object.
                tests.add(cat.getTitle() + " - " + getResources().getString(R.string.lesson) + " " + (i + 1));
                test_ids.add(c.getLong("id"));
            }
        } catch (JSONException e) {
            // Entries appended before the bad one are dropped, so only the no-test text shows.
            e.printStackTrace();
            Log.e("json", e.getMessage());
            tests.clear();
            test_ids.clear();
            _noTest();
        }
        // Runs after a full parse and after a JSON error, so the list redraws empty in the error
        // case.
        adapter.notifyDataSetChanged();
        // Restores the position saved by the click listener for this category.
        lv.setSelection(helper.getIntPref("testScrollPos" + cat_id));
    }

    private void _getTests() {
        // The cache name depends only on the category, so each category has one cached list.
        String file_name = "tests_" + cat_id + ".jar";
        String s = helper.readFromFile(file_name);

        // A cached body is used even when online and is not refreshed here.
        if (s != null && s.length() > 0) {
            _createTests(s);
        } else {
            // Downloading needs a nonzero category and a connection; otherwise only the no-test
            // text shows.
            if (cat_id != 0 && helper.isInternetConnected()) {
                final ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getResources().getString(R.string.downloading_test));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.show();

                Ion.with(ListTestsActivity.this)
                        .load(AppConfig.SERVER_LINK + "/tests/cat/" + cat_id)
                        .asString()
                        .withResponse()
                        .setCallback(new FutureCallback<Response<String>>() {
                            @Override
                            public void onCompleted(Exception e, Response<String> result) {
                                if (result != null && result.getHeaders().code() == 200) {
                                    String s = result.getResult();
                                    // Only a body that gave tests is cached, so a bad one is
                                    // downloaded again next time.
                                    _createTests(s);
                                    // test_ids is filled only when the body parsed into at least
                                    // one test.
                                    if (test_ids.size() > 0) {
                                        helper.writeToFile(s, "tests_" + cat_id + ".jar");
                                    }
                                } else {
                                    _noTest();
                                }
                                // On failure nothing is cached and the no-test text is shown;
                                // the spinner is still dismissed.
                                progress.dismiss();
                            }
                        });
            } else {
                _noTest();
            }
        }
    }

    /**
     * Only shows the message; it does not hide the list or clear the lists.
     */
    private void _noTest() {
        noTest.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_test, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.share:
                helper.share(getString(R.string.share_app_title), getString(R.string.share_app_content));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a dialog of finished results (Result above -1) for the test at pos, newest first;
     * choosing one opens MainTestActivity in history mode with that result's id.
     */
    public void _alertListView(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ListTestsActivity.this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.history_test_title);

        final List<TestResult> histories = testResultDao.queryBuilder().where(TestResultDao.Properties.TestId.eq(test_ids.get(pos))).where(TestResultDao.Properties.Result.gt(-1)).orderDesc(TestResultDao.Properties.Updated_at).list();

        TestResultListViewAdapter adapter = new TestResultListViewAdapter(ListTestsActivity.this, histories);

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.setPositiveButton("Clear All", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // Bulk-deletes this test's finished results in the database; the histories list
                // already built for the dialog is not changed.
                testResultDao.queryBuilder()
                        .where(TestResultDao.Properties.TestId.eq(test_ids.get(pos)))
                        .where(TestResultDao.Properties.Result.gt(-1))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
                // Refreshes the activity's test list adapter, not the dialog's local adapter of
                // the same name.
                ListTestsActivity.this.adapter.notifyDataSetChanged();
                helper.toast("Your results has been deleted!");
            }
        });
        builder.setAdapter(adapter,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        TestResult result = histories.get(item);

                        Intent intent = new Intent(ListTestsActivity.this, MainTestActivity.class);
                        intent.putExtra("test_id", test_ids.get(pos));
                        intent.putExtra("test_title", tests.get(pos));
                        intent.putExtra("history", true);
                        intent.putExtra("resultId", result.getId());
                        startActivity(intent);

                        // add push animation
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                });
        builder.show();
    }

    public boolean _checkTest(int pos) {
        // True when the test has at least one finished result, counted with the same filter as the
        // history dialog.
        long total = testResultDao.queryBuilder().where(TestResultDao.Properties.TestId.eq(test_ids.get(pos))).where(TestResultDao.Properties.Result.gt(-1)).count();
        return total > 0;
    }

    public boolean _checkInProgress(int pos) {
        // Same query as _alert, so it is true exactly when _alert would ask to continue or reset.
        long total = testResultDao.queryBuilder().where(TestResultDao.Properties.TestId.eq(test_ids.get(pos))).where(TestResultDao.Properties.Result.lt(0)).orderDesc(TestResultDao.Properties.Updated_at).limit(1).list().size();
        return total > 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows on return, for example after a test, so any per-row state the adapter
        // reads is refreshed.
        adapter.notifyDataSetChanged();

    }
}

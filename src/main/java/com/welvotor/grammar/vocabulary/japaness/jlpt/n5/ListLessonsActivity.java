/*
 * Shows the lessons of one category, or the liked lessons when the "cat_id" extra is 0, read from
 * the app's local DAO session. Tapping a row saves the scroll position for that category and opens
 * LessonActivity with the lesson id. syncLessons fetches the category's lesson list from the
 * server as JSON, inserts or updates each lesson, then refills the shared lessons list in place so
 * the adapter redraws. Unless forced from the menu, a sync runs only after a per-category deadline
 * kept in preferences, which a successful reply pushes two days ahead.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.adapter.LessonListViewAdapter;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.Cat;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.CatDao;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.DaoSession;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.Lesson;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.LessonDao;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.helper.TrungstormsixHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListLessonsActivity extends BaseActivity {

    private TrungstormsixHelper helper;
    private TextView noData;

    private LessonListViewAdapter adapter = null;

    /**
     * The same list object is given to the adapter, read by the click listener and refilled by
     * syncLessons, so it must be changed in place rather than replaced.
     */
    private List<Lesson> lessons;

    Cat cat;
    /**
     * 0 means the favorites list, 3 gives the grammar title, and any other id gives the vocabulary
     * title.
     */
    Long cat_id;

    CatDao catDao;
    DaoSession daoSession;
    LessonDao lessonDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_lessons);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        helper = new TrungstormsixHelper(this);

        // Defaults to category 1 when the starting intent carries no "cat_id".
        cat_id = getIntent().getLongExtra("cat_id", 1);
        daoSession = ((App) getApplication()).getDaoSession();

        catDao = daoSession.getCatDao();
        lessonDao = daoSession.getLessonDao();

        ListView lv = findViewById(R.id.listLessons);
        noData = findViewById(R.id.noData);

        if (cat_id != 0) {
            cat = catDao.loadByRowId(cat_id);

            // An id with no matching category shows the no-data text and returns before the
            // adapter, the sync and the ad banner are set up.
            if (cat == null) {
                noData.setVisibility(View.VISIBLE);
                return;
            }

            if (cat_id == 3) {
                setTitle("JLPT N5 - Grammar");
            } else {
                setTitle("JLPT N5 - Vocabulary");
            }

            lessons = cat.getLessons();
        } else {

            setTitle(R.string.favorite_lesson);
            // Favorites are read once here, so lessons liked or unliked elsewhere show only when
            // the activity is created again.
            lessons = lessonDao.queryBuilder().where(LessonDao.Properties.Liked.eq(true)).build().list();
        }

        noData.setVisibility(View.GONE);

        // The list is shown when lessons exist locally, or when the device is online so an empty
        // category can be filled by the sync below, but never for an empty favorites list. For
        // example, category 2 with no stored lessons while online gets an empty adapter and a
        // sync, while favorites with none get the no-favorite text.
        if (((lessons != null && lessons.size() > 0) || helper.isInternetConnected())
                && !(lessons.size() == 0 && cat_id == 0)) {
            adapter = new LessonListViewAdapter(this, lessons);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // The key includes the category, e.g. "scrollPos2", so each category remembers
                    // its own position for the setSelection call below.
                    helper.setIntPref("scrollPos" + cat_id, position);

                    // start new Activity
                    Intent intent = new Intent(ListLessonsActivity.this, LessonActivity.class);
                    // The position indexes the same list the adapter shows, so it stays valid
                    // after a sync refills it.
                    intent.putExtra("id", lessons.get(position).getId());
                    startActivity(intent);

                    // add push animation
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            });

            lv.setSelection(helper.getIntPref("scrollPos" + cat_id));

            // Not forced, so the network is used only once the stored deadline has passed.
            syncLessons(false);
        } else {
            noData.setVisibility(View.VISIBLE);

            if (cat_id == 0)
                noData.setText(R.string.no_favorite_lesson);
        }

        // The banner is loaded whichever branch ran above, but not after the early return for an
        // unknown category.
        if (helper.isShowAd()) {
            App._loadBanner(ListLessonsActivity.this, helper);
        }

    }

    /**
     * Downloads this category's lessons and inserts or updates them locally. Does nothing when
     * offline; forceSync true skips the deadline check.
     */
    private void syncLessons(final boolean forceSync) {

        if (!helper.isInternetConnected()) {
            return;
        }

        // The preference "syncLessons" plus the category id holds a time in milliseconds, and
        // forceSync ignores it.
        if (System.currentTimeMillis() > helper.getLongPref("syncLessons" + cat_id) || forceSync) {

            // Two rows are enough to tell whether any category is stored yet; none gives the
            // "downloading" message, otherwise "updating".
            List<Cat> cats = catDao.queryBuilder().limit(2).build().list();
            final ProgressDialog progress = new ProgressDialog(this);
            if (cats.size() == 0) {
                progress.setMessage(getString(R.string.downloading_lesson));
            } else {
                progress.setMessage(getString(R.string.updating_lesson));
            }
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.show();

            // The request is asynchronous; the callback below does all parsing and storing, and
            // dismisses the spinner whatever the outcome.
            Ion.with(ListLessonsActivity.this)
                    .load(AppConfig.SERVER_LINK + "/lessons/list/" + cat_id + "?lang=en")
                    .asString()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<String>>() {

                        @Override
                        public void onCompleted(Exception e, Response<String> result) {

                            // A failed request or any status other than 200 skips storing and
                            // leaves the deadline unchanged, so the next visit tries again.
                            if (result != null && result.getHeaders().code() == 200) {

                                // 24 * 60 * 60 * 1000 * 2 = 172,800,000 ms, two days, which still
                                // fits in int arithmetic before being added to the long time.
                                helper.setLongPref("syncLessons" + cat_id, System.currentTimeMillis() + (24 * 60 * 60 * 1000 * 2));

                                String s = result.getResult();
                                try {

                                    // A JSONException at any element stops the loop; lessons saved
                                    // before it stay stored and the deadline has already moved
                                    // forward.
                                    JSONArray jresults = new JSONArray(s);
                                    int length = jresults.length();
                                    JSONObject jsonObject;

                                    for (int i = 0; i < length; i++) {
                                        jsonObject = jresults.getJSONObject(i);

                                        Lesson les = new Lesson();
                                        les.setId(jsonObject.getLong("id"));
                                        les.setCat_id(jsonObject.getLong("cat_id"));
                                        les.setThumbnail(jsonObject.getString("thumbnail"));
                                        les.setIntro(jsonObject.getString("intro"));
                                        // Only the title is turned from HTML into plain text;
                                        // intro and content are stored as received.
                                        les.setTitle(Html.fromHtml(jsonObject.getString("title")).toString());
                                        les.setContent(jsonObject.getString("content"));
                                        les.setPublished(jsonObject.getInt("published"));

                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// HH is 24h, hh 12h mode
                                        try {
                                            // When the date does not match the pattern, updated_at
                                            // stays unset and the lesson is still saved.
                                            les.setUpdated_at(format.parse(jsonObject.getString("updated_at")));
                                        } catch (ParseException e1) {
                                            e1.printStackTrace();
                                        }

                                        // The server id is the key, so syncing again updates rows
                                        // instead of duplicating them; the stored "liked" stays.
                                        Lesson stored = lessonDao.loadByRowId(les.getId());
                                        if (stored == null)
                                            lessonDao.insert(les);
                                        else {
                                            les.setLiked(stored.getLiked());
                                            lessonDao.update(les);
                                        }
                                    }

                                    // Without an adapter (onCreate stopped early) the lessons
                                    // are only stored and show on the next visit.
                                    if (length > 0 && adapter != null) {
                                        // Clearing the session cache makes the query below return
                                        // the rows as just written rather than cached entities.
                                        daoSession.clear();
                                        lessons.clear();
                                        // Rows are selected by Cat_id equal to the current cat_id.
                                        lessons.addAll(lessonDao.queryBuilder().where(LessonDao.Properties.Cat_id.eq(cat_id)).list());
                                        if (lessons != null && lessons.size() > 0) {
                                            noData.setVisibility(View.GONE);
                                        } else {
                                            noData.setVisibility(View.VISIBLE);
                                        }
                                        // The adapter holds this same list, so notifying it is
                                        // enough to redraw.
                                        adapter.notifyDataSetChanged();
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    // The parse error message is also shown to the user as a
                                    // toast.
                                    helper.toast(e1.getMessage());
                                }
                            }

                            progress.dismiss();
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {

        // go back
        super.onBackPressed();

        // add nice push right animation
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * The search box uses this activity's searchable configuration and shows a submit button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_screen, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.pro:
                // Passes a fixed package name to the helper's gotoApp.
                helper.gotoApp("com.trungstormsix.grammar.vocabulary.japaness.jlpt.n5pro");
                return true;
            case R.id.sync:
                // A menu sync ignores the two-day deadline but still needs a network connection.
                syncLessons(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

/*
 * Lists the kanji lessons of one category, split into pages of 300, and refreshes them from the
 * server at most every two days or on demand. onCreate loads the category's lessons from the local
 * DAO, cuts out the requested page and binds it to the list. A tap stores the tapped row index and
 * opens KanjiActivity with that index, the category id and the page, and onResume scrolls back to
 * the stored index. syncLessons downloads the category's lessons as JSON, upserts them by id, then
 * reloads and re-cuts the bound list in place. Both the scroll key and the next-sync key are built
 * from the category id, and the scroll key, which also includes the page, is shared with
 * KanjiActivity.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.adapter.KanjiListViewAdapter;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.Cat;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.CatDao;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.DaoSession;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.Lesson;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.LessonDao;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.helper.TrungstormsixHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListKanjiLessonsActivity extends BaseActivity {
    ListView lv;
    private List<Lesson> lessons;
    private KanjiListViewAdapter adapter = null;
    /**
     * 0 when the intent has no page, which leaves the list uncut; 1 and 2 select the first 300
     * lessons or the rest.
     */
    int page;

    Cat cat = null;
    CatDao catDao;
    DaoSession daoSession;
    LessonDao lessonDao;
    private TrungstormsixHelper helper;
    private TextView noData;
    Long cat_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_lessons);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // get helper instance
        helper = new TrungstormsixHelper(this);

        Intent intent = getIntent();
        cat_id = intent.getLongExtra("cat_id", 1);

        page = intent.getIntExtra("page", 0);

        // setup database
        App app = (App) getApplication();
        daoSession = app.getDaoSession();
        catDao = daoSession.getCatDao();
        lessonDao = daoSession.getLessonDao();

        lv = findViewById(R.id.listLessons);
        noData = findViewById(R.id.noData);

        // An id of 0 only sets the favorites title at the end and binds no adapter.
        if (cat_id != 0) {
            cat = catDao.loadByRowId(cat_id);
            if (cat == null) {
                // data not found
                noData.setVisibility(View.VISIBLE);
                return;
            }

            setTitle("JLPT N5 - Kanji");
            lessons = cat.getLessons();

            // Same cut as KanjiActivity, so row indexes here match its pager indexes. With 450
            // lessons, page 1 shows lessons 1 to 300, and page 2 shows the rest, numbered from
            // 301.
            int startCount = 1;
            if (page == 1 && lessons.size() >= 300) {
                lessons = lessons.subList(0, 300);
            } else if (page == 2 && lessons.size() > 300) {
                lessons = lessons.subList(300, lessons.size());
                startCount = 301;
            }

            noData.setVisibility(View.GONE);
            // The adapter is bound when lessons are stored or the device is online, so an empty
            // category can still be filled by the sync. Offline with nothing stored, the empty
            // message shows instead.
            if ((lessons != null && lessons.size() > 0 || helper.isInternetConnected())
                    && (lessons.size() != 0 || cat_id != 0)) {
                adapter = new KanjiListViewAdapter(ListKanjiLessonsActivity.this, lessons, startCount);
                lv.setAdapter(adapter);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The index saved here is within the page and uses the key KanjiActivity
                        // updates on each swipe, so onResume after returning scrolls to the last
                        // lesson viewed.
                        helper.setIntPref("scrollKanjiPos_" + page + "_" + cat_id, position);
                        Intent _intent = new Intent(ListKanjiLessonsActivity.this, KanjiActivity.class);
                        _intent.putExtra("position", position);
                        _intent.putExtra("cat_id", cat_id);
                        _intent.putExtra("page", page);
                        // Passes the toolbar title, which KanjiActivity shows until its own
                        // category lookup replaces it.
                        _intent.putExtra("title", getTitle());
                        startActivity(_intent);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                });

                // Not forced, so it runs only when the stored next-sync time has passed.
                syncLessons(false);
            } else {
                noData.setVisibility(View.VISIBLE);
                if (cat_id == 0) {
                    noData.setText(R.string.no_favorite_lesson);
                }
            }

            if (helper.isShowAd()) {
                App._loadBanner(this, helper);
            }
        } else {
            // my favorite
            setTitle(R.string.favorite_lesson);
        }
    }

    @Override
    protected void onResume() {
        // Also runs after returning from KanjiActivity, so the selected row follows the lesson
        // last viewed there.
        super.onResume();

        // scroll to saved position
        lv.setSelection(helper.getIntPref("scrollKanjiPos_" + page + "_" + cat_id));
    }

    private void syncLessons(boolean forceSync) {
        // Both automatic and menu-forced syncs need a connection; offline calls return with no
        // message.
        if (!helper.isInternetConnected()) {
            return;
        }
        // The preference holds the earliest time of the next automatic sync for this category, and
        // forceSync skips only this time check.
        if (System.currentTimeMillis() > helper.getLongPref("syncLessons" + cat_id) || forceSync) {
            // download and save
            // check cat info
            List<Cat> cats = catDao.queryBuilder().limit(2).build().list();

            final ProgressDialog progress = new ProgressDialog(this);
            // Only whether any category row exists matters here: an empty table gets the
            // downloading message, and any other gets the updating message.
            if (cats.size() == 0) {
                progress.setMessage(getString(R.string.downloading_lesson));
            } else {
                progress.setMessage(getString(R.string.updating_lesson));
            }
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.show();

            Ion.with(this)
                    .load(AppConfig.SERVER_LINK + "/lessons/list/" + cat_id + "?lang=en"
                    )
                    .asString()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<String>>() {
                        @Override
                        public void onCompleted(Exception e, Response<String> response) {
                            // A null response or any status other than 200 skips parsing and
                            // leaves the next-sync time unchanged, so the next call tries again.
                            // The dialog is dismissed in every case.
                            if (response != null && response.getHeaders().code() == 200) {
                                // 86400000 ms is one day, so the next automatic sync is due
                                // 172,800,000 ms later, a product that still fits in an int. The
                                // time is stored before parsing, so a body that fails to parse
                                // also waits two days.
                                helper.setLongPref("syncLessons" + cat_id, System.currentTimeMillis() + 86400000 * 2); //  = 2 days
                                String result = response.getResult();
                                try {
                                    JSONArray jsonlessons = new JSONArray(result);

                                    // A missing or wrongly typed field makes the getter throw
                                    // JSONException, which ends the loop, and lessons saved before
                                    // that item stay saved.
                                    int sizeToSave = jsonlessons.length();
                                    for (int i = 0; i < sizeToSave; i++) {
                                        JSONObject jsonobj = jsonlessons.getJSONObject(i);
                                        Lesson lesson = new Lesson();
                                        lesson.setId(jsonobj.getLong("id"));
                                        lesson.setCat_id(jsonobj.getLong("cat_id"));
                                        lesson.setThumbnail(jsonobj.getString("thumbnail"));
                                        lesson.setIntro(jsonobj.getString("intro"));
                                        // Html.fromHtml turns entities and tags in the title into
                                        // plain text, so "&amp;" becomes "&".
                                        lesson.setTitle(Html.fromHtml(jsonobj.getString("title")).toString());
                                        lesson.setContent(jsonobj.getString("content"));
                                        lesson.setPublished(jsonobj.getInt("published"));
                                        try {
                                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            // A date in another format leaves updated_at unset
                                            // instead of dropping the lesson.
                                            lesson.setUpdated_at(format.parse(jsonobj.getString("updated_at")));
                                        } catch (ParseException e1) {
                                            e1.printStackTrace();
                                        }

                                        // Upsert by server id: the row is inserted the first time
                                        // and overwritten afterwards, keeping the stored "liked".
                                        Lesson stored = lessonDao.loadByRowId(lesson.getId());
                                        if (stored == null) {
                                            lessonDao.insert(lesson);
                                        } else {
                                            lesson.setLiked(stored.getLiked());
                                            lessonDao.update(lesson);
                                        }
                                    }

                                    // Without an adapter (onCreate stopped early) the lessons
                                    // are only stored and show on the next visit.
                                    if (sizeToSave > 0 && adapter != null) {
                                        // Clears the session's entity cache so the query below
                                        // returns the rows just written rather than cached
                                        // objects.
                                        daoSession.clear();
                                        // The bound list is refilled in place rather than
                                        // replaced, then redrawn through notifyDataSetChanged.
                                        lessons.clear();
                                        lessons.addAll(lessonDao.queryBuilder().where(LessonDao.Properties.Cat_id.eq(cat_id)).list());

                                        if (lessons == null || lessons.size() <= 0) {
                                            noData.setVisibility(View.VISIBLE);
                                        } else {
                                            noData.setVisibility(View.GONE);
                                        }

                                        // The half is cut out of the adapter's own list, with
                                        // the size checks of onCreate.
                                        if (page == 1 && lessons.size() > 300) {
                                            // For example, with 450 lessons page 1 drops indexes
                                            // 300 to 449. Page 2 drops 0 to 299 and keeps 150,
                                            // still numbered from the startCount of 301 the
                                            // adapter was built with.
                                            lessons.subList(300, lessons.size()).clear();
                                        } else if (page == 2 && lessons.size() > 300) {
                                            lessons.subList(0, 300).clear();
                                        }

                                        adapter.notifyDataSetChanged();
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    // Shows the parser's message to the user.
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
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_kanji, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.share:
                helper.share(getString(R.string.share_app_title), getString(R.string.share_app_content));
                return true;

            case R.id.sync:
                // Forced sync from the menu, which is still skipped while offline.
                syncLessons(true);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

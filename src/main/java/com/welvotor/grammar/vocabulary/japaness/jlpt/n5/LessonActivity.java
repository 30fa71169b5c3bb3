/*
 * Displays one lesson's HTML content in a WebView and lets the user toggle it as a favorite with
 * the floating button. The lesson id comes from the "id" extra, or from the last segment of the
 * intent's data URI when that extra is absent or 0. The lesson is then loaded by row id through
 * the shared DAO session. A toggle writes the liked flag straight to the database and redraws the
 * button icon, and the menu adds a search box and a share action.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.DaoSession;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.Lesson;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.LessonDao;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.helper.TrungstormsixHelper;

import java.util.Random;

public class LessonActivity extends BaseActivity {
    Long id;
    Lesson lesson;
    LessonDao lessonDao;
    WebView content;
    private Uri mUri;

    FloatingActionButton fab;
    DaoSession daoSession;
    TrungstormsixHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // get helper instance
        helper = new TrungstormsixHelper(this);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggle favorite
                if (lesson != null) {
                    // Flips the flag and persists it at once, so the change outlives this screen
                    // without any further save.
                    lesson.setLiked(!lesson.getLiked());
                    lessonDao.update(lesson);
                    _setLikeImage();
                }
            }
        });

        // setup database
        App app = (App) getApplication();
        daoSession = app.getDaoSession();
        lessonDao = daoSession.getLessonDao();

        // get id
        Intent intent = getIntent();
        id = intent.getLongExtra("id", 0);
        // For example, a data URI ending in /42 loads lesson 42. A last segment that is not a
        // number makes Long.valueOf throw NumberFormatException.
        if (id == 0) {
            mUri = intent.getData();
            id = Long.valueOf(mUri.getLastPathSegment());
        }

        lesson = lessonDao.loadByRowId(id);

        // When no row has this id, the title, icon and content stay unset, and the button does
        // nothing because of its null check.
        if (lesson != null) {
            setTitle(lesson.getTitle());

            _setLikeImage();
            content = findViewById(R.id.content);
            content.getSettings().setBuiltInZoomControls(true);
            content.getSettings().setSupportZoom(true);
            // Wraps the stored content in a page whose body gets 80px of bottom padding and whose
            // images are scaled to the full width.
            content.loadDataWithBaseURL(
                    null,
                    "<html><head> <style>body{padding-bottom: 80px;} img{width: 100%;}</style> </head><body>" + this.lesson.getContent() + "</body></html>",
                    "text/html", "UTF-8", null);
        }

        // The popup is only tried when ads are shown at all, and nextInt(100) below is under 15
        // for 15 of its 100 values.
        if (helper.isShowAd()){
            App._loadBanner(this, helper);
            if (helper.isShowPopup()) {
                // load popup admob
                Random rand = new Random();
                int randomNum = rand.nextInt(100);
                if (randomNum < 15) {
                    App.loadAdmobPopup(this);
                }
            }
        }
    }

    /**
     * Requires lesson to be non-null; both callers check it first.
     */
    private void _setLikeImage() {
        if (lesson.getLiked()) {
            fab.setImageResource(R.drawable.ic_action_favorite);
        } else {
            fab.setImageResource(R.drawable.ic_action_favorite_outline);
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
        getMenuInflater().inflate(R.menu.menu_main, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // Gives the search box this activity's searchable configuration for its hint and its
        // submitted queries.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.share:
                helper.share(getString(R.string.share_app_title), getString(R.string.share_app_content));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

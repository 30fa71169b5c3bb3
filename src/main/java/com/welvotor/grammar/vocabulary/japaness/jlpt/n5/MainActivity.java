/*
 * Home screen of the study app. onCreate wires each category button to open lessons, kanji lessons
 * or tests for a fixed category id, and may load banner and interstitial ads by random chance.
 * Category rows come from the server's /cats endpoint through _syncCats. It runs on every resume
 * but is throttled by the "nextSyncCats" preference unless forced from the sync menu item or from
 * a test button whose category row is missing. Back presses alternate between a rate prompt and
 * leaving the screen, using a counter kept in preferences.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.Cat;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.CatDao;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.DaoSession;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.helper.TrungstormsixHelper;

import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own InterstitialAdListener, so the Facebook ad callbacks below run against
 * whichever ad loadInterstitialAd last stored.
 */
public class MainActivity extends BaseActivity implements InterstitialAdListener {
    CatDao catDao;
    DaoSession daoSession;
    TrungstormsixHelper helper;
    /**
     * Replaced on every loadInterstitialAd call, and onAdLoaded shows whatever this field holds
     * when a load finishes.
     */
    private InterstitialAd interstitialAd;
    boolean isFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateUs();
            }
        });

        // catDao and helper are set here, before any click handler or ad check can run, since
        // every handler below reads them at click time.
        daoSession = ((App) getApplication()).getDaoSession();
        catDao = daoSession.getCatDao();
        helper = new TrungstormsixHelper(this);
        _initJLPT();
        // Id 0 skips the DAO existence check in _lessonsList, so this button opens
        // ListLessonsActivity even before any category has been synced.
        _lessonsList(R.id.favorite, 0L);
        if (helper.isShowAd()){
            App._loadBanner(this,helper);
            if (helper.isShowPopup()){
                // nextInt(100) yields 0 to 99: values 0 to 9 (10%) load the AdMob popup, 10 to 24
                // (15%) load the Facebook interstitial, and the rest load nothing. For example, 17
                // takes the Facebook branch.
                int luckyNumber = new Random().nextInt(100);
                if (luckyNumber < 10){
                    App.loadAdmobPopup(this);
                }else if (luckyNumber < 25){
                    String PLACEMENT_ID = "YOUR_PLACEMENT_ID_MAIN";
                    loadInterstitialAd(PLACEMENT_ID);
                }
            }
        }

    }
    public void rateUs(){
        helper.rateUs(this.getPackageName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-forced sync, so it only contacts the server when online and once the stored
        // next-sync time has passed.
        _syncCats(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The "nextRate" counter defaults to 0. When it is a multiple of 3, the rate prompt is
        // shown and super.onBackPressed is not called, so the screen stays open. Trace: the first
        // press (0) prompts and stores 1, the next press (1) takes the exit branch and stores 2,
        // and the press after that (2) exits and stores 3, so the prompt returns on the following
        // press.
        if (helper.getIntPref("nextRate", 0) % 3 == 0 )
        {
            helper.rateUsFinish(this.getPackageName());
            helper.setIntPref("nextRate",helper.getIntPref("nextRate", 0)+1);
        }else{
            if (helper.isShowPopup()){
                // On this path 0 to 14 (15%) load the AdMob popup and 15 to 34 (20%) load the
                // Facebook interstitial.
                int luckyNumber = new Random().nextInt(100);
                if (luckyNumber < 15){
                    App.loadAdmobPopup(this);
                }else if (luckyNumber < 35){
                    String PLACEMENT_ID = "YOUR_PLACEMENT_ID_MAIN_BACK";
                    loadInterstitialAd(PLACEMENT_ID);
                }
            }
            // The counter is written before super.onBackPressed, so the increment is kept even
            // though the activity is finishing.
            helper.setIntPref("nextRate",helper.getIntPref("nextRate", 0)+1);
            super.onBackPressed();
        }
    }

    private void _initJLPT() {

        // The same category ids (3, 7, 12) also appear in the test buttons below, pairing each
        // lesson list with its tests; ids 13 and 14 have tests only.
        _lessonsList(R.id.nguphapn5,3L);
        _lessonsList(R.id.tuvungn5,7L);
        // Kanji lessons always open at page 0.
        _kanjiLessonsList(R.id.kanjiN5,12L,0);


        _testsList(R.id.testNguphapn5,3L);
        _testsList(R.id.testTuvungn5,7L);
        _testsList(R.id.testKanjiN5,12L);
        _testsList(R.id.testReadingN5,13L);
        _testsList(R.id.testListeningN5,14L);



    }

    private void _kanjiLessonsList(int buttonId, final Long id, final int page) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing category row only shows a toast. Unlike _testsList, no sync is started
                // here.
                if (id != 0 && catDao.loadByRowId(id) == null) {
                    helper.toast(getResources().getString(R.string.connect_internet_to_load_lessons));
                    return;
                }
                Intent intent = new Intent(MainActivity.this, ListKanjiLessonsActivity.class);
                intent.putExtra("cat_id", id);
                intent.putExtra("page", page);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    private void _lessonsList(int buttonId, final Long id) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (id != 0 && catDao.loadByRowId(id) == null) {
                    helper.toast(getResources().getString(R.string.connect_internet_to_load_lessons));
                    return;
                }

                Intent intent = new Intent(MainActivity.this, ListLessonsActivity.class);
                intent.putExtra("cat_id", id);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    private void _testsList(int buttonId, final Long id) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing row starts a forced sync when online, but the handler still returns
                // without navigating, so the user has to tap again after the sync finishes.
                if (id != 0 && catDao.loadByRowId(id) == null) {

                    if (helper.isInternetConnected()) {
                        _syncCats(true);
                    } else {
                        helper.toast(R.string.connect_internet_to_load_test);
                    }
                    return;
                }
                Intent intent = new Intent(MainActivity.this, ListTestsActivity.class);
                intent.putExtra("cat_id", id);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    private void _syncCats(boolean isForce) {
        if (!helper.isInternetConnected()) {
            return;
        }
        Long nextTime = helper.getLongPref("nextSyncCats");
        Long currentTime = System.currentTimeMillis();
        // Skips the request while the stored time is still ahead, unless isForce is true.
        if (currentTime <= nextTime && isForce == false) {
            return;
        }

        // Two rows at most are fetched, because the result is only used to tell an empty table
        // (download message) from a filled one (update message).
        List<Cat> savedCats = catDao.queryBuilder().limit(2).build().list();

        final ProgressDialog progress = new ProgressDialog(this);
        if (savedCats.size() == 0) { // download
            progress.setMessage(getResources().getString(R.string.downloading_cat));
        } else { // update
            progress.setMessage(getResources().getString(R.string.updating_cat));
        }
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // The dialog is shown before the request starts; both exits of the callback dismiss it.
        progress.show();
        Ion.with(this)
                .load(AppConfig.SERVER_LINK + "/cats")
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        // A missing result or a non-200 status ends the sync without moving
                        // "nextSyncCats", so the next onResume tries again.
                        if (result == null || result.getHeaders().code() != 200) {
                            progress.dismiss();
                            return;
                        }
                        String data = result.getResult();
                        try {
                            JSONArray jsonArray = new JSONArray(data);
                            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Cat cat = new Cat();
                                cat.setId(jsonObject.getLong("id"));
                                // The "en" title is used unless it is an empty string, in which
                                // case "name" is used.
                                String name = "".equals(jsonObject.getString("en")) ? jsonObject.getString("name") : jsonObject.getString("en");
                                cat.setTitle(name);
                                cat.setParent_id(jsonObject.getLong("parent_id"));
                                cat.setPublished(jsonObject.getInt("published"));
                                // Rows are upserted by server id, so repeated syncs update
                                // existing categories instead of inserting duplicates.
                                if (catDao.loadByRowId(cat.getId()) == null) {
                                    catDao.insert(cat);
                                } else {
                                    catDao.update(cat);
                                }
                            }
                            // next automatic sync in two days, once the whole list was read
                            helper.setLongPref("nextSyncCats", System.currentTimeMillis() + 172800000L);
                        } catch (JSONException e1) {
                            // Rows written before the bad entry stay saved; "nextSyncCats" is not
                            // pushed ahead, so the next onResume tries again.
                            e1.printStackTrace();
                        }
                        progress.dismiss();
                    }
                });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_screen, menu);

        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        // The search view is bound to this activity's searchable configuration, and submitting
        // sends the query through the SearchManager setup.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            case R.id.sync:
                // The sync menu item bypasses the time throttle but still does nothing when
                // offline.
                _syncCats(true);
                return true;
            case R.id.pro:
                helper.gotoApp("com.example.grammar.vocabulary.japaness.jlpt.n5pro");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void  loadInterstitialAd(String PLACEMENT_ID){
        // A new ad object is built on each call, with this activity registered as its listener.
        interstitialAd = new InterstitialAd(this, PLACEMENT_ID);
                // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(this);

                // Load ads into Interstitial Ads
        interstitialAd.loadAd();

        //Prepare some time to show next ad
        Long next = System.currentTimeMillis() + 5*1000;
        // Stores now + 5,000 ms through setNextShowAd after each load request.
        helper.setNextShowAd(next);


    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Load failures are only logged; no retry or fallback ad is attempted.
        Log.v("face ad","error: "+adError.getErrorMessage());
    }

    /**
     * The ad is shown as soon as it finishes loading, from the interstitialAd field.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        // Show the ad when it's done loading.
        interstitialAd.show();
    }

    @Override
    public void onAdClicked(Ad ad) {
        //prepare next call
        Long next = System.currentTimeMillis() + 60*1000;
        // A click pushes the next allowed ad time one minute ahead, longer than the 5 seconds set
        // on load or the 6 seconds set on dismissal.
        helper.setNextShowAd(next);
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * Its (View) signature is the one Android requires for a method named in a layout's onClick
     * attribute; it sends the user to another app's package through the helper.
     */
    public void openJLPT(View view) {
        helper.gotoApp("com.example.grammar.vocabulary.japaness.jlpt.n4");
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Dismissal resets the next allowed ad time to six seconds from now.
        Long next = System.currentTimeMillis() + 6*1000;
        helper.setNextShowAd(next);
    }
}

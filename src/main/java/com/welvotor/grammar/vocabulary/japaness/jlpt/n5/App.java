package com.welvotor.grammar.vocabulary.japaness.jlpt.n5;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.DaoMaster;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.DaoSession;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.helper.TrungstormsixHelper;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.service.MyService;

/**
 * Holds the database session, starts the daily kanji service, tracks whether a screen is visible
 * and loads the AdMob banners and popups.
 */
public class App extends Application {
    private DaoSession daoSession;
    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "jlpt-n5-db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        startService(new Intent(this, MyService.class));
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * Requests a banner at the bottom of the activity; it is added only once an ad has loaded.
     */
    public static void _loadBanner(Activity activity, TrungstormsixHelper helper) {
        _loadBannerFragment(activity.findViewById(android.R.id.content), activity);
    }

    /**
     * Requests a banner for a page; it is added to the page's root view once an ad has loaded.
     */
    public static void _loadBannerFragment(View rootView, Activity activity) {
        final ViewGroup parent = (ViewGroup) rootView;
        final AdView adView = new AdView(activity);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                parent.addView(adView);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Requests a full-screen popup and shows it once loaded.
     */
    public static void loadAdmobPopup(Activity activity) {
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}

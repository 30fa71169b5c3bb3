package com.welvotor.grammar.vocabulary.japaness.jlpt.n5;

import android.support.v7.app.AppCompatActivity;

/**
 * Superclass of every screen; it tells App whether one of the app's screens is visible.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        App.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.activityPaused();
    }
}

package com.welvotor.grammar.vocabulary.japaness.jlpt.n5;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start command: App comes from the manifest, MainActivity opens through the
 * launcher intent against the content server stand-in, and the main screen's texts are printed.
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = MainActivityTest.launch(app());
        waitFor(() -> app().getDaoSession().getCatDao().count() > 0);
        System.out.println("Screen: " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        System.out.println("Categories synced: " + app().getDaoSession().getCatDao().count());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

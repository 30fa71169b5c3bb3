package com.welvotor.grammar.vocabulary.japaness.jlpt.n5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    /** MainActivity as Android opens it: through the package's launcher intent. */
    static MainActivity launch(App app) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void startsFromLauncherWithLessonAndTestButtons() throws Exception {
        MainActivity activity = launch(app());
        int[] buttons = {R.id.nguphapn5, R.id.tuvungn5, R.id.kanjiN5, R.id.favorite, R.id.testNguphapn5,
                R.id.testTuvungn5, R.id.testKanjiN5, R.id.testReadingN5, R.id.testListeningN5, R.id.fab};
        for (int id : buttons) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }
}

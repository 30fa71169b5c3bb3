/*
 * Robolectric checks of the background service and its notification. runningService() builds a
 * created MyService and lists it as running in the shadow ActivityManager, which the download
 * tests need before they call openNotification(). Downloads finish on other threads, so the
 * assertions wait through waitFor. The timer test compares the live thread count with a baseline
 * taken before the service runs.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.Lesson;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.LessonDao;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.service.MyService;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationTest extends AppTestBase {

    @Test
    public void appStartsTheServiceAndScreensReportWhetherTheyAreVisible() {
        // Nothing in this test has started a service yet, so this start was made before the test
        // body.
        assertEquals(MyService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(App.isActivityVisible());
        // Only pause() runs, without stop, so the screen must lose visibility on pause alone.
        controller.pause();
        assertFalse(App.isActivityVisible());
    }

    private MyService runningService() {
        MyService service = Robolectric.buildService(MyService.class).create().get();
        // Ion answers a service only while the system lists it as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), MyService.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        return service;
    }

    private static long timerThreads() {
        // java.util.Timer names its threads "Timer-" plus a number, so this counts every Timer
        // thread alive in the JVM, not just this service's.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void aServiceStartedTwiceStopsItsTimerWhenDestroyed() throws Exception {
        final long before = timerThreads();
        // Start ids 1 and 2 stand for two starts of one instance; the count must return to the
        // baseline, so destroy has to end the timer after a second start too.
        Robolectric.buildService(MyService.class).create().startCommand(0, 1).startCommand(0, 2).destroy();
        waitFor(() -> timerThreads() == before);
    }

    @Test
    public void aDownloadWithoutKanjiIsNotRepeated() throws Exception {
        // The server answers the kanji list with the grammar lessons.
        AppConfig.SERVER_LINK = server.url() + "/lessons/list/3?";
        // Whatever the service appends to this link lands after the '?', so the server sees the
        // path /lessons/list/3 and answers with the three lessons of category 3.
        runningService().openNotification();
        waitFor(() -> app().getDaoSession().getLessonDao().count() == 3);
        // The sleep and the main-looper idle give any retry time to send a second request before
        // the count is read.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.requests.get());
    }

    @Test
    public void notificationDownloadsTheKanjiFirstAndOpensThePagerAtItsLesson() throws Exception {
        MyService service = runningService();
        final ShadowNotificationManager notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        service.openNotification();
        waitFor(() -> notifications.size() == 1);

        Notification notification = notifications.getNotification(1);
        String title = notification.extras.getString(Notification.EXTRA_TITLE);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(KanjiActivity.class.getName(), intent.getComponent().getClassName());
        List<Lesson> kanji = app().getDaoSession().getLessonDao().queryBuilder().where(LessonDao.Properties.Cat_id.eq(12)).list();
        assertEquals(4, kanji.size());
        // The "position" extra indexes the four kanji lessons; with the default -1, a missing
        // extra throws here instead of passing.
        Lesson lesson = kanji.get(intent.getIntExtra("position", -1));
        assertEquals("Remember this kanji '" + lesson.getTitle() + "'?", title);
    }
}

/*
 * Runs a background timer that, while no app activity is visible, posts a notification during the
 * 8 o'clock hour suggesting a random lesson from category 12 and opening KanjiActivity at that
 * lesson. The timer fires one second after each start and then every 20 minutes, and isNoted
 * limits posting to once per 8 o'clock hour for as long as this service object lives. When the
 * local database holds no category-12 lessons, syncLessons downloads them with Ion, inserts or
 * updates each one, and calls openNotification again. onDestroy cancels both the timer and the
 * posted notification.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.App;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.AppConfig;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.KanjiActivity;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.R;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.ResultActivity;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.Cat;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.CatDao;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.DaoSession;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.Lesson;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.entities.LessonDao;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.helper.TrungstormsixHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends Service {
    NotificationManager mNotificationManager;
    /**
     * Set after a successful post and cleared by any tick outside hour 8, which re-arms posting
     * for the next day.
     */
    boolean isNoted = false;
    Timer timer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A later start replaces the timer rather than adding a second one.
        if (timer != null) timer.cancel();
        timer = new Timer();
        // Delay 1000 ms, period 1200000 ms (20 minutes), so the 8:00 to 8:59 window gets about
        // three ticks; run executes on the Timer's own thread, keeping the database work off the
        // main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks skipped while an activity is visible do not clear isNoted.
                if (App.isActivityVisible())return;

               // HOUR_OF_DAY is 0 to 23 in the device's default time zone.
               if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 8) {
                   if (!isNoted) {
                       openNotification();
                   }
               }else{
                   isNoted = false;
               }
            }
        }, 1000, 1200000);

        // START_STICKY asks the system to recreate the service after it is killed; the new object
        // starts with isNoted false.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
        if (mNotificationManager != null) {
            // Uses the same id, 1, that openNotification posts with.
            mNotificationManager.cancel(1);
        }
    }

    public void openNotification() {
        DaoSession daoSession = ((App) getApplication()).getDaoSession();
        CatDao catDao = daoSession.getCatDao();
        LessonDao lessonDao = daoSession.getLessonDao();

        // ORDER BY RANDOM() shuffles the rows in SQLite, so list.get(0) is a random lesson, though
        // the whole category is loaded to get it.
        List<Lesson> list = lessonDao.queryBuilder()
                .where(LessonDao.Properties.Cat_id.eq(12))
                .orderRaw("RANDOM()").build()
                .list();

        if (list.size() > 0) {
            Lesson lesson = list.get(0);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this);

            mBuilder.setTicker("Time to learn Kanji - " + lesson.getTitle() + "!!!");
            mBuilder.setContentTitle("Remember this kanji '" + lesson.getTitle() + "'?");
            mBuilder.setContentText("Click here to learn!");

            int i = 0;
            long cat_id = 12;
            Cat cat = catDao.loadByRowId(cat_id);
            List<Lesson> lessons = cat != null ? cat.getLessons()
                    : lessonDao.queryBuilder()
                        .where(LessonDao.Properties.Cat_id.eq(12))
                        .build().list();
            // indexOf compares with equals and returns -1 when the lesson is not in this list; the
            // result is passed on as the "position" extra.
            i = lessons.indexOf(lesson);

            Intent resultIntent = new Intent(this, KanjiActivity.class);
            resultIntent.putExtra("position", i);
            resultIntent.putExtra("cat_id", 12);
            resultIntent.putExtra("title", "Learn Kanji");

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

            // Places the manifest-declared parent chain of ResultActivity beneath resultIntent, so
            // Back from KanjiActivity walks that chain.
            stackBuilder.addParentStack(ResultActivity.class);

            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT means each new post reuses the same
            // PendingIntent with its extras replaced.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setAutoCancel(true);

            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Before Lollipop the launcher icon is the small icon; later versions use a dedicated
            // drawable, the launcher bitmap as large icon, and an ARGB accent color.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            } else {
                mBuilder.setSmallIcon(R.drawable.ic_notification);
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                mBuilder.setColor(0xFF0DAAAA);
            }
            // Id 1 means a new post replaces any previous one rather than stacking.
            mNotificationManager.notify(1, mBuilder.build());

            isNoted = true;

        }else {
            // Once a download has stored lessons of category 12, the callback calls
            // openNotification again, so the same tick can still post.
            syncLessons();

        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void syncLessons() {
        DaoSession daoSession = ((App) getApplication()).getDaoSession();
        final LessonDao lessonDao = daoSession.getLessonDao();

        final Context context = this;

        // With no connection the method returns silently; isNoted stays false, so a later tick
        // within hour 8 tries again.
        if (!TrungstormsixHelper.isInternetConnected(context)) {
            return;
        }

        // Requests the English lesson list for category 12; the callback runs once the download
        // completes or fails.
        Ion.with(context).load(AppConfig.SERVER_LINK + "/lessons/list/" + 12 + "?lang=en")
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        // A null result or any status other than 200 is dropped without a retry.
                        if (result != null) {
                            int code = result.getHeaders().code();
                            if (code == 200) {
                                try {
                                    JSONArray jsonArray = new JSONArray(result.getResult());
                                    int length = jsonArray.length();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);

                                        Lesson lesson = new Lesson();

                                        // getLong, getString and getInt throw JSONException on a
                                        // missing key, which stops the loop; lessons already saved
                                        // stay in the database.
                                        lesson.setId(obj.getLong("id"));
                                        lesson.setCat_id(obj.getLong("cat_id"));
                                        lesson.setThumbnail(obj.getString("thumbnail"));
                                        lesson.setIntro(obj.getString("intro"));
                                        // The title is stored HTML-decoded, so "&amp;" becomes
                                        // "&".
                                        lesson.setTitle(Html.fromHtml(obj.getString("title")).toString());
                                        lesson.setContent(obj.getString("content"));
                                        lesson.setPublished(obj.getInt("published"));
                                        // A date that fails to parse leaves updated_at unset, but
                                        // the lesson is still saved.
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        try {
                                            lesson.setUpdated_at(format.parse(obj.getString("updated_at")));
                                        } catch (ParseException e1) {
                                            e1.printStackTrace();
                                        }

                                        // Upsert by server id: unknown ids are inserted and
                                        // existing rows are overwritten.
                                        Lesson l = lessonDao.loadByRowId(lesson.getId());

                                        if (l == null) {
                                            lessonDao.insert(lesson);
                                        } else {
                                            lessonDao.update(lesson);
                                        }
                                    }
                                    // Calling openNotification again only when category-12 rows
                                    // now exist keeps it from looping back into syncLessons on an
                                    // empty download.
                                    if (lessonDao.queryBuilder().where(LessonDao.Properties.Cat_id.eq(12)).count() > 0) {
                                        openNotification();
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }
    public void setLongPref(String name,Long value){
        // Uses the preference file named after the package; commit writes synchronously.
        SharedPreferences sP = getSharedPreferences(getPackageName(),MODE_PRIVATE);
        SharedPreferences.Editor editor = sP.edit();

        editor.putLong(name,value);
        editor.commit();
    }

    public Long getLongPref(String name){
        SharedPreferences sP = getSharedPreferences(getPackageName(),MODE_PRIVATE);
        // Returns 0 when the key has never been stored.
        return sP.getLong(name,0);
    }
}

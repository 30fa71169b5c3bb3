/*
 * Wraps a Context to give screens one place for small chores, and keeps no state except that
 * context. Settings live in a private SharedPreferences file named after the package and are
 * written with commit. The popup gate is a stored timestamp: setNextShowAd records when the next
 * popup may appear, and isShowPopup compares it with the clock. Rating and app links build market
 * view intents, sharing goes through a chooser, and files are read and written as UTF-8 in the
 * app's private storage.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.welvotor.grammar.vocabulary.japaness.jlpt.n5.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shared helpers: preferences (in the file named after the package), toasts, market and share
 * intents, the ad timer, network state and the app's files.
 */
public class TrungstormsixHelper {
    /**
     * rateUsFinish builds a dialog, and gotoApp and share call startActivity without
     * FLAG_ACTIVITY_NEW_TASK, so those need an Activity context. Preferences, toasts and files
     * work with any context.
     */
    Context context;

    public TrungstormsixHelper(Context context) {
        this.context = context;
    }

    public boolean isShowAd() {
        return true;
    }

    /**
     * A popup may show once the time stored by setNextShowAd has passed.
     */
    public boolean isShowPopup() {
        // A missing key reads as 0, so the popup is allowed before setNextShowAd is ever called.
        // Setting it to now + 60000 blocks the popup for one minute.
        return System.currentTimeMillis() > getLongPref("nextShowAd");
    }

    public void setNextShowAd(Long next) {
        // Takes an absolute epoch time in milliseconds, not a delay.
        setLongPref("nextShowAd", next);
    }

    public void rateUs(String packageName) {
        gotoApp(packageName);
    }

    /**
     * Asks for a rating instead of leaving the screen.
     */
    public void rateUsFinish(final String packageName) {
        // Only the positive button leaves for the market; rate_later has no listener, so it just
        // closes the dialog.
        new AlertDialog.Builder(context)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_text)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        rateUs(packageName);
                    }
                })
                .setNegativeButton(R.string.rate_later, null)
                .show();
    }

    public void gotoApp(String packageName) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    public void share(String title, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // The chooser reuses the title as its heading, so the user picks the target app each time.
        context.startActivity(Intent.createChooser(intent, title));
    }

    public void toast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void toast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    private SharedPreferences prefs() {
        // Every preference method goes through this one file, so keys such as "nextShowAd" share a
        // single namespace.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public int getIntPref(String name) {
        return getIntPref(name, 0);
    }

    public int getIntPref(String name, int defaultValue) {
        return prefs().getInt(name, defaultValue);
    }

    public void setIntPref(String name, int value) {
        // commit writes synchronously, so the value is stored before this returns.
        prefs().edit().putInt(name, value).commit();
    }

    public Long getLongPref(String name) {
        // A missing key gives 0.
        return prefs().getLong(name, 0);
    }

    public void setLongPref(String name, Long value) {
        prefs().edit().putLong(name, value).commit();
    }

    public boolean isInternetConnected() {
        return isInternetConnected(context);
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network counts as offline; AppTestBase.offline relies on this.
        return info != null && info.isConnected();
    }

    /**
     * The file's text, or null when it does not exist.
     */
    public String readFromFile(String name) {
        try (FileInputStream in = context.openFileInput(name)) {
            // The buffer is sized from the channel's size, so the whole file lands in one array.
            // The loop is needed because read may return fewer bytes than requested.
            byte[] data = new byte[(int) in.getChannel().size()];
            int read = 0;
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            return new String(data, "UTF-8");
        } catch (IOException e) {
            // A missing file raises FileNotFoundException, an IOException, so callers get null for
            // it.
            return null;
        }
    }

    public void writeToFile(String data, String name) {
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            // MODE_PRIVATE replaces any earlier content instead of appending; failures are only
            // printed, and the caller is not told.
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getFileDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * An icon that shows the pressed icon while pressed, the normal one otherwise.
     */
    public Drawable createIcon(IIcon normal, IIcon pressed, int size) {
        StateListDrawable icon = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, and the empty set matches
        // everything. The pressed entry therefore has to be added first, or it would never show.
        // Both icons use the same pixel size.
        icon.addState(new int[]{android.R.attr.state_pressed}, new IconicsDrawable(context).icon(pressed).sizePx(size));
        icon.addState(new int[]{}, new IconicsDrawable(context).icon(normal).sizePx(size));
        return icon;
    }
}

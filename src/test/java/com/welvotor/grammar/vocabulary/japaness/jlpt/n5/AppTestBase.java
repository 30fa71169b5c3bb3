/*
 * Base for Robolectric tests. Before each test it starts a ContentServer on port 0, so the system
 * picks a free port, and points AppConfig.SERVER_LINK at it; after the test it stops the server.
 * Subclasses get the App, offline() to drop the network, and waitFor to pump the main looper while
 * replies arrive from other threads.
 */
package com.welvotor.grammar.vocabulary.japaness.jlpt.n5;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import contentserver.ContentServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against the content server stand-in on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = new ContentServer(0);
        AppConfig.SERVER_LINK = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    protected void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, TrungstormsixHelper.isInternetConnected returns false.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Runs the main looper until the condition holds (Ion answers on its own thread), at most 15 s.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // idle runs callbacks posted to the main thread, so results delivered there are
            // processed between checks. The sleep gives the other thread time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle drains work posted after the condition became true, such as UI updates that
        // follow the stored data.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

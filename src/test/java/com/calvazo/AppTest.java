/*
 * Base class for the Robolectric tests. Before each test it starts a StubServer and points
 * CalvaZoApplication.BaseURL at it, and after each test it stops the server. Background tasks post
 * their results to the main looper, which Robolectric does not run by itself here, so waitFor
 * idles that looper in a loop. open builds CenterDetails while holding the server's monitor, then
 * waits for its progress dialog to close.
 */
package com.calvazo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvazo.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Runs each test against a fresh stub server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        // BaseURL is static, so every request made during the test goes to this server, crash
        // reports included.
        CalvaZoApplication.BaseURL = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main thread run the background tasks' results until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, before the test fails.
        for (int i = 0; i < 500; i++) {
            // Runs any onPostExecute that a background thread has posted since the last round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Opens the details of a center; the server answers once the screen shows. */
    CenterDetails openFromMap(int id) throws Exception {
        return open(new Intent().putExtra("fromMap", 1).putExtra("id", id));
    }

    CenterDetails open(Intent intent) throws Exception {
        CenterDetails activity;
        // The monitor is released only after setup, so the request made during setup is answered
        // after the screen has shown.
        synchronized (server) {
            activity = Robolectric.buildActivity(CenterDetails.class, intent).setup().get();
        }
        // The dialog closes whether the load succeeded or failed, so callers check the outcome
        // themselves.
        waitFor(() -> !activity.progressDialog.isShowing());
        return activity;
    }

    /** The map stand-in's rows: the camera first, then one per marker. */
    static ViewGroup mapRows(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.map);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}

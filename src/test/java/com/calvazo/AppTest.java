package com.calvazo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvazo.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Runs each test against a fresh stub server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        CalvaZoApplication.BaseURL = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main thread run the background tasks' results until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The map stand-in's rows: the camera first, then one per marker. */
    static ViewGroup mapRows(View root) {
        return (ViewGroup) root.findViewById(R.id.map);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}

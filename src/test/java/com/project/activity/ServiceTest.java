package com.project.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import stubs.StandInService;

/** Starts the stand-in service on a free port and points the app's URLs at it. */
public abstract class ServiceTest {
    protected StandInService service;

    @Before
    public void startService() throws Exception {
        service = new StandInService(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.port()));
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Runs the main looper until the condition holds, giving background requests time to answer. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}

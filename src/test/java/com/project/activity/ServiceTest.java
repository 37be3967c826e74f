/*
 * Gives subclass tests a fresh local service for each test, plus a helper that waits for
 * asynchronous results.
 */
package com.project.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;

import stubs.StandInService;

/** Starts the stand-in service on free ports, points the app's URLs at it and trusts its TLS. */
public abstract class ServiceTest {
    protected StandInService service;

    @Before
    public void startService() throws Exception {
        service = new StandInService(0, 0);
        // The proxy properties send the app's plain HTTP to the service port and its HTTPS to the
        // tunnel port, so the app's URLs reach the service unchanged.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(service.tunnelPort()));
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trust.init(StandInService.KEYS);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(null, trust.getTrustManagers(), null);
        // The default factory applies to the whole process, so HTTPS connections that app code
        // opens later use the trust built from StandInService.KEYS.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    @After
    public void stopService() throws Exception {
        service.stop();
    }

    /** Runs the main looper until the condition holds, giving background requests time to answer. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling runs the tasks posted to the main looper, such as handler messages sent by
            // background request threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The wait passes until 15 seconds have elapsed and then fails; the thread sleeps 20
            // ms between polls.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}

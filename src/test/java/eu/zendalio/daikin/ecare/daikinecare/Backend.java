package eu.zendalio.daikin.ecare.daikinecare;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The stand-in servers for the tests: started once (per Robolectric sandbox) on a free port, with the
 * system property backend.url pointing the app at them. fresh() puts their state back to the seed data (and the
 * app's file roots to this test's folders).
 */
public final class Backend {
    private static StubServer server;

    private Backend() {}

    public static synchronized StubServer server() throws IOException {
        if (server == null) server = StubServer.start(0);
        System.setProperty("backend.url", server.url());
        return server;
    }

    public static StubServer fresh() throws IOException {
        StubServer s = server();
        s.reset();
        // Robolectric gives each test its own files folders; FileProvider would keep the first test's roots
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        return s;
    }

    /**
     * Runs the main looper while the app's background work (OkHttp calls, the serial executor) goes on,
     * until the condition holds; fails after 15 seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the app");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

package com.seltedor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.AudioServer;
import stubserver.WeChatOAuthServer;
import stubserver.XqtGatewayServer;

/** Starts the stand-in servers once for the test run, and waits on the main looper. */
public final class TestSupport {
    private static boolean serversStarted;

    public static synchronized void startServers() throws Exception {
        if (serversStarted) {
            return;
        }
        new WeChatOAuthServer().start(443, System.getProperty("stub.keystore"), "changeit".toCharArray());
        new XqtGatewayServer().start(80);
        new AudioServer(java.nio.file.Files.createTempDirectory("audio-server")).start(8089);
        serversStarted = true;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}

package com.ralrerex.digiduka;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared test setup: the stub server, a signed-in user and waiting for the main looper. */
public final class TestSupport {

    private static StubServer server;

    private TestSupport() {
    }

    /** Starts the stub server once and points the app at it (the app sets API_URL at start). */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        AppConstants.API_URL = server.baseUrl();
        AppConstants.FEES_AND_COMMISSIONS_URL = server.baseUrl() + "fees_and_commissions";
        return server;
    }

    /** Idles the main looper until the condition holds (server replies arrive there); false on time-out. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}

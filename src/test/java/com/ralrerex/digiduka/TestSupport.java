package com.ralrerex.digiduka;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.UserAPI;
import com.ralrerex.digiduka.model.object_class.User;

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

    /**
     * Signs a new user in as OtpVerification leaves one (the user cached, its id, role and token
     * stored) and returns it; phone is the user's own, as the server keeps users between tests.
     */
    public static User login(String phone, String role, String balance) {
        StubServer s = server();
        String json = s.userJson(s.seedUser(phone, role, "1234", balance));
        User user = new Gson().fromJson(json, User.class);
        UserAPI.set(user);
        ApplicationController app = ApplicationController.getInstance();
        app.setPreferencesFor(AppConstants.PREFERENCE_FIRST_LAUNCH, AppConstants.APP_NAME);
        app.setPreferencesFor(AppConstants.PREFERENCE_USER_ID, JsonParser.parseString(json).getAsJsonObject().get("id").getAsString());
        app.setPreferencesFor(AppConstants.PREFERENCE_USER_ROLE, user.getRole().getId());
        app.setPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN, user.getToken());
        return user;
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

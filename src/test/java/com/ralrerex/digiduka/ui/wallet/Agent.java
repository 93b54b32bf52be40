package com.ralrerex.digiduka.ui.wallet;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.TestSupport;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.UserAPI;
import com.ralrerex.digiduka.model.object_class.User;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/** A new agent (PIN 1234, balance 5000) signed in to the app, whose sales and loads go straight to the stub server. */
public final class Agent {

    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 1000000));
    public final String token;
    public final String phone = "2547" + String.format("%08d", NEXT.incrementAndGet());

    public Agent() {
        StubServer s = TestSupport.server();
        token = s.seedUser(phone, "2", "1234", "5000");
        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN, token);
        UserAPI.set(new Gson().fromJson(s.userJson(token), User.class));
    }

    /** Safaricom airtime (6% commission); it settles on the server's next request. */
    public Agent sell(int amount) throws IOException {
        return post("airtime", "service_id=1&amount=" + amount + "&pin=1234&type=prepaid&is_direct_topup=true&phone_number=0711000111&source=kiosk_app");
    }

    /** An M-Pesa load of the wallet from the agent's own number. */
    public Agent load(int amount) throws IOException {
        return post("wallets/top_up", "service_id=20&amount=" + amount + "&phone_number=" + phone + "&source=kiosk_app");
    }

    private Agent post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.server().baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
        return this;
    }
}

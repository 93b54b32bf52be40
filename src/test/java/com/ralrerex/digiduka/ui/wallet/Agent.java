package com.ralrerex.digiduka.ui.wallet;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;
import com.ralrerex.digiduka.TestSupport;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** A new agent (PIN 1234, balance 5000) signed in to the app, whose sales and
 * loads go straight to the stub server. */
public final class Agent {

    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 1000000));
    public final String token;
    public final String phone = "2547" + String.format("%08d", NEXT.incrementAndGet());

    public Agent() {
        token = TestSupport.login(phone, "2", "5000").getToken();
    }

    /** Safaricom airtime (6% commission), which settles on the server's next request; returns its id. */
    public String sell(int amount) throws IOException {
        return post("airtime", "service_id=1&amount=" + amount + "&pin=1234&type=prepaid&is_direct_topup=true&phone_number=0711000111&source=kiosk_app");
    }

    /** An M-Pesa load of the wallet from the agent's own number; returns its id. */
    public String load(int amount) throws IOException {
        return post("wallets/top_up", "service_id=20&amount=" + amount + "&phone_number=" + phone + "&source=kiosk_app");
    }

    private String post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.server().baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
        }
    }
}

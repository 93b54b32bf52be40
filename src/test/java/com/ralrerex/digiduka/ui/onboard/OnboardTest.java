package com.ralrerex.digiduka.ui.onboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.google.gson.JsonParser;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.TestSupport;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.WalletAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubserver.StubServer;

/** Walkthrough, phone login, one-time code, sign-up and account type against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OnboardTest {

    private static final String HINT_PICKER = "com.google.android.gms.auth.api.credentials.PICKER";
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    @Test
    public void walkthroughOpensSignupAndLogin() {
        WalkThroughActivity walk = Robolectric.buildActivity(WalkThroughActivity.class).setup().get();
        assertEquals(AppConstants.APP_NAME, ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_FIRST_LAUNCH));
        walk.findViewById(R.id.walktGetStartedBtn).performClick();
        assertEquals(Signup.class.getName(), shadowOf(walk).getNextStartedActivity().getComponent().getClassName());
        walk = Robolectric.buildActivity(WalkThroughActivity.class).setup().get();
        walk.findViewById(R.id.walkLoginBtn).performClick();
        assertEquals(LoginPhoneNumber.class.getName(), shadowOf(walk).getNextStartedActivity().getComponent().getClassName());
    }

    /** No SIM country: the country check, the country picker, the number check, then the code is sent. */
    @Test
    public void phoneLoginChecksThenOpensOtp() {
        server.seedUser("254711000001", "2", "1234", "0");
        LoginPhoneNumber login = Robolectric.buildActivity(LoginPhoneNumber.class).setup().get();
        assertEquals(HINT_PICKER, shadowOf(login).getNextStartedActivity().getAction());
        EditText number = login.findViewById(R.id.loginPhoneNumberEditText);
        number.setText("0711000001");
        login.findViewById(R.id.loginPhoneLoginBtn).performClick();
        assertEquals(AppConstants.INVALID_SELECTED_COUNTRY, errorShown());

        login.findViewById(R.id.loginPhoneNumberCountryLayout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((android.widget.SearchView) picker.findViewById(R.id.countrySearch)).setQuery("keny", false);
        TestSupport.await(() -> ((ListView) picker.findViewById(R.id.countryListView)).getCount() == 1);
        ListView list = picker.findViewById(R.id.countryListView);
        list.performItemClick(null, 0, 0);
        assertEquals("254", ((TextView) login.findViewById(R.id.loginPhoneCountryCodeTextView)).getText().toString());

        number.setText("0711");
        login.findViewById(R.id.loginPhoneLoginBtn).performClick();
        assertEquals(AppConstants.INVALID_PHONE_NUMBER, errorShown());

        number.setText("0711000001");
        login.findViewById(R.id.loginPhoneLoginBtn).performClick();
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null));
        assertEquals(OtpVerification.class.getName(), next[0].getComponent().getClassName());
        String userId = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_USER_ID);
        assertNotNull(server.lastOtp(userId));
    }

    /** A wrong code shows the server's message; after the countdown a new code is sent; it opens the main screen. */
    @Test
    public void otpWrongCodeResendThenVerified() {
        String id = idOf(server.seedUser("254711000003", "2", "1234", "250"));
        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_USER_ID, id);
        OtpVerification otp = Robolectric.buildActivity(OtpVerification.class).setup().get();
        OtpVerification.otpView.setText("123456");
        assertTrue(TestSupport.await(() -> "Invalid OTP number.".equals(errorShown())));

        View resend = otp.findViewById(R.id.otpVerificationResendBtn);
        assertEquals(View.GONE, resend.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        resend.performClick();
        assertTrue(TestSupport.await(() -> server.lastOtp(id) != null));

        OtpVerification.otpView.setText(server.lastOtp(id));
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.await(() -> (next[0] = shadowOf(otp).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        String token = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN);
        assertEquals(id, idOf(token));
        assertEquals("2", ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_USER_ROLE));
        assertEquals("250.00", WalletAPI.get().getBalance());
    }

    /** The code is right but the token it brings was revoked: the wallet call gets 401 and the app logs out. */
    @Test
    public void revokedTokenLogsOut() throws Exception {
        String id = idOf(server.seedUser("254711000004", "2", "1234", "0"));
        post("auth/login", "phone_number=254711000004", "");
        String code = server.lastOtp(id);
        String token = JsonParser.parseString(post("auth/verify_otp", "user_id=" + id + "&otp=" + code, ""))
                .getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
        post("auth/logout", "", token);

        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_USER_ID, id);
        Robolectric.buildActivity(OtpVerification.class).setup();
        OtpVerification.otpView.setText(code);
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(LoginPhoneNumber.class.getName(), next[0].getComponent().getClassName());
        assertEquals("", ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN));
    }

    private String idOf(String token) {
        return JsonParser.parseString(server.userJson(token)).getAsJsonObject().get("id").getAsString();
    }

    /** A call to the stub server made outside the app (another device of the same user). */
    private String post(String path, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String errorShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || dialog.findViewById(R.id.dialogErrorMessageTV) == null) return null;
        return ((TextView) dialog.findViewById(R.id.dialogErrorMessageTV)).getText().toString();
    }
}

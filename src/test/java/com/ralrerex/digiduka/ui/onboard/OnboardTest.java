/*
 * Runs the onboarding screens under Robolectric against a StubServer that each test gets from
 * TestSupport: walkthrough, phone login, one-time code, sign-up and account type. Errors are read
 * from the app's error dialog through errorShown, and asynchronous steps are awaited until an
 * intent is started or the server has issued a code. The post helper calls the same server
 * directly over HTTP, standing for another session of the same user, to obtain codes and tokens or
 * to revoke them. Tests that point API_URL at a dead port call TestSupport.server() again to
 * restore service before retrying.
 */
package com.ralrerex.digiduka.ui.onboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.google.android.gms.auth.api.credentials.Credential;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.TestSupport;
import com.ralrerex.digiduka.common.CustomProgressDialog;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.WalletAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;

import stubserver.StubServer;

/** Walkthrough, phone login, one-time code, sign-up and account type against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OnboardTest {

    /**
     * The action of the phone-number hint picker intent, which both the login and the sign-up
     * screens start as soon as they are created.
     */
    private static final String HINT_PICKER = "com.google.android.gms.auth.api.credentials.PICKER";
    /**
     * Set afresh for every test in setUp, and used to seed users and to read back the codes the
     * server issued.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    @Test
    public void walkthroughOpensSignupAndLogin() {
        WalkThroughActivity walk = Robolectric.buildActivity(WalkThroughActivity.class).setup().get();
        // Opening the walkthrough is enough to record the first-launch preference, which holds the
        // app name.
        assertEquals(AppConstants.APP_NAME, ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_FIRST_LAUNCH));
        walk.findViewById(R.id.walktGetStartedBtn).performClick();
        assertEquals(Signup.class.getName(), shadowOf(walk).getNextStartedActivity().getComponent().getClassName());
        // A second activity is built so that the login button is pressed on an untouched screen
        // and its started intent is not mixed up with the earlier Signup intent.
        walk = Robolectric.buildActivity(WalkThroughActivity.class).setup().get();
        walk.findViewById(R.id.walkLoginBtn).performClick();
        assertEquals(LoginPhoneNumber.class.getName(), shadowOf(walk).getNextStartedActivity().getComponent().getClassName());
    }

    /** No SIM country: help, the country check, the country picker, the number check, then the code is sent. */
    @Test
    public void phoneLoginChecksThenOpensOtp() {
        // seedUser takes phone, role, PIN and balance in that order, as the OTP test shows by
        // reading role "2" and balance "250.00" back after seeding "2" and "250".
        server.seedUser("254733000001", "2", "1234", "0");
        LoginPhoneNumber login = Robolectric.buildActivity(LoginPhoneNumber.class).setup().get();
        // The hint picker is started on creation, before any input.
        assertEquals(HINT_PICKER, shadowOf(login).getNextStartedActivity().getAction());
        login.findViewById(R.id.signInHelpBtn).performClick();
        Intent help = shadowOf(login).getNextStartedActivity();
        // Help goes to WhatsApp, with the number carried in the phone query parameter.
        assertEquals("com.whatsapp", help.getPackage());
        assertEquals("254700000000", help.getData().getQueryParameter("phone"));
        EditText number = login.findViewById(R.id.loginPhoneNumberEditText);
        number.setText("0733000001");
        login.findViewById(R.id.loginPhoneLoginBtn).performClick();
        // With no SIM country there is no selected country, so the country check fails even though
        // the number is well formed.
        assertEquals(AppConstants.INVALID_SELECTED_COUNTRY, errorShown());

        login.findViewById(R.id.loginPhoneNumberCountryLayout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((android.widget.SearchView) picker.findViewById(R.id.countrySearch)).setQuery("keny", false);
        TestSupport.await(() -> ((ListView) picker.findViewById(R.id.countryListView)).getCount() == 1);
        ListView list = picker.findViewById(R.id.countryListView);
        list.performItemClick(null, 0, 0);
        // Picking the country fills in its dial code, 254.
        assertEquals("254", ((TextView) login.findViewById(R.id.loginPhoneCountryCodeTextView)).getText().toString());

        // With a country now chosen, a four-digit number reaches the number check and fails it.
        number.setText("0711");
        login.findViewById(R.id.loginPhoneLoginBtn).performClick();
        assertEquals(AppConstants.INVALID_PHONE_NUMBER, errorShown());

        number.setText("0733000001");
        login.findViewById(R.id.loginPhoneLoginBtn).performClick();
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null));
        assertEquals(OtpVerification.class.getName(), next[0].getComponent().getClassName());
        // The login stored the user id in preferences, and the server holding a code for that id
        // shows the code was really sent.
        String userId = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_USER_ID);
        assertNotNull(server.lastOtp(userId));
    }

    /** A wrong code shows the server's message; after the countdown a new code is sent; it opens the main screen. */
    @Test
    public void otpWrongCodeResendThenVerified() {
        // seedUser returns a token, and idOf turns it back into the user id that the OTP screen
        // reads from preferences.
        String id = idOf(server.seedUser("254733000003", "2", "1234", "250"));
        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_USER_ID, id);
        OtpVerification otp = Robolectric.buildActivity(OtpVerification.class).setup().get();
        // otpView is a static field, and setting six digits is enough to submit them; no button is
        // pressed.
        OtpVerification.otpView.setText("123456");
        assertTrue(TestSupport.await(() -> "Invalid OTP number.".equals(errorShown())));

        View resend = otp.findViewById(R.id.otpVerificationResendBtn);
        // The resend button stays hidden while the countdown runs. Idling thirty seconds of looper
        // time lets it finish so the click can take effect.
        assertEquals(View.GONE, resend.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        resend.performClick();
        assertTrue(TestSupport.await(() -> server.lastOtp(id) != null));

        OtpVerification.otpView.setText(server.lastOtp(id));
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.await(() -> (next[0] = shadowOf(otp).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        String token = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN);
        // The stored auth token resolves on the server to the same user, and the role and wallet
        // balance, 250 formatted as 250.00, are stored as well.
        assertEquals(id, idOf(token));
        assertEquals("2", ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_USER_ROLE));
        assertEquals("250.00", WalletAPI.get().getBalance());
    }

    /** The code is right but the token it brings was revoked: the wallet call gets 401 and the app logs out. */
    @Test
    public void revokedTokenLogsOut() throws Exception {
        String id = idOf(server.seedUser("254733000004", "2", "1234", "0"));
        // Outside the app: request a code, verify it to get a token, then log that token out so it
        // is revoked.
        post("auth/login", "phone_number=254733000004", "");
        String code = server.lastOtp(id);
        String token = JsonParser.parseString(post("auth/verify_otp", "user_id=" + id + "&otp=" + code, ""))
                .getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
        post("auth/logout", "", token);

        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_USER_ID, id);
        // The app then submits the same code through its own OTP screen.
        Robolectric.buildActivity(OtpVerification.class).setup();
        OtpVerification.otpView.setText(code);
        Intent[] next = new Intent[1];
        // The login screen is looked for among activities started on the application rather than
        // on the OTP activity.
        assertTrue(TestSupport.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(LoginPhoneNumber.class.getName(), next[0].getComponent().getClassName());
        // Logging out leaves the stored token as an empty string.
        assertEquals("", ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN));
    }

    /**
     * SIM country Uganda preselected; each check once (the number then comes from the phone-number
     * hint, as Truecaller is not usable); the account is created and the code screen opens.
     */
    @Test
    public void signupChecksThenCreatesAccount() {
        // A Ugandan SIM makes sign-up preselect dial code 256 instead of showing a country error.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("ug");
        Signup signup = Robolectric.buildActivity(Signup.class).setup().get();
        assertEquals(HINT_PICKER, shadowOf(signup).getNextStartedActivity().getAction());
        assertEquals("256", ((TextView) signup.findViewById(R.id.createAccCountryCode)).getText().toString());
        View signupBtn = signup.findViewById(R.id.createAccSignupBtn);

        // Each press reports only the first failing check, in the order first name, last name,
        // date of birth, business name, phone, PIN, terms. Each field is filled just enough to
        // reach the next check.
        signupBtn.performClick();
        assertEquals(AppConstants.INVALID_FIRST_NAME, errorShown());
        ((EditText) signup.findViewById(R.id.createAccFirstName)).setText("Amina");
        signupBtn.performClick();
        assertEquals(AppConstants.INVALID_LAST_NAME, errorShown());
        ((EditText) signup.findViewById(R.id.createAccLastName)).setText("Okello");
        signupBtn.performClick();
        assertEquals(AppConstants.INVALID_DATE_OF_BIRTH, errorShown());

        signup.findViewById(R.id.createAccDoB).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        DatePicker picker = dates.findViewById(R.id.datePicker);
        // Seventeen years before the current year is under the minimum age, and that refusal
        // appears as a toast, not as the error dialog.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 17, 0, 1);
        dates.findViewById(R.id.dateOk).performClick();
        assertEquals(AppConstants.INVALID_DATE_OF_BIRTH + " Minimum age required is 18.", ShadowToast.getTextOfLatestToast());
        // DatePicker months start at 0, so month 4 is May. The field shows day-month-year with no
        // padding: 17-5-1990.
        picker.updateDate(1990, 4, 17);
        dates.findViewById(R.id.dateOk).performClick();
        assertEquals("17-5-1990", ((TextView) signup.findViewById(R.id.createAccDoB)).getText().toString());

        signupBtn.performClick();
        assertEquals(AppConstants.INVALID_BUSINESS_NAME, errorShown());
        ((EditText) signup.findViewById(R.id.createAccBusinessName)).setText("Amina Shop");
        signupBtn.performClick();
        assertEquals(AppConstants.INVALID_PHONE_NUMBER, errorShown());
        // The hint result is handed in directly with request code 123. The credential
        // "+256700000001" fills the number field without its dial code, as 700000001.
        signup.onActivityResult(123, Activity.RESULT_OK,
                new Intent().putExtra(Credential.EXTRA_KEY, new Credential.Builder("+256700000001").build()));
        assertEquals("700000001", ((EditText) signup.findViewById(R.id.createAccPhoneNumberEditText)).getText().toString());
        signupBtn.performClick();
        assertEquals(AppConstants.INVALID_PIN, errorShown());
        EditText pin = signup.findViewById(R.id.createAccPin);
        // A PIN that is too short gets a longer message than an empty one.
        pin.setText("12");
        signupBtn.performClick();
        assertEquals(AppConstants.INVALID_PIN + " Pin must be four(4) digit", errorShown());
        pin.setText("4321");
        ((EditText) signup.findViewById(R.id.createAccReferralCodee)).setText("REF0001");
        signupBtn.performClick();
        assertEquals(AppConstants.INVALID_TERMS_CONDITION, errorShown());

        ((CheckBox) signup.findViewById(R.id.createAccAgreeCheckBox)).setChecked(true);
        signupBtn.performClick();
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.await(() -> (next[0] = shadowOf(signup).getNextStartedActivity()) != null));
        assertEquals(OtpVerification.class.getName(), next[0].getComponent().getClassName());
        // The referral code is kept in preferences, and the server issued a code under the full
        // international number.
        assertEquals("REF0001", ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_SIGN_UP_REFERRAL_CODE));
        assertNotNull(server.lastOtp("256700000001"));
    }

    /** Started with the sign-up details: a type must be chosen; the business account is created in the picked country. */
    @Test
    public void selectAccountCreatesBusinessAccount() throws Exception {
        // Stands in for the sign-up details that the account-type screen is started with, country
        // KE and dial code 254 included.
        Intent details = new Intent(RuntimeEnvironment.getApplication(), SelectAccount.class)
                .putExtra(AppConstants.USER_FIRST_NAME, "Juma").putExtra(AppConstants.USER_LAST_NAME, "Otieno")
                .putExtra(AppConstants.USER_DOB, "1985-3-9").putExtra(AppConstants.USER_BUSINESS_NAME, "Juma Store")
                .putExtra(AppConstants.USER_PIN, "5678").putExtra(AppConstants.USER_PHONE_NUMBER, "0722000001")
                .putExtra(AppConstants.USER_PHONE_CODE, "254").putExtra(AppConstants.USER_COUNTRY_CODE, "KE");
        SelectAccount select = Robolectric.buildActivity(SelectAccount.class, details).setup().get();
        // Continuing before picking a type is refused with the account-type error.
        select.findViewById(R.id.accTypeContinueBtn).performClick();
        assertEquals(AppConstants.INVALID_ACC_TYPE, errorShown());

        // Tapping the business option marks its layout as activated.
        select.findViewById(R.id.accTypeBusinessLayout).performClick();
        assertTrue(select.findViewById(R.id.accTypeBusinessLayout).isActivated());
        select.findViewById(R.id.ccpAccType).performClick();
        ListView regions = ShadowAlertDialog.getLatestAlertDialog().getListView();
        int uganda = 0;
        while (!regions.getItemAtPosition(uganda).toString().startsWith("Uganda")) uganda++;
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(uganda);
        assertEquals("Uganda", ((TextView) select.findViewById(R.id.accTypeCountryName)).getText().toString());

        // With no server, the create call fails with the internet error, and no progress dialog
        // may be left showing.
        AppConstants.API_URL = "http://127.0.0.1:1/"; // no network
        select.findViewById(R.id.accTypeContinueBtn).performClick();
        assertTrue(TestSupport.await(() -> AppConstants.INTERNET_ERROR_MSG.equals(errorShown())));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof CustomProgressDialog && d.isShowing()));
        TestSupport.server();
        select.findViewById(R.id.accTypeContinueBtn).performClick();
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.await(() -> (next[0] = shadowOf(select).getNextStartedActivity()) != null));
        assertEquals(OtpVerification.class.getName(), next[0].getComponent().getClassName());
        String id = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_USER_ID);
        // Verifying the issued code from outside returns the created user. The phone "0722000001"
        // loses its leading 0 and gains 254, giving 254722000001. The signup country is the UG
        // picked in the dialog, not the KE from the intent.
        JsonObject user = JsonParser.parseString(post("auth/verify_otp", "user_id=" + id + "&otp=" + server.lastOtp(id), ""))
                .getAsJsonObject().getAsJsonObject("data");
        assertEquals("254722000001", user.get("phone_number").getAsString());
        assertEquals("2", user.getAsJsonObject("role").get("id").getAsString());
        assertEquals("UG", user.get("signup_country").getAsString());
    }

    private String idOf(String token) {
        // Asks the server for the user JSON behind the token and reads its id field.
        return JsonParser.parseString(server.userJson(token)).getAsJsonObject().get("id").getAsString();
    }

    /** A call to the stub server made outside the app (another device of the same user). */
    private String post(String path, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The header is sent even for an empty token, as plain "Bearer ".
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // HttpURLConnection throws an IOException here for error statuses, so a refused call fails
        // the test instead of returning a body.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Returns null when the latest dialog is missing or is not the app's error dialog, so awaits
     * on a message keep waiting rather than failing.
     */
    private static String errorShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || dialog.findViewById(R.id.dialogErrorMessageTV) == null) return null;
        return ((TextView) dialog.findViewById(R.id.dialogErrorMessageTV)).getText().toString();
    }
}

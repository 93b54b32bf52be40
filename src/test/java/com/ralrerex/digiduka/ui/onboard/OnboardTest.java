package com.ralrerex.digiduka.ui.onboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.TestSupport;
import com.ralrerex.digiduka.controller.ApplicationController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Walkthrough, phone login, one-time code, sign-up and account type against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OnboardTest {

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

    private static String errorShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.dialogErrorMessageTV)).getText().toString();
    }
}

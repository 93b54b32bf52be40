/*
 * Tests the screens behind MainActivity's drawer against the stub server. Each test signs in a
 * fresh user through login, opens one screen, and drives it with type and clickFor. clickFor waits
 * for a success or error dialog with an exact message and dismisses it. The Intercom checks rely
 * on ShadowLog, and the printer test uses shadowed Bluetooth with Printooth's list of printed
 * pages. The static phone counter is shared by all tests in the class, so each new user gets its
 * own number.
 */
package com.ralrerex.digiduka.ui.drawer_items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.mazenrashed.printooth.Printooth;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.TestSupport;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.UserAPI;
import com.ralrerex.digiduka.model.object_class.UserReferral;
import com.ralrerex.digiduka.ui.drawer_items.kyc.VerifyUserMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Calendar;

/** The drawer's items: profile, security, promo codes, share and earn, support, FAQs, printer. */
@RunWith(RobolectricTestRunner.class)
public class DrawerItemsTest {

    /**
     * Counts users made by this class, so phone numbers never repeat while the server keeps
     * earlier users.
     */
    private static int phones;

    /** Signs a new user in (PIN 1234, born 1990-1-1) and returns its id. */
    public static String login() {
        // The first call makes 254700100001: "2547001" followed by the counter padded to five
        // digits. Each user has role "2" and balance "100".
        TestSupport.login(String.format("2547001%05d", ++phones), "2", "100");
        // Reads back the id that TestSupport.login stored in preferences.
        return ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_USER_ID, "");
    }

    /** The text of the latest success or error dialog, or null. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so an earlier dialog still held by ShadowDialog
        // cannot be read as the new message.
        if (d == null || !d.isShowing()) return null;
        TextView tv = d.findViewById(R.id.dialogErrorMessageTV);
        // The error view is looked up first, then the success view.
        if (tv == null) tv = d.findViewById(R.id.dialogSuccessMessageTV);
        return tv == null ? null : tv.getText().toString();
    }

    /** Clicks the view and waits for a dialog with the message. */
    public static void clickFor(Activity a, int id, String message) {
        a.findViewById(id).performClick();
        // The failure text shows both the expected message and what was on screen.
        assertTrue(message + " / " + dialogText(), TestSupport.await(() -> message.equals(dialogText())));
        // Dismissing means a later clickFor expecting the same message must wait for a new dialog.
        ShadowDialog.getLatestDialog().dismiss();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerOpensEachItemAndFaqsInIntercom() {
        login();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.navLayoutMenuList);
        // Entries follow the drawer's item order. The null at index 2 marks the FAQ item, which
        // starts no activity and goes to Intercom.
        Class<?>[] opens = {UserProfile.class, SecurityActivity.class, null, SupportActivity.class, PrinterActivity.class,
                ShareAndEarnActivity.class, PromoCodeActivity.class, VerifyUserMain.class};
        for (int i = 0; i < opens.length; i++) {
            // Clearing the log first lets intercomCalled see only this click.
            ShadowLog.clear();
            list.performItemClick(null, i, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            if (opens[i] == null) {
                assertNull(next);
                assertTrue(intercomCalled());
            } else {
                assertEquals(opens[i].getName(), next.getComponent().getClassName());
            }
        }
    }

    /** Intercom (placeholder keys) logs each call it is handed. */
    private static boolean intercomCalled() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if ("Intercom".equals(item.tag)) return true;
        return false;
    }

    @Test
    public void profileEditIsSavedAndVerifiedIdentityLocksTheNames() {
        String id = login();
        // Identity is approved before the screen opens, so it loads with the names locked.
        TestSupport.server().reviewKyc(id, "identity_verification", "approved");
        Activity a = Robolectric.buildActivity(UserProfile.class).setup().get();
        // The seeded user's first name is "Test" and its business name is "Test Shop".
        assertEquals("Test", text(a, R.id.userProfileFirstName));
        assertEquals("Test Shop", text(a, R.id.userProfileBusinessName));
        type(a, R.id.userProfileBusinessName, "Corner Shop");
        type(a, R.id.userProfilesAddress, "12 Moi Avenue");
        clickFor(a, R.id.userProfilesUpdateBtn, "User profile updated successfully.");
        assertEquals("Corner Shop", UserAPI.get().getBusiness_name());
        assertEquals("12 Moi Avenue", UserAPI.get().getAddress());
        type(a, R.id.userProfilesAddress, "12 Moi Avenue,  Nairobi");
        clickFor(a, R.id.userProfilesUpdateBtn, "User profile updated successfully.");
        // The address is saved exactly as typed, double space included.
        assertEquals("12 Moi Avenue,  Nairobi", UserAPI.get().getAddress());
        // With identity verified, the first name can no longer be edited while the address still
        // can.
        assertFalse(a.findViewById(R.id.userProfileFirstName).isEnabled());
        assertTrue(a.findViewById(R.id.userProfilesAddress).isEnabled());
    }

    @Test
    public void pinChangeIsKeptAndTheOldPinThenRefused() {
        login();
        Activity a = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        // Each group of four is old PIN, new PIN, confirmation and the expected message. The
        // second group retries the original 1234 after it has been replaced by 5678.
        String[] attempts = {"1234", "5678", "5678", "Pin updated successfully.",
                "1234", "4321", "4321", "The old PIN is incorrect."};
        for (int i = 0; i < attempts.length; i += 4) {
            type(a, R.id.securityOldPin, attempts[i]);
            type(a, R.id.securityNewPin, attempts[i + 1]);
            type(a, R.id.securityConfirmPin, attempts[i + 2]);
            clickFor(a, R.id.securityUpdatePinBtn, attempts[i + 3]);
        }
    }

    @Test
    public void pinChecks() {
        login();
        Activity a = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        // The checks run field by field: each click fills one more field and gets the next
        // message, ending with a confirmation that differs from the new PIN.
        clickFor(a, R.id.securityUpdatePinBtn, "Invalid old pin");
        type(a, R.id.securityOldPin, "1234");
        clickFor(a, R.id.securityUpdatePinBtn, "Invalid new pin");
        type(a, R.id.securityNewPin, "5678");
        clickFor(a, R.id.securityUpdatePinBtn, "Invalid confirm pin");
        type(a, R.id.securityConfirmPin, "5679");
        clickFor(a, R.id.securityUpdatePinBtn, "Confirm pin must match the new pin");
        // The reset is refused while no date of birth is picked.
        clickFor(a, R.id.securityActResetPinBtn, "Invalid user date of birth");
    }

    /** Picks a date in the date of birth dialog and presses OK. */
    private static void pickBirthDate(Activity a, int year, int month, int day) {
        a.findViewById(R.id.securityActDoB).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
        picker.findViewById(R.id.dateOk).performClick();
    }

    @Test
    public void pinResetChecksTheDateOfBirth() {
        String id = login();
        Activity a = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        // A birth date seventeen years back fails the minimum age of 18, and the date is not
        // taken.
        pickBirthDate(a, Calendar.getInstance().get(Calendar.YEAR) - 17, 1, 1);
        assertEquals("Invalid date of birth. Minimum age required is 18.", ShadowToast.getTextOfLatestToast());
        // The latest dialog is dismissed before the next pick.
        ShadowDialog.getLatestDialog().dismiss();
        pickBirthDate(a, 1991, 1, 1);
        // The label reads day-month-year without zero padding.
        assertEquals("1-1-1991", text(a, R.id.securityActDoB));
        // The user was seeded born on 1990-1-1, so 1991 does not match.
        clickFor(a, R.id.securityActResetPinBtn, "The date of birth does not match our records.");
        pickBirthDate(a, 1990, 1, 1);
        // The stored id is cleared before the reset; after a successful reset the preference holds
        // the user's id again.
        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_USER_ID, "");
        clickFor(a, R.id.securityActResetPinBtn, "Pin updated successfully.");
        assertEquals(id, ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_USER_ID, ""));
    }

    @Test
    public void promoCodeIsRedeemedIntoACouponAndHelpOpens() {
        // The referrer uses the 2547002 prefix but the same counter, so its phone is new too.
        String referrer = TestSupport.server().userJson(TestSupport.server().seedUser(String.format("2547002%05d", ++phones), "2", "1234", "0"));
        String code = JsonParser.parseString(referrer).getAsJsonObject().get("referral_code").getAsString();
        String id = login();
        ActivityController<PromoCodeActivity> screen = Robolectric.buildActivity(PromoCodeActivity.class).setup();
        Activity a = screen.get();
        type(a, R.id.promoCodeEditText, code);
        clickFor(a, R.id.promoCodeSubmitBtn, "Referral code redeemed successfully.");
        ListView coupons = a.findViewById(R.id.fragPromoCouponListView);
        assertTrue(TestSupport.await(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 1));
        TextView title = coupons.getAdapter().getView(0, null, coupons).findViewById(R.id.singleCouponTitle);
        // The coupon from the redeemed code is titled "coupon code - " followed by the code.
        assertEquals("coupon code - " + code, title.getText().toString());
        TestSupport.server().useCoupons(id);
        // Pausing and resuming reloads the coupons; once the server has marked them used, the list
        // is empty.
        screen.pause().resume();
        assertTrue(TestSupport.await(() -> coupons.getCount() == 0));
        a.findViewById(R.id.promoCodeFragHelpIcon).performClick();
        assertEquals(AppConstants.REFERRAL_HELP, shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void promoCodeChecks() {
        login();
        Activity a = Robolectric.buildActivity(PromoCodeActivity.class).setup().get();
        clickFor(a, R.id.promoCodeSubmitBtn, "Promo code cannot be empty.");
        type(a, R.id.promoCodeEditText, "AB1");
        // A three-character code is refused.
        clickFor(a, R.id.promoCodeSubmitBtn, "Invalid promo code.");
    }

    @Test
    public void shareAndEarnShowsTheCodeOnceIdentityIsVerified() {
        String id = login();
        // The expected code is fetched from the server with the signed-in user's token.
        String code = JsonParser.parseString(TestSupport.server().userJson(UserAPI.get().getToken()))
                .getAsJsonObject().get("referral_code").getAsString();
        // Emptying the locally stored referrals makes the screen ask the server rather than show a
        // saved result.
        ApplicationController.getInstance().getDatabaseHelper().emptyTable(UserReferral.class);
        Activity unverified = Robolectric.buildActivity(ShareAndEarnActivity.class).setup().get();
        assertTrue(TestSupport.await(() -> text(unverified, R.id.shareEarnActDesc).startsWith("Verify your identity")));
        assertEquals("Oops you do not Qualify.", text(unverified, R.id.shareEarnActTitle));
        // Before verification the share button is hidden.
        assertEquals(View.INVISIBLE, unverified.findViewById(R.id.shareEarnActShareBtn).getVisibility());

        TestSupport.server().reviewKyc(id, "identity_verification", "approved");
        Activity a = Robolectric.buildActivity(ShareAndEarnActivity.class).setup().get();
        assertTrue(TestSupport.await(() -> "You Qualify!".equals(text(a, R.id.shareEarnActTitle))));
        assertEquals(code, text(a, R.id.shareEarnActCode));
        a.findViewById(R.id.shareEarnLayoutCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy action puts exactly the referral code on the clipboard.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        a.findViewById(R.id.shareEarnActShareBtn).performClick();
        // The share button starts a chooser whose wrapped intent's text contains the code.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }

    @Test
    public void supportChatsInIntercomAndEmails() {
        login();
        Activity a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        ShadowLog.clear();
        a.findViewById(R.id.supportChatButton).performClick();
        assertTrue(intercomCalled());
        a.findViewById(R.id.supportEmailButton).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The subject ends with the user's first name, "Test".
        assertEquals("Support needed - Test", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body contains the user's phone number.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(UserAPI.get().getPhone_number()));
    }

    @Test
    public void printerIsPickedFromBondedDevicesAndPrintsATestPage() {
        // The connect permission and a shadowed, enabled adapter with one bonded device make that
        // device the only entry in the printer list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("PT-210");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        Activity a = Robolectric.buildActivity(PrinterActivity.class).setup().get();
        ListView list = a.findViewById(R.id.printerListView);
        assertEquals(1, list.getAdapter().getCount());
        // Picking the row stores the printer's name and address in preferences.
        list.performItemClick(null, 0, 0);
        ApplicationController app = ApplicationController.getInstance();
        assertEquals("PT-210", app.getPreferencesFor(AppConstants.PREFERENCE_PRINTER_NAME, ""));
        assertEquals("00:11:22:33:44:55", app.getPreferencesFor(AppConstants.PREFERENCE_PRINTER_ADDRESS, ""));
        ((Switch) a.findViewById(R.id.selectPrinterSwitch)).setChecked(false);
        // Turning the switch off stores false; the default of true shows the value was written.
        assertFalse(app.getPreferencesFor(AppConstants.PREFERENCE_PRINTER_SETTINGS, true));
        // The count is taken first because Printooth's printed list may hold pages from earlier
        // tests.
        int printed = Printooth.INSTANCE.getPrinted().size();
        a.findViewById(R.id.printerTextPrinteBtn).performClick();
        assertEquals(printed + 1, Printooth.INSTANCE.getPrinted().size());
        assertTrue(Printooth.INSTANCE.getPrinted().get(printed).contains("This is a print test page"));
        shadowOf(adapter).setBondedDevices(Collections.emptySet());
        a.findViewById(R.id.printerAddDeviceBtn).performClick();
        // With no bonded devices left, pressing add device reloads the list and it empties.
        assertTrue(TestSupport.await(() -> list.getCount() == 0));
    }
}

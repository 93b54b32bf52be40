/*
 * Drives ConfirmPaymentPage from its summary through payment to the outcome the polling service
 * reports. open presets the static summary rows and the intent extras, pay enters the PIN and
 * waits for the pending dialog, and poll runs PollingAPI once and waits for the success or failure
 * dialog. The pending transaction id kept in preferences connects the submit to the poll and is
 * cleared once an outcome is shown. Other tests check that the payment type reaches the server,
 * that adding money needs no PIN, and that PINs are checked first on the page and then by the
 * server.
 */
package com.ralrerex.digiduka.ui.payment;

import static com.ralrerex.digiduka.ui.payment.PayBillServiceTest.shownError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.TestSupport;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.PollingAPI;
import com.ralrerex.digiduka.model.api.TransactionAPI;
import com.ralrerex.digiduka.model.object_class.KeyValuePair;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

/** Confirm and pay: the summary, the PIN, the submit, the pending dialog and the polled outcome. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmPaymentPageTest {

    @After
    public void closeProgress() {
        AppConstants.hideDialog();
    }

    static ConfirmPaymentPage open(String action, int service, String type) {
        // keyValuePairs is static, so each open replaces the summary rows the page lists: a zero
        // processing fee and a total of 100.00.
        ConfirmPaymentPage.keyValuePairs = new ArrayList<>(Arrays.asList(
                new KeyValuePair("PROCESSING FEE", "0.00"), new KeyValuePair(AppConstants.TITLE_TOTAL_CHARGE, "100.00")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmPaymentPage.class)
                .putExtra("action", action).putExtra("service_type", service).putExtra("service", "Service")
                .putExtra("amt", 100.0).putExtra("phone_number", "254712345678").putExtra("phone_code", "254")
                .putExtra("type", type);
        return Robolectric.buildActivity(ConfirmPaymentPage.class, intent).setup().get();
    }

    /** Pays with the PIN; returns the pending dialog once the server accepted the request. */
    static Dialog pay(ConfirmPaymentPage a, String pin) {
        ((EditText) a.findViewById(R.id.confirmPayPagAccPin)).setText(pin);
        a.findViewById(R.id.confirmPayPagPayBtn).performClick();
        // The pending dialog only appears after the server accepted the request, so this wait also
        // covers the submit.
        assertTrue(TestSupport.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.pendingDialogMessage) != null));
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the polling service once; returns the outcome dialog it shows. */
    static Dialog poll(int outcomeId) {
        // Creating the service and sending it a single start command runs one polling pass, with
        // start id 1.
        Robolectric.buildService(PollingAPI.class).create().startCommand(0, 1);
        assertTrue(TestSupport.await(() -> ShadowDialog.getLatestDialog().findViewById(outcomeId) != null));
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static String pendingId() {
        // Defaults to "" so a cleared id and a missing id read the same.
        return ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_TRANSACTION_ID, "");
    }

    @Test
    public void airtimePaidWithPinIsPolledToSuccess() {
        TestSupport.login("254711000002", "2", "5000");
        ConfirmPaymentPage a = open("airtime", 1, "prepaid");
        // Three rows are rendered for the two preset pairs.
        assertEquals(3, ((LinearLayout) a.findViewById(R.id.confirmPayPagItemLayoutList)).getChildCount());
        assertEquals("100.00", ((TextView) a.findViewById(R.id.confirmPayPagTotalCharge)).getText().toString());

        Dialog pending = pay(a, "1234");
        assertTrue(text(pending, R.id.pendingDialogMessage).contains("being processed"));
        String id = pendingId();
        // The stored request keeps the payment type passed in as "type".
        assertEquals("prepaid", TransactionAPI.getTransactionRequestById(id).getPaymentType());
        // Submitting starts PollingAPI, which is what later reports the outcome.
        assertEquals(PollingAPI.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());

        Dialog outcome = poll(R.id.successPopMessage);
        assertEquals("Safaricom Airtime payment of KES 100.00 to 254712345678 was successful.", text(outcome, R.id.successPopMessage));
        // A success clears the pending id.
        assertEquals("", pendingId());
        outcome.findViewById(R.id.successPopViewDetails).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(id, details.getStringExtra("TRANS_ID"));
    }

    @Test
    public void subscriptionIsSentWithThePaymentTypeChosen() throws IOException {
        String token = TestSupport.login("254711019002", "2", "5000").getToken();
        // With no preset summary rows the page must still open and pay.
        ConfirmPaymentPage.keyValuePairs = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmPaymentPage.class)
                .putExtra("action", "internet_tv").putExtra("service_type", 10).putExtra("service", "GOtv")
                .putExtra("amt", 100.0).putExtra("phone_number", "254712345678").putExtra("acc", "7012345678")
                .putExtra("type", "prepaid");
        pay(Robolectric.buildActivity(ConfirmPaymentPage.class, intent).setup().get(), "1234");

        // The server's transaction list, read with the same user's token, must show "prepaid" as
        // the type of its first entry.
        URLConnection c = new URL(TestSupport.server().baseUrl() + "transactions").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        try (InputStreamReader in = new InputStreamReader(c.getInputStream())) {
            assertEquals("prepaid", JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("data")
                    .get(0).getAsJsonObject().get("type").getAsString());
        }
    }

    @Test
    public void paymentAboveTheBalanceIsPolledToFailureAndRetryRefillsTheForm() {
        // A balance of 50 cannot cover the 100.00 payment, so the poll reports a failure.
        TestSupport.login("254711000003", "2", "50");
        ConfirmPaymentPage a = open("airtime", 1, "prepaid");
        pay(a, "1234");
        String id = pendingId();

        Dialog outcome = poll(R.id.failedPopMessage);
        assertTrue(text(outcome, R.id.failedPopMessage).endsWith("failed: insufficient wallet balance."));
        outcome.findViewById(R.id.failedPopRetryBtn).performClick();
        // Retry reopens PayBillService with the failed transaction's id. The form is refilled from
        // it: the amount comes out as "100.0" from the double, and the number loses its 254 code.
        Intent retry = shadowOf(a).getNextStartedActivity();
        assertEquals(PayBillService.class.getName(), retry.getComponent().getClassName());
        assertEquals(id, retry.getStringExtra("TRANS_ID"));

        PayBillService form = Robolectric.buildActivity(PayBillService.class, retry).setup().get();
        assertEquals("Safaricom Airtime", ((TextView) form.findViewById(R.id.payBillServiceMainTitle)).getText().toString());
        assertEquals("100.0", ((EditText) form.findViewById(R.id.payBillServiceAmountET)).getText().toString());
        assertEquals("712345678", ((EditText) form.findViewById(R.id.payBillServicePhoneNumberET)).getText().toString());
    }

    @Test
    public void addMoneyLoadsTheWalletWithoutPin() {
        TestSupport.login("254711000004", "2", "0");
        ConfirmPaymentPage a = open(AppConstants.ADD_MONEY, 20, null);
        // With a null type and the add-money action the PIN field is hidden and the button reads
        // "Load Wallet".
        assertEquals(View.GONE, a.findViewById(R.id.confirmPayPagAccPin).getVisibility());
        assertEquals("Load Wallet", ((Button) a.findViewById(R.id.confirmPayPagPayBtn)).getText().toString());

        // An empty PIN is entered because the hidden field is not asked for.
        pay(a, "");
        assertEquals(AppConstants.ADD_MONEY, TransactionAPI.getTransactionRequestById(pendingId()).getPaymentType());
        Dialog outcome = poll(R.id.successPopMessage);
        assertEquals("Wallet load of KES 100.00 from M-Pesa 254712345678 was successful.", text(outcome, R.id.successPopMessage));
    }

    @Test
    public void pinIsCheckedHereThenByTheServer() {
        TestSupport.login("254711000005", "2", "5000");
        ConfirmPaymentPage a = open("airtime", 1, "prepaid");
        EditText pin = a.findViewById(R.id.confirmPayPagAccPin);
        // An empty and a two-digit PIN are both refused on the page with the same error; each
        // dialog is dismissed so the next read sees a fresh one.
        for (String bad : new String[]{"", "12"}) {
            pin.setText(bad);
            a.findViewById(R.id.confirmPayPagPayBtn).performClick();
            assertEquals(AppConstants.INVALID_PIN, shownError());
            ShadowDialog.getLatestDialog().dismiss();
        }
        pin.setText("9999");
        a.findViewById(R.id.confirmPayPagPayBtn).performClick();
        // A well-formed but wrong PIN reaches the server, whose message is shown, and no polling
        // service is started.
        assertTrue(TestSupport.await(() -> "Invalid account PIN.".equals(shownError())));
        assertNull(shadowOf(a).getNextStartedService());
    }
}

/*
 * Checks how outcomes arriving through OneSignal are shown, and where a tapped push leads. Three
 * tests pay through ConfirmPaymentPageTest's open and pay, then read pendingId for the transaction
 * waiting on an outcome. A delivered success must show one outcome dialog and clear pendingId; a
 * delivered failure must offer a retry of the transfer; a success reached by polling must lead
 * back to the services screen. The last test feeds OneSignal.open payloads with a transaction id,
 * with none, and null.
 */
package com.ralrerex.digiduka.ui.payment;

import static com.ralrerex.digiduka.ui.payment.ConfirmPaymentPageTest.open;
import static com.ralrerex.digiduka.ui.payment.ConfirmPaymentPageTest.pay;
import static com.ralrerex.digiduka.ui.payment.ConfirmPaymentPageTest.pendingId;
import static com.ralrerex.digiduka.ui.payment.ConfirmPaymentPageTest.poll;
import static com.ralrerex.digiduka.ui.payment.ConfirmPaymentPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.onesignal.OneSignal;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.TestSupport;
import com.ralrerex.digiduka.ui.notification.NotificationActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The outcome pushed through OneSignal: the dialog for the pending request, and a tapped push. */
@RunWith(RobolectricTestRunner.class)
public class PushedOutcomeTest {

    @After
    public void closeProgress() {
        // Static call, so a progress dialog left by one test is closed before the next.
        AppConstants.hideDialog();
    }

    static JSONObject push(String id, String status) throws JSONException {
        // The message is "Pushed " plus the status, which is exactly the text the outcome dialogs
        // are expected to show.
        return new JSONObject().put("transaction_id", id).put("status", status).put("message", "Pushed " + status);
    }

    @Test
    public void pushedSuccessShowsTheOutcomeOnce() throws JSONException {
        TestSupport.login("254711000007", "2", "5000");
        pay(open("airtime", 1, "prepaid"), "1234");
        // Read after pay so it holds the id of the transaction now waiting on an outcome.
        String id = pendingId();

        OneSignal.deliver(push(id, "successful"), "Digiduka", "");
        Dialog outcome = ShadowDialog.getLatestDialog();
        assertEquals("Pushed successful", text(outcome, R.id.successPopMessage));
        // Once the outcome for the pending transaction arrives, pendingId is "".
        assertEquals("", pendingId());
        // Delivering the same push again opens no new dialog: the latest dialog is still the same
        // object.
        OneSignal.deliver(push(id, "successful"), "Digiduka", "");
        assertSame(outcome, ShadowDialog.getLatestDialog());
        outcome.findViewById(R.id.successPopClose).performClick();
        // The close click's intent is recorded on the application, not on an activity, and carries
        // "SERVICE" under the key "SERVICE".
        assertEquals("SERVICE", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("SERVICE"));
    }

    @Test
    public void closingThePolledSuccessReturnsToTheServices() {
        TestSupport.login("254711019001", "2", "5000");
        ConfirmPaymentPage a = open("airtime", 1, "prepaid");
        pay(a, "1234");
        // poll returns the dialog showing successPopMessage; its close button starts MainActivity
        // on the activity itself.
        poll(R.id.successPopMessage).findViewById(R.id.successPopClose).performClick();
        Intent services = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), services.getComponent().getClassName());
        assertEquals("SERVICE", services.getStringExtra("SERVICE"));
    }

    @Test
    public void pushedFailureRetriesTheTransfer() throws JSONException {
        TestSupport.login("254711000008", "2", "0");
        // A send-money transfer with service id 23 and no type.
        ConfirmPaymentPage a = open(AppConstants.SEND_MONEY, 23, null);
        pay(a, "1234");
        String id = pendingId();

        OneSignal.deliver(push(id, "failed"), "Digiduka", "");
        Dialog outcome = ShadowDialog.getLatestDialog();
        assertEquals("Pushed failed", text(outcome, R.id.failedPopMessage));
        // Retry starts AddSendMoney with the SEND_MONEY key and the failed transaction's id under
        // TRANS_ID.
        outcome.findViewById(R.id.failedPopRetryBtn).performClick();
        Intent retry = shadowOf(a).getNextStartedActivity();
        assertEquals(AddSendMoney.class.getName(), retry.getComponent().getClassName());
        assertEquals(AppConstants.SEND_MONEY, retry.getStringExtra("key"));
        assertEquals(id, retry.getStringExtra("TRANS_ID"));
    }

    @Test
    public void tappedPushOpensTheReceiptOrTheNotifications() throws JSONException {
        // A payload with a transaction_id opens MainActivity with that id under TRANS_ID.
        OneSignal.open(new JSONObject().put("transaction_id", "1001"), "Digiduka", "");
        Intent receipt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), receipt.getComponent().getClassName());
        assertEquals("1001", receipt.getStringExtra("TRANS_ID"));

        // Both an empty payload and a null one open NotificationActivity.
        OneSignal.open(new JSONObject(), "Digiduka", "");
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), list.getComponent().getClassName());

        OneSignal.open(null, "Digiduka", "");
        Intent bare = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), bare.getComponent().getClassName());
    }
}

/*
 * Exercises the pay-bill form under Robolectric: a fee quote that opens the confirm page, each
 * refused input, and a service reported down. Before every test, signIn signs an account in and
 * sets the SIM country; after every test, closeProgress hides any progress dialog. Each test gets
 * a PayBillService from open with a service id, writes the form through fill and clicks confirm.
 * It then reads the result either from the next started activity or, through shownError, from the
 * error dialog shown last.
 */
package com.ralrerex.digiduka.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.TestSupport;
import com.ralrerex.digiduka.model.object_class.KeyValuePair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Pay a bill: the form, its checks and the fee quote that opens the confirm page. */
@RunWith(RobolectricTestRunner.class)
public class PayBillServiceTest {

    @Before
    public void signIn() {
        // Runs before every test, so each test starts from a signed-in session with the same three
        // arguments.
        TestSupport.login("254711000001", "2", "5000");
        Context ctx = RuntimeEnvironment.getApplication();
        // Sets the SIM country to "ke" for every test; eachBadInputIsRefusedBeforeAnyQuote then
        // expects the country code field to read "254".
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("ke");
    }

    @After
    public void closeProgress() {
        // hideDialog is a static call, so running it after every test closes a progress dialog
        // that a quote left showing before the next test builds its activity.
        AppConstants.hideDialog();
    }

    /**
     * The service id goes in the "id" extra, and setup() takes the activity through its start-up
     * callbacks, so the returned form is ready to be filled and clicked.
     */
    static PayBillService open(int serviceId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayBillService.class).putExtra("id", serviceId);
        return Robolectric.buildActivity(PayBillService.class, intent).setup().get();
    }

    /**
     * Writes all three fields on every call; a caller passes "" to leave one of them empty.
     */
    static void fill(Activity a, String phone, String amount, String account) {
        ((EditText) a.findViewById(R.id.payBillServicePhoneNumberET)).setText(phone);
        ((EditText) a.findViewById(R.id.payBillServiceAmountET)).setText(amount);
        ((EditText) a.findViewById(R.id.payBillServiceAccNumber)).setText(account);
    }

    /** Text of the error dialog shown last, or null. */
    static String shownError() {
        // Returns null when no dialog has been shown, when the latest one was dismissed, or when
        // the latest one has no dialogErrorMessageTV, as with a progress dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView tv = d == null || !d.isShowing() ? null : d.findViewById(R.id.dialogErrorMessageTV);
        return tv == null ? null : tv.getText().toString();
    }

    @Test
    public void airtimeVoucherQuoteOpensConfirmPage() {
        // Service id 3 is the one whose two kinds and amount list this test selects.
        PayBillService a = open(3);
        Spinner kind = a.findViewById(R.id.payBillFragSpinner);
        // The kind spinner fills later, so await polls until it holds its two entries before a
        // selection is made.
        assertTrue(TestSupport.await(() -> kind.getCount() == 2));
        kind.setSelection(1);
        ((Spinner) a.findViewById(R.id.payBillFragAmtSpinner)).setSelection(2);
        // Idling the main looper runs the spinners' selection callbacks, which write the chosen
        // amount "250" into the amount field.
        shadowOf(a.getMainLooper()).idle();
        assertEquals("250", ((EditText) a.findViewById(R.id.payBillServiceAmountET)).getText().toString());
        ((EditText) a.findViewById(R.id.payBillServicePhoneNumberET)).setText("0712345678");

        // The click starts the quote; await then polls the activity's record of started intents,
        // and the one-element array lets the lambda hand the intent out.
        a.findViewById(R.id.payBillServiceConfirmBtn).performClick();
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
        assertEquals(ConfirmPaymentPage.class.getName(), next[0].getComponent().getClassName());
        assertEquals("airtime", next[0].getStringExtra("action"));
        // The phone typed as "0712345678" reaches the confirm page as "254712345678", with the
        // leading 0 replaced by the country code.
        assertEquals("254712345678", next[0].getStringExtra("phone_number"));
        assertEquals(250.0, next[0].getDoubleExtra("amt", 0), 0);
        assertEquals(3, next[0].getIntExtra("service_type", -1));
        // is_direct_topup is a static flag on PayBillService, so its value here is read after the
        // quote, not from the intent.
        assertFalse(PayBillService.is_direct_topup);
        // ConfirmPaymentPage.keyValuePairs is static; the loop passes only if some row pairs
        // TITLE_TOTAL_CHARGE with "250.00", the amount with two decimals.
        boolean total = false;
        for (KeyValuePair p : ConfirmPaymentPage.keyValuePairs) {
            total |= p.getKey().equals(AppConstants.TITLE_TOTAL_CHARGE) && p.getValue().equals("250.00");
        }
        assertTrue(total);
    }

    @Test
    public void eachBadInputIsRefusedBeforeAnyQuote() {
        // Service 5 is the one whose form shows an account field, used here for the empty-account
        // row.
        PayBillService a = open(5);
        TextView code = a.findViewById(R.id.payBillServiceCountryCodeTV);
        assertEquals("254", code.getText().toString());
        // Each row is country code, phone, amount, account and expected message, and each breaks
        // one field: empty code, empty or five-digit phone, empty or 0.5 amount, empty account.
        String[][] cases = {
                {"", "0712345678", "100", "123", AppConstants.INVALID_SELECTED_COUNTRY},
                {"254", "", "100", "123", AppConstants.INVALID_PHONE_NUMBER},
                {"254", "07123", "100", "123", AppConstants.INVALID_PHONE_NUMBER},
                {"254", "0712345678", "", "123", AppConstants.INVALID_AMOUNT},
                {"254", "0712345678", "0.5", "123", AppConstants.INVALID_AMOUNT},
                {"254", "0712345678", "100", "", AppConstants.INVALID_ACC_NUMBER},
        };
        // The error dialog is dismissed after each row, so shownError on the next row cannot
        // return the previous message.
        for (String[] c : cases) {
            code.setText(c[0]);
            fill(a, c[1], c[2], c[3]);
            a.findViewById(R.id.payBillServiceConfirmBtn).performClick();
            assertEquals(c[4], shownError());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // Idling after the loop lets any queued start be recorded; a null intent means no row got
        // as far as the confirm page.
        shadowOf(a.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void serviceDownShowsTheDialogInsteadOfConfirming() {
        // Marks service 5 down on the stub server; the finally block marks it up again even when
        // an assertion fails, so later tests find the service working.
        TestSupport.server().serviceUp(5, false);
        try {
            PayBillService a = open(5);
            fill(a, "0712345678", "100", "14234567");
            a.findViewById(R.id.payBillServiceConfirmBtn).performClick();
            String expected = "External KPLC Electricity Service Down. Please Try Again Later";
            // The down message comes with the server's reply, so await polls until shownError
            // returns it.
            assertTrue(TestSupport.await(() -> expected.equals(shownError())));
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            TestSupport.server().serviceUp(5, true);
        }
    }
}

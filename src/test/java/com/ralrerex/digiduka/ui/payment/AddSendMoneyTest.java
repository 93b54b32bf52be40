/*
 * Drives the add-money and send-money form, one activity whose mode comes from the "key" extra,
 * for a signed-in user with a Kenyan SIM. The send test picks a provider through the searchable
 * picker, fills the form and waits for the fee quote to open ConfirmPaymentPage with the computed
 * extras. The refusal test checks that each bad field stops at an error dialog and that no page is
 * started. Fields are set directly through fill, and errors are read with
 * PayBillServiceTest.shownError.
 */
package com.ralrerex.digiduka.ui.payment;

import static com.ralrerex.digiduka.ui.payment.PayBillServiceTest.shownError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Add and send money: the provider, the checks and the fee quote that opens the confirm page. */
@RunWith(RobolectricTestRunner.class)
public class AddSendMoneyTest {

    @Before
    public void signIn() {
        TestSupport.login("254711000006", "2", "5000");
        Context ctx = RuntimeEnvironment.getApplication();
        // A Kenyan SIM country gives the form a known starting country for every test.
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("ke");
    }

    @After
    public void closeProgress() {
        // Hides the shared progress dialog so one left open by a test does not carry into the
        // next.
        AppConstants.hideDialog();
    }

    static AddSendMoney open(String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSendMoney.class).putExtra("key", key);
        return Robolectric.buildActivity(AddSendMoney.class, intent).setup().get();
    }

    static void fill(AddSendMoney a, String code, String phone, String amount) {
        ((TextView) a.findViewById(R.id.addSendMoneyCountryCodeTV)).setText(code);
        ((EditText) a.findViewById(R.id.addSendMoneyPhoneNumberET)).setText(phone);
        ((EditText) a.findViewById(R.id.addSendMoneyAmountET)).setText(amount);
    }

    @Test
    public void sendMoneyToAPickedProviderOpensConfirmPage() {
        AddSendMoney a = open(AppConstants.SEND_MONEY);
        TextView provider = a.findViewById(R.id.addSendMoneySelectServiceTV);
        assertEquals("Send to M-Pesa", provider.getText().toString());
        provider.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.selectServiceListView);
        ((SearchView) picker.findViewById(R.id.selectServiceSearchView)).setQuery("wallet", false);
        assertTrue(TestSupport.await(() -> list.getAdapter().getCount() == 1));
        // The click is given a real row view from the adapter, as the picker's item handler may
        // read it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("Wallet Transfer", provider.getText().toString());

        fill(a, "254", "0722000111", "300");
        a.findViewById(R.id.addSendMoneyNextBtn).performClick();
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
        assertEquals(ConfirmPaymentPage.class.getName(), next[0].getComponent().getClassName());
        assertEquals(AppConstants.SEND_MONEY, next[0].getStringExtra("action"));
        // Wallet Transfer is sent as service type 23. The number "0722000111" becomes
        // 254722000111, with its leading 0 replaced by the code.
        assertEquals(23, next[0].getIntExtra("service_type", -1));
        assertEquals("254722000111", next[0].getStringExtra("phone_number"));
        assertEquals(300.0, next[0].getDoubleExtra("amt", 0), 0);
    }

    @Test
    public void eachBadInputIsRefusedBeforeAnyQuote() {
        AddSendMoney a = open(AppConstants.ADD_MONEY);
        assertEquals("M-Pesa", ((TextView) a.findViewById(R.id.addSendMoneySelectServiceTV)).getText().toString());
        // Each row lists code, phone, amount and the expected error; the rows follow the order of
        // the checks, country, phone and then amount.
        String[][] cases = {
                {"", "0712345678", "100", AppConstants.INVALID_SELECTED_COUNTRY},
                {"254", "", "100", AppConstants.INVALID_PHONE_NUMBER},
                {"254", "07123", "100", AppConstants.INVALID_PHONE_NUMBER},
                {"254", "0712345678", "", AppConstants.INVALID_AMOUNT},
                {"254", "0712345678", ".", AppConstants.INVALID_AMOUNT},
        };
        for (String[] c : cases) {
            fill(a, c[0], c[1], c[2]);
            a.findViewById(R.id.addSendMoneyNextBtn).performClick();
            assertEquals(c[3], shownError());
            // Dismissing the dialog makes the next shownError read the new dialog rather than the
            // previous one.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // After idling, no activity has been started, so none of the bad inputs reached the quote.
        shadowOf(a.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}

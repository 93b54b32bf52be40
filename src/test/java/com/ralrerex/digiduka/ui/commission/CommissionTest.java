/*
 * Tests the Commission tab of MainActivity, its redeem dialog and the CommissionList screen
 * against the stub server. Each test first sets up an Agent from the wallet tests and usually
 * calls sell; after one sell(100) the tab shows a commission of 6. commissionTab opens the tab and
 * waits for that figure. redeem drives the PIN dialog and returns the message of the dialog that
 * follows. The list tests page through sales and cut off the server halfway, as the Activator
 * tests do.
 */
package com.ralrerex.digiduka.ui.commission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.TestSupport;
import com.ralrerex.digiduka.model.api.WalletAPI;
import com.ralrerex.digiduka.model.object_class.Wallet;
import com.ralrerex.digiduka.ui.wallet.Agent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/** The Commission tab, its redeem dialog, and the commission list. */
@RunWith(RobolectricTestRunner.class)
public class CommissionTest {

    private static MainActivity commissionTab() {
        // The WALLET extra opens MainActivity on its wallet screen, where this button leads to the
        // commission view.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("WALLET", "WALLET")).setup().get();
        main.findViewById(R.id.paymentFragBtnPayBill).performClick();
        // Waiting for the text to read "6" ties this helper to a single sell(100) before it; any
        // other sales make it time out.
        assertTrue(TestSupport.await(() -> main.findViewById(R.id.commissionFragAmt) != null
                && ((TextView) main.findViewById(R.id.commissionFragAmt)).getText().toString().equals("6")));
        return main;
    }

    private static void tapRow(MainActivity main, int row) {
        ListView list = main.findViewById(R.id.commissionFragListView);
        // getView builds a real row view for the click; position and id are both the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static TextView redeem(MainActivity main, String pin) {
        // Row 3 is the redeem row, which opens the PIN dialog.
        tapRow(main, 3);
        Dialog pinDialog = ShadowDialog.getLatestDialog();
        ((EditText) pinDialog.findViewById(R.id.confrimPinET)).setText(pin);
        pinDialog.findViewById(R.id.confrimPinSend).performClick();
        TextView[] message = new TextView[1];
        TestSupport.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Success and error dialogs use different text views, so whichever one the newest
            // dialog has is kept.
            message[0] = d.findViewById(R.id.dialogSuccessMessageTV) != null
                    ? d.findViewById(R.id.dialogSuccessMessageTV) : d.findViewById(R.id.dialogErrorMessageTV);
            // Comparing against pinDialog stops the PIN dialog itself from counting as the result.
            return d != pinDialog && d.isShowing() && message[0] != null;
        });
        return message[0];
    }

    @Test
    public void redeemMovesTheCommissionIntoTheBalance() throws Exception {
        new Agent().sell(100);
        MainActivity main = commissionTab();
        // The tab shows four rows. Row 0 starts CommissionList and row 2 starts
        // CommissionCalculator; each check reads the next started intent.
        assertEquals(4, ((ListView) main.findViewById(R.id.commissionFragListView)).getCount());
        tapRow(main, 0);
        assertEquals(CommissionList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tapRow(main, 2);
        assertEquals(CommissionCalculator.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        assertEquals("Commission redeemed successfully!", redeem(main, "1234").getText().toString());
        // After redeeming, the commission figure drops to "0".
        assertTrue(TestSupport.await(() -> ((TextView) main.findViewById(R.id.commissionFragAmt)).getText().toString().equals("0")));
    }

    @Test
    public void redeemRefusesAWrongOrShortPin() throws Exception {
        new Agent().sell(100);
        MainActivity main = commissionTab();
        assertEquals("Invalid account PIN.", redeem(main, "9999").getText().toString());
        // A wrong four-digit PIN gets the server's refusal. A two-digit PIN gets the app's
        // INVALID_PIN text. The second call taps the redeem row again on the same screen.
        assertEquals(AppConstants.INVALID_PIN, redeem(main, "12").getText().toString());
    }

    @Test
    public void aWholeCommissionShows() {
        new Agent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("WALLET", "WALLET")).setup().get();
        // Waiting until the wallet has loaded keeps that reply from replacing the wallet set on
        // the next line.
        assertTrue(TestSupport.await(() -> WalletAPI.get().getBalance() != null));
        // A wallet with zero commission is put in place directly, so the figure shown comes from
        // this object and not from a sale.
        WalletAPI.set(new Gson().fromJson("{\"balance\":\"5000.00\",\"commission\":\"0\",\"currency\":\"KES\"}", Wallet.class));
        main.findViewById(R.id.paymentFragBtnPayBill).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", ((TextView) main.findViewById(R.id.commissionFragAmt)).getText().toString());
    }

    private static void scrollToEnd(RecyclerView rv) {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // The 100 ms pause lets the jump finish before the smooth scroll starts the scroll that
        // asks for more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        rv.smoothScrollBy(0, 100);
    }

    private static CommissionList list() {
        CommissionList list = Robolectric.buildActivity(CommissionList.class).setup().get();
        // The centre progress bar hides once the first load ends, so the list's contents can be
        // read.
        assertTrue(TestSupport.await(() -> list.findViewById(R.id.receiptFragCenterProgress).getVisibility() != View.VISIBLE));
        return list;
    }

    @Test
    public void commissionListShowsTheDayChosen() throws Exception {
        new Agent().sell(100);
        CommissionList list = list();
        RecyclerView rv = list.findViewById(R.id.receiptFragmentRecylcerview);
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.getLayoutManager().findViewByPosition(0);
        assertEquals("Safaricom Airtime", ((TextView) row.findViewById(R.id.singReceiptNameCF)).getText().toString());
        // Commission is shown with two decimals and the currency code appended: 6 becomes
        // "6.00KES".
        assertEquals("6.00KES", ((TextView) row.findViewById(R.id.singReceiptCommCF)).getText().toString());
        row.performClick();
        assertTrue(TestSupport.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.transReceiptDetailsTitle) != null));
        ShadowDialog.getLatestDialog().dismiss();

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        list.findViewById(R.id.receiptSelectDateCom).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.dateOk).performClick();
        // No sales exist for yesterday, so the empty-state layout is shown.
        assertTrue(TestSupport.await(() -> list.findViewById(R.id.receiptFragmentNoTransLayout).getVisibility() == View.VISIBLE));
    }

    @Test
    public void commissionListPagesToTheLastPage() throws Exception {
        Agent agent = new Agent();
        // Twelve sales of 10 give twelve list entries over two pages.
        for (int i = 0; i < 12; i++) agent.sell(10);
        CommissionList list = list();
        RecyclerView rv = list.findViewById(R.id.receiptFragmentRecylcerview);
        // The first page holds ten entries.
        assertEquals(10, rv.getAdapter().getItemCount());
        AppConstants.API_URL = "http://127.0.0.1:1/"; // no server: the second page fails
        scrollToEnd(rv);
        assertTrue(TestSupport.await(() -> AppConstants.INTERNET_ERROR_MSG.equals(ShadowToast.getTextOfLatestToast())));
        TestSupport.server();
        // Two rounds: the first fetches the remaining page, the second checks that scrolling again
        // adds nothing and hides the bottom progress bar.
        for (int i = 0; i < 2; i++) {
            scrollToEnd(rv);
            TestSupport.await(() -> rv.getAdapter().getItemCount() == 12 && list.findViewById(R.id.receiptFragBottomProgress).getVisibility() == View.GONE);
        }
        assertEquals(12, rv.getAdapter().getItemCount());

        // A new date empties the list; it scrolls before that day's reply comes.
        list.findViewById(R.id.receiptSelectDateCom).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dateOk).performClick();
        rv.scrollBy(0, -500);
        // The list comes back to exactly ten entries for the new day, so the scroll during the
        // pending reply did not fetch a page.
        assertTrue(TestSupport.await(() -> rv.getAdapter().getItemCount() == 10));
    }
}

/*
 * Hosts WalletFragment.newInstance() in MainActivity's nav_host_fragment and walks its tabs. The
 * first test signs in, makes one airtime payment through ConfirmPaymentPageTest's open and pay,
 * then checks the General, Pay Bill and Receipts tabs in turn. The second test fills the receipts
 * list one page at a time as the list is scrolled, with one page made to fail on the way. The
 * receipts and scrollDown helpers read and drag the same receiptFragmentRecylcerview.
 * closeProgress hides any progress dialog after each test.
 */
package com.ralrerex.digiduka.ui.payment;

import static com.ralrerex.digiduka.ui.payment.ConfirmPaymentPageTest.open;
import static com.ralrerex.digiduka.ui.payment.ConfirmPaymentPageTest.pay;
import static com.ralrerex.digiduka.ui.receipt.ReceiptTest.moveDateAndCancel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.TestSupport;
import com.ralrerex.digiduka.ui.wallet.Agent;
import com.ralrerex.digiduka.ui.wallet.GeneralFragment;
import com.ralrerex.digiduka.ui.wallet.WalletFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The payment hub as WalletFragment.newInstance() gives it: General, Pay Bill and Receipts tabs. */
@RunWith(RobolectricTestRunner.class)
public class PaymentHubTest {

    @After
    public void closeProgress() {
        // Static call, so a progress dialog left by one test is closed before the next test
        // starts.
        AppConstants.hideDialog();
    }

    @Test
    public void tabsShowGeneralQuickBillsAndTodaysReceipts() {
        TestSupport.login("254711000009", "2", "5000");
        // One airtime payment made today, which the Receipts tab is later expected to list as its
        // single row.
        pay(open("airtime", 1, "prepaid"), "1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = main.getSupportFragmentManager();
        // commitNow attaches the fragment at once, so the tag lookups that follow can see it.
        fm.beginTransaction().replace(R.id.nav_host_fragment, WalletFragment.newInstance()).commitNow();
        assertTrue(TestSupport.await(() -> fm.findFragmentByTag("GENERAL") instanceof GeneralFragment));

        TextView payBillTab = main.findViewById(R.id.paymentFragBtnPayBill);
        // Clicking Pay Bill swaps in the fragment tagged "PAYBILL" and turns that tab's text
        // white.
        payBillTab.performClick();
        assertTrue(TestSupport.await(() -> fm.findFragmentByTag("PAYBILL") instanceof PayBillFragment));
        assertEquals(Color.WHITE, payBillTab.getCurrentTextColor());
        LinearLayout airtime = main.findViewById(R.id.payBillFragAirtimeLinearLayout);
        // Three quick airtime tiles; the first one starts PayBillService with service id 1.
        assertEquals(3, airtime.getChildCount());
        airtime.getChildAt(0).performClick();
        Intent bill = shadowOf(main).getNextStartedActivity();
        assertEquals(PayBillService.class.getName(), bill.getComponent().getClassName());
        assertEquals(1, bill.getIntExtra("id", -1));

        main.findViewById(R.id.paymentFragBtnReceipt).performClick();
        // The list and its adapter may not exist yet when polling starts, so both are null-checked
        // inside the await.
        assertTrue(TestSupport.await(() -> {
            RecyclerView list = main.findViewById(R.id.receiptFragmentRecylcerview);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        }));
        // With one receipt shown, the no-transactions layout is GONE.
        assertEquals(View.GONE, main.findViewById(R.id.receiptFragmentNoTransLayout).getVisibility());
    }

    /**
     * Returns 0 until the list and its adapter exist, which lets await poll it straight after the
     * tab is clicked.
     */
    private static int receipts(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.receiptFragmentRecylcerview);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Drags the receipts back a little, then down to their end in small steps, with no reply let in between. */
    private static void scrollDown(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.receiptFragmentRecylcerview);
        // The net movement is 100 × 25 − 100 = 2400 px down, and nothing idles the main looper
        // inside the loop.
        list.scrollBy(0, -100);
        for (int i = 0; i < 100; i++) list.scrollBy(0, 25);
    }

    @Test
    public void receiptsTabLoadsOnePageOfTheDayShownAtATimeAndAgainAfterAFailure() throws Exception {
        // Agent signs in a fresh account; 21 sales of 10 each give the pages the asserts expect:
        // 10, then 20, then 21 rows.
        Agent agent = new Agent();
        for (int i = 0; i < 21; i++) agent.sell(10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, WalletFragment.newInstance()).commitNow();
        assertTrue(TestSupport.await(() -> main.findViewById(R.id.paymentFragBtnReceipt) != null));
        main.findViewById(R.id.paymentFragBtnReceipt).performClick();
        assertTrue(TestSupport.await(() -> receipts(main) == 10));
        // The picker moves to yesterday but is cancelled, so the day shown stays today and later
        // pages must still be today's.
        moveDateAndCancel(main);

        // API_URL is a static field, so every request after this one uses the closed port until
        // TestSupport.server() is called below.
        AppConstants.API_URL = "http://127.0.0.1:1/"; // no server: the next page fails
        scrollDown(main);
        // The failed page shows INTERNET_ERROR_MSG as a toast and adds no rows.
        assertTrue(TestSupport.await(() -> AppConstants.INTERNET_ERROR_MSG.equals(ShadowToast.getTextOfLatestToast())));
        TestSupport.server();
        // After the server is back, a second scroll asks for the same page again and brings the
        // list to 20.
        scrollDown(main);
        assertTrue(TestSupport.await(() -> receipts(main) == 20));
        scrollDown(main);
        // The third page holds the one sale left, giving 21.
        assertTrue(TestSupport.await(() -> receipts(main) == 21));
    }
}

/*
 * Checks the Wallet tab and its General tab as hosted by MainActivity. The first test goes from
 * the home screen's commission button to the commission tab and back to General, following which
 * fragment fills paymentFragmentFrameLayout and the Pay Bill tab's text colour. The second test
 * makes one sale of 100, then reads balance, sales and commission on General. It then hides and
 * shows the figures, picks last month's dates with pick, and refreshes to month-to-date. Finally
 * it opens send money.
 */
package com.ralrerex.digiduka.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.TestSupport;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.ui.commission.CommissionFragment;
import com.ralrerex.digiduka.ui.payment.AddSendMoney;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The Wallet tab and its General tab, hosted by the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Reads a TextView's text as a String for the comparisons below.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void homeCommissionButtonOpensTheCommissionTab() {
        // Creating an Agent signs in a fresh account, so the screen below opens signed in.
        new Agent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.homeFragCommissionBtn).performClick();
        // The await result is not asserted; the instanceof check that follows fails if the
        // commission list never appeared.
        TestSupport.await(() -> main.findViewById(R.id.commissionFragListView) != null);

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.paymentFragmentFrameLayout) instanceof CommissionFragment);
        // While the commission tab shows, the Pay Bill tab's text is white.
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.paymentFragBtnPayBill)).getCurrentTextColor());

        main.findViewById(R.id.paymentFragBtnGeneral).performClick();
        TestSupport.await(() -> main.findViewById(R.id.payGeneralFragSalesVolume) != null);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.paymentFragmentFrameLayout) instanceof GeneralFragment);
        // After returning to General, the Pay Bill tab's text is grey, #8B8B8B.
        assertEquals(Color.parseColor("#8B8B8B"), ((TextView) main.findViewById(R.id.paymentFragBtnPayBill)).getCurrentTextColor());
    }

    @Test
    public void generalShowsBalanceAndSalesOfTheChosenDates() throws Exception {
        // One sale of 100 from the starting balance of 5000 leaves 4900.
        new Agent().sell(100);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("WALLET", "WALLET")).setup().get();
        // The balance is split over two views: "4900" and ".00".
        assertTrue(TestSupport.await(() -> main.findViewById(R.id.payGeneralFragBalanceAmt) != null
                && text(main, R.id.payGeneralFragBalanceAmt).equals("4900")
                && text(main, R.id.payGeneralFragSalesVolume).equals("KES 100.00")));
        assertEquals(".00", text(main, R.id.payGeneralFragBalanceDecimal));
        // Commission is 6% of the 100 sale: 100 × 0.06 = 6, shown as "KES 6.00".
        assertEquals("KES 6.00", text(main, R.id.payGeneralFragCommEarned));

        // Hide, then show again.
        main.findViewById(R.id.commissionFragHideShowImage).performClick();
        // Hiding makes the figures INVISIBLE and stores false under PREFERENCE_SHOW_WALLET; the
        // second click shows them again.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.dashboardBalComLayout).getVisibility());
        assertFalse(ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_SHOW_WALLET, true));
        main.findViewById(R.id.commissionFragHideShowImage).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.dashboardBalComLayout).getVisibility());

        // The month before this one holds no sales.
        Calendar c = Calendar.getInstance();
        // Setting the day to 1 before going back a month lands on the first of last month;
        // getActualMaximum then gives its last day, 28 to 31 by month.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -1);
        pick(main, R.id.payGeneralFragSummaryFromDate, c);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        pick(main, R.id.payGeneralFragSummaryToDate, c);
        // The only sale was made today, so last month's range shows "KES 0.00".
        assertTrue(TestSupport.await(() -> text(main, R.id.payGeneralFragSalesVolume).equals("KES 0.00")));

        // Refresh goes back to month-to-date, figures and labels alike.
        main.findViewById(R.id.commissionFragRefreshImage).performClick();
        assertTrue(TestSupport.await(() -> text(main, R.id.payGeneralFragSalesVolume).equals("KES 100.00")));
        assertEquals(AppConstants.changeToStringDate(AppConstants.getFirstDayOfMonth()), text(main, R.id.payGeneralFragSummaryFromDate));
        assertEquals(AppConstants.changeToStringDate(AppConstants.getCurrentDate()), text(main, R.id.payGeneralFragSummaryToDate));

        // Send money starts AddSendMoney with SEND_MONEY under "key".
        main.findViewById(R.id.payGeneralFragSendMoney).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddSendMoney.class.getName(), next.getComponent().getClassName());
        assertEquals(AppConstants.SEND_MONEY, next.getStringExtra("key"));
    }

    /**
     * Unlike moveDateAndCancel in ReceiptTest, this presses dateOk, so the chosen date is applied
     * to the label's range.
     */
    private static void pick(MainActivity main, int label, Calendar day) {
        main.findViewById(label).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.dateOk).performClick();
    }
}

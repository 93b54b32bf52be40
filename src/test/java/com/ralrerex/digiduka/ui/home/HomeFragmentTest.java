/*
 * Opens MainActivity through MainActivityTest.open and checks the home tab against accounts set up
 * on the server: wallet figures, business name, till number, flag and week chart. It also checks
 * that the shortcut buttons and grid open the right screens or tabs, and that a saved sign-up
 * referral code is redeemed. Started intents are taken one at a time with MainActivityTest.next.
 * The cached values in WalletAPI and ReferralAPI are set or read directly to check what shows
 * before and after the server answers.
 */
package com.ralrerex.digiduka.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.MainActivityTest;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.TestSupport;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.ReferralAPI;
import com.ralrerex.digiduka.model.api.WalletAPI;
import com.ralrerex.digiduka.model.object_class.User;
import com.ralrerex.digiduka.model.object_class.Wallet;
import com.ralrerex.digiduka.ui.notification.NotificationActivity;
import com.ralrerex.digiduka.ui.payment.AddSendMoney;
import com.ralrerex.digiduka.ui.payment.PayBillService;
import com.ralrerex.digiduka.ui.receipt.ReceiptFragment;
import com.ralrerex.digiduka.ui.services.SellFragment;
import com.ralrerex.digiduka.ui.wallet.Agent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home tab: balances, business, till, flag, week chart, shortcuts and the sign-up referral. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent next() {
        return MainActivityTest.next();
    }

    @Test
    public void showsBalancesBusinessTillFlagAndWeek() throws Exception {
        Agent agent = new Agent();
        // The 250 sale should appear as the last of the chart's seven points.
        agent.sell(250);
        // The expected till number is read from the server's user JSON instead of being fixed in
        // the test.
        String till = JsonParser.parseString(TestSupport.server().userJson(agent.token)).getAsJsonObject().get("till_number").getAsString();
        MainActivity a = MainActivityTest.open(null, null);
        // The balance is split across views: the whole part here, ".00" in the decimal view and
        // the currency in a third.
        assertTrue(TestSupport.await(() -> text(a, R.id.homeFragBalanceAmt).equals("4750")));
        assertEquals(".00", text(a, R.id.homeFragBalanceAmtDecimal));
        assertEquals("KES", text(a, R.id.homeFragBalanceCurrency));
        assertEquals("15", text(a, R.id.homeFragCommAmt));
        assertEquals("Test Shop", text(a, R.id.homeFragTitle));
        // The till view shows the number followed by one space.
        assertEquals(till + " ", text(a, R.id.dashboardTillNumber));
        assertNotNull(((ImageView) a.findViewById(R.id.dashboardStatusCountry)).getDrawable());
        LineChart chart = a.findViewById(R.id.dashboardLineGraph);
        assertTrue(TestSupport.await(() -> chart.getData().getDataSets().get(0).getEntries().size() == 7));
        // Index 6 is the last of the seven entries, holding the 250 sale.
        assertEquals(250f, chart.getData().getDataSets().get(0).getEntries().get(6).getY(), 0.001);
        // A cached whole amount (no decimal part) shows until the server's wallet replaces it.
        WalletAPI.set(new Gson().fromJson("{\"balance\":\"4750\",\"commission\":\"0\",\"currency\":\"KES\"}", Wallet.class));
        // A second activity reads the cached wallet set just before it opens.
        MainActivity b = MainActivityTest.open(null, null);
        assertTrue(TestSupport.await(() -> text(b, R.id.homeFragCommAmtDecimal).equals(".00")));
    }

    @Test
    public void shortcutsOpenTheirScreens() {
        TestSupport.login("254790000202", "2", "0");
        MainActivity a = MainActivityTest.open(null, null);
        GridView grid = a.findViewById(R.id.homeItemGridServices);
        // Grid position 0 opens PayBillService, passing id 1 as an extra.
        grid.performItemClick(null, 0, 0);
        Intent pay = next();
        assertEquals(PayBillService.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, pay.getIntExtra("id", -1));
        a.findViewById(R.id.homeFragAddMoneyBtn).performClick();
        assertEquals(AppConstants.ADD_MONEY, next().getStringExtra("key"));
        a.findViewById(R.id.homeFragSendMoneyBtn).performClick();
        Intent send = next();
        assertEquals(AddSendMoney.class.getName(), send.getComponent().getClassName());
        assertEquals(AppConstants.SEND_MONEY, send.getStringExtra("key"));
        a.findViewById(R.id.homeFragNotificationIcon).performClick();
        assertEquals(NotificationActivity.class.getName(), next().getComponent().getClassName());
        a.findViewById(R.id.dashboardTillHelp).performClick();
        // Till help starts an intent whose data string is the TILL_HELP constant.
        assertEquals(AppConstants.TILL_HELP, next().getDataString());

        // The "more" links switch the bottom tab in place instead of starting an activity, so the
        // shown fragment and the checked menu item are checked.
        a.findViewById(R.id.homeReceiptMore).performClick();
        assertTrue(MainActivityTest.shown(a) instanceof ReceiptFragment);
        assertTrue(MainActivity.bottomNavView.getMenu().findItem(R.id.bottom_nav_receipt).isChecked());
        // A fresh activity is needed because a now shows receipts; bottomNavView is static, so the
        // check reads the menu of the latest activity.
        MainActivity b = MainActivityTest.open(null, null);
        b.findViewById(R.id.homePayMore).performClick();
        assertTrue(MainActivityTest.shown(b) instanceof SellFragment);
        assertTrue(MainActivity.bottomNavView.getMenu().findItem(R.id.bottom_nav_service).isChecked());
    }

    @Test
    public void redeemsTheSignUpCodeOnceAndCachesReferrals() {
        // The referrer logs in first only to get a referral code from the server.
        String referrer = TestSupport.login("254790000203", "2", "0").getToken();
        String code = JsonParser.parseString(TestSupport.server().userJson(referrer)).getAsJsonObject().get("referral_code").getAsString();
        // This second login makes the new user the current session that redeems the code.
        User user = TestSupport.login("254790000204", "2", "0");
        ApplicationController app = ApplicationController.getInstance();
        // The code is saved in preferences the way a sign-up would leave it.
        app.setPreferencesFor(AppConstants.PREFERENCE_SIGN_UP_REFERRAL_CODE, code);
        MainActivityTest.open(null, null);
        // The saved code is cleared as soon as the home screen opens, so a later open does not
        // redeem it again.
        assertEquals("", app.getPreferencesFor(AppConstants.PREFERENCE_SIGN_UP_REFERRAL_CODE, ""));
        assertTrue(TestSupport.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView msg = d == null ? null : d.findViewById(R.id.dialogSuccessMessageTV);
            return msg != null && msg.getText().toString().equals("Referral code redeemed successfully.");
        }));
        String own = JsonParser.parseString(TestSupport.server().userJson(user.getToken())).getAsJsonObject().get("referral_code").getAsString();
        // After redemption, the ReferralAPI cache holds the user's own code, not the referrer's.
        assertTrue(TestSupport.await(() -> own.equals(ReferralAPI.get().getReferral_code())));
    }
}

/*
 * Drives MainActivity under Robolectric against the server prepared by TestSupport.login. It
 * checks the drawer header and rows, the bottom bar, tabs opened by intent extras, Back handling,
 * logout, and the reaction to an unauthorised call. open builds the activity with an optional
 * extra and idles the main looper. shown idles again before reading the fragment held by the nav
 * host. next and nextStarted poll until the app starts another activity. The helpers are public
 * static and keep no state of their own.
 */
package com.ralrerex.digiduka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.UserAPI;
import com.ralrerex.digiduka.model.object_class.User;
import com.ralrerex.digiduka.ui.activator.ActivatorFragment;
import com.ralrerex.digiduka.ui.drawer_items.UserProfile;
import com.ralrerex.digiduka.ui.home.HomeFragment;
import com.ralrerex.digiduka.ui.onboard.LoginPhoneNumber;
import com.ralrerex.digiduka.ui.receipt.ReceiptFragment;
import com.ralrerex.digiduka.ui.services.SellFragment;
import com.ralrerex.digiduka.ui.wallet.WalletFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The app shell: header, drawer, bottom bar, tabs opened by extras, Back and logout. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    public static MainActivity open(String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (extra != null) {
            // The extra's name is also its value, so open("TRANS", "1001") puts TRANS="TRANS" and
            // TRANS_ID="1001". With a null extra, neither is added.
            intent.putExtra(extra, extra).putExtra("TRANS_ID", value);
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling runs posted work, such as pending fragment transactions and network callbacks,
        // before the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    public static Fragment shown(MainActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        // The shown tab is whichever fragment the nav host container holds once pending work has
        // run.
        return a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /** The next activity started by the app, waiting for it. */
    public static Intent next() {
        Intent[] next = new Intent[1];
        // The intent is saved the moment it appears, because getNextStartedActivity removes what
        // it returns. If await gives up, the assertion fails the test.
        assertTrue(TestSupport.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        return next[0];
    }

    public static Class<?> nextStarted() {
        try {
            // An intent whose class name has no matching class fails the test as an
            // AssertionError.
            return Class.forName(next().getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void headerDrawerRowsAndBottomBar() {
        // Logs in as role "2", a business user, so there is no activator row or tab. The header
        // name "Test Agent" is the name the test server gives this user.
        TestSupport.login("254790000101", "2", "1250.50");
        MainActivity a = open(null, null);
        assertEquals("Test Agent", ((TextView) a.findViewById(R.id.navLayoutProfileName)).getText().toString());
        assertEquals("254790000101", ((TextView) a.findViewById(R.id.navLayoutProfilePhoneNumber)).getText().toString());
        assertTrue(shown(a) instanceof HomeFragment);

        ListView rows = a.findViewById(R.id.navLayoutMenuList);
        // A non-activator drawer has eight rows, and the first row opens the profile screen.
        assertEquals(8, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        assertEquals(UserProfile.class, nextStarted());

        // The bottom bar is reached through MainActivity's static field, not through the activity
        // instance.
        MainActivity.bottomNavView.setSelectedItemId(R.id.bottom_nav_receipt);
        assertTrue(shown(a) instanceof ReceiptFragment);
        MainActivity.bottomNavView.setSelectedItemId(R.id.bottom_nav_wallet);
        assertTrue(shown(a) instanceof WalletFragment);
    }

    @Test
    public void recreatedScreenKeepsTheShownTab() {
        TestSupport.login("254790000108", "2", "0");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.bottomNavView.setSelectedItemId(R.id.bottom_nav_wallet);
        assertTrue(shown(c.get()) instanceof WalletFragment);
        // recreate rebuilds the activity as on a rotation. Afterwards the wallet fragment must
        // still be shown and its bar item still checked.
        c.recreate();
        assertTrue(shown(c.get()) instanceof WalletFragment);
        assertTrue(MainActivity.bottomNavView.getMenu().findItem(R.id.bottom_nav_wallet).isChecked());
    }

    @Test
    public void activatorTabAndRowOnlyForActivatorRoles() {
        TestSupport.login("254790000102", "2", "0");
        open(null, null);
        // For role "2" the activator item stays in the menu but is hidden.
        assertFalse(MainActivity.bottomNavView.getMenu().findItem(R.id.bottom_nav_activator).isVisible());

        // Logs in again as role "8", an activator, and opens a new activity. That adds a ninth
        // drawer row at position 8 which shows ActivatorFragment.
        TestSupport.login("254790000103", "8", "0");
        MainActivity a = open(null, null);
        assertTrue(MainActivity.bottomNavView.getMenu().findItem(R.id.bottom_nav_activator).isVisible());
        ListView rows = a.findViewById(R.id.navLayoutMenuList);
        assertEquals(9, rows.getAdapter().getCount());
        rows.performItemClick(null, 8, 8);
        assertTrue(shown(a) instanceof ActivatorFragment);
    }

    @Test
    public void extrasOpenTheirTab() {
        // Role "4" is also an activator role, so the ACTIVATOR extra can open its tab.
        TestSupport.login("254790000104", "4", "0");
        assertTrue(shown(open("SERVICE", null)) instanceof SellFragment);
        assertTrue(shown(open("WALLET", null)) instanceof WalletFragment);
        assertTrue(shown(open("ACTIVATOR", null)) instanceof ActivatorFragment);
        // The TRANS extra opens the receipt tab, passes "1001" as the fragment's TRANS_ID
        // argument, and checks the receipt item in the bar.
        MainActivity a = open("TRANS", "1001");
        Fragment receipt = shown(a);
        assertTrue(receipt instanceof ReceiptFragment);
        assertEquals("1001", receipt.getArguments().getString("TRANS_ID"));
        assertTrue(MainActivity.bottomNavView.getMenu().findItem(R.id.bottom_nav_receipt).isChecked());
    }

    @Test
    public void backGoesHomeThenLeaves() {
        TestSupport.login("254790000105", "2", "0");
        MainActivity a = open("SERVICE", null);
        // The first Back from another tab returns home and checks the home item without finishing.
        // The second Back from home finishes the activity.
        a.onBackPressed();
        assertTrue(shown(a) instanceof HomeFragment);
        assertTrue(MainActivity.bottomNavView.getMenu().findItem(R.id.bottom_nav_home).isChecked());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void logoutDropsTheTokenAndWipes() {
        User user = TestSupport.login("254790000106", "2", "0");
        MainActivity a = open(null, null);
        // Logout only goes ahead after the confirmation dialog's yes button is clicked.
        a.findViewById(R.id.navLayoutLogoutBtn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialogConfirmYesBtn).performClick();
        assertEquals(LoginPhoneNumber.class, nextStarted());
        // A null answer for the token means the test server has ended that session.
        assertNull(TestSupport.server().userJson(user.getToken()));
        assertEquals("", ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN, ""));
        // UserAPI.get() still returns an object after the wipe, but its stored fields, such as the
        // phone number, are gone.
        assertNull(UserAPI.get().getPhone_number());
        assertTrue(a.isFinishing());
    }

    @Test
    public void unauthorisedCallLogsOut() {
        TestSupport.login("254790000107", "2", "0");
        // Replaces the saved token with one the test server does not know. The first authorised
        // call is then refused, and the app must return to phone login with the stored user id
        // cleared.
        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN, "expired");
        open(null, null);
        assertEquals(LoginPhoneNumber.class, nextStarted());
        assertEquals("", ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_USER_ID, ""));
    }
}

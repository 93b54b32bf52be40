/*
 * Tests the Activator tab of MainActivity against the stub server. Each test signs in an
 * activator, adds users for it through UserAPI.addActivatorUser, opens the tab, and waits on the
 * main looper until the RecyclerView's adapter reaches the expected row count. Helpers read the
 * row count, the stat tiles and the latest dialog, and scrollToEnd triggers the next page. Every
 * test uses its own phone prefix because the server keeps users between tests. The paging test
 * points API_URL at a closed port to force a failure, then restores it by calling
 * TestSupport.server().
 */
package com.ralrerex.digiduka.ui.activator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.MainActivityTest;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.TestSupport;
import com.ralrerex.digiduka.model.api.UserAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/** The Activator tab: sign-ups of a date range with their totals, paging, and adding a user. */
@RunWith(RobolectricTestRunner.class)
public class ActivatorFragmentTest {

    /** Signs an activator in with `count` users added through the app, phones prefix + 2 digits. */
    private static void activatorWith(String prefix, int count) {
        // The activator is prefix + "99" and its users get the suffixes "00", "01" and so on, so
        // the two never collide while count stays below 99. For example,
        // activatorWith("2547900004", 3) signs in 254790000499 and adds 254790000400, 254790000401
        // and 254790000402.
        TestSupport.login(prefix + "99", "4", "0");
        for (int i = 0; i < count; i++) {
            addUser(prefix + String.format("%02d", i));
        }
    }

    private static void addUser(String phone) {
        // The phone must already exist on the server as a user (role "2", PIN "1234", balance "0")
        // before the activator can add it.
        TestSupport.server().seedUser(phone, "2", "1234", "0");
        boolean[] done = new boolean[1];
        try {
            // The error callback throws instead of setting done, so a refused add cannot be taken
            // for a success.
            UserAPI.addActivatorUser(phone, r -> done[0] = true, e -> { throw new AssertionError(e); });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // await gives up after its time-out and returns false, so a reply that never comes fails
        // here rather than hanging the test.
        assertTrue(TestSupport.await(() -> done[0]));
    }

    private static int rows(MainActivity a) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(R.id.activatorFragmentRecyclerView)).getAdapter();
        // -1 before any adapter is set keeps "not loaded yet" apart from an empty list, so a wait
        // for a count cannot pass before the first reply.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private static String tile(MainActivity a, int i) {
        // Tiles are addressed by their position in userStatsLinearLayout; each one shows its
        // figure in a userStatAmt text view.
        View tile = ((LinearLayout) a.findViewById(R.id.userStatsLinearLayout)).getChildAt(i);
        return ((TextView) tile.findViewById(R.id.userStatAmt)).getText().toString();
    }

    private static Dialog dialog() {
        // This is the newest dialog shown anywhere in the test, so callers must read it straight
        // after the click that opened it.
        return ShadowDialog.getLatestDialog();
    }

    private static String errorShown() {
        return ((TextView) dialog().findViewById(R.id.dialogErrorMessageTV)).getText().toString();
    }

    /**
     * Scrolls the list to its end, lets an earlier scroll settle, and starts a scroll, which is
     * when the tab checks for more.
     */
    private static void scrollToEnd(MainActivity a) {
        RecyclerView list = a.findViewById(R.id.activatorFragmentRecyclerView);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Letting an earlier scroll settle first means the smooth scroll below is a fresh scroll,
        // not part of one still running.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.scrollBy(0, 10000);
        list.smoothScrollBy(0, 50);
    }

    @Test
    public void listsTheMonthsSignupsWithTotals() {
        activatorWith("2547900004", 3);
        MainActivity a = MainActivityTest.open("ACTIVATOR", null);
        assertTrue(TestSupport.await(() -> rows(a) == 3));
        // With three sign-ups this month, tile 0 reads "3" and tile 2 reads "0".
        assertEquals("3", tile(a, 0));
        assertEquals("0", tile(a, 2));
        // The reply that filled the list is also held in UserAPI, with the same three entries.
        assertEquals(3, UserAPI.getRegisteredUsers().data.size());

        a.findViewById(R.id.viewAllAccountSummary).performClick();
        ListView totals = dialog().findViewById(R.id.activatorStatDetailsList);
        // The totals dialog lists three rows.
        assertEquals(3, totals.getAdapter().getCount());

        a.findViewById(R.id.activatorFragHelpIcon).performClick();
        assertEquals(AppConstants.REFERRAL_HELP, MainActivityTest.next().getDataString());
    }

    @Test
    public void anEarlierStartDateReloads() {
        activatorWith("2547900005", 1);
        MainActivity a = MainActivityTest.open("ACTIVATOR", null);
        assertTrue(TestSupport.await(() -> rows(a) == 1));
        // This user is added after the list has loaded, so only a reload can show it.
        addUser("254790000550");

        Calendar from = Calendar.getInstance();
        from.add(Calendar.MONTH, -1);
        // The start date moves to the first day of the previous month, earlier than the tab's
        // starting range.
        from.set(Calendar.DAY_OF_MONTH, 1);
        a.findViewById(R.id.activatorFromDateTv).performClick();
        Dialog picker = dialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), 1);
        picker.findViewById(R.id.dateOk).performClick();
        // The label is built with a one-based month. For example, zero-based month 2 gives "1-3-"
        // followed by the year, which is then put through the app's own date formatter.
        String label = AppConstants.changeToStringDate("1-" + (from.get(Calendar.MONTH) + 1) + "-" + from.get(Calendar.YEAR));
        assertEquals(label, ((TextView) a.findViewById(R.id.activatorFromDateTv)).getText().toString());
        // The reload brings two rows: the first user and the one added after the tab opened.
        assertTrue(TestSupport.await(() -> rows(a) == 2));
        assertEquals("2", tile(a, 0));
    }

    @Test
    public void pagingStopsAtTheLastPage() {
        activatorWith("2547900006", 12);
        MainActivity a = MainActivityTest.open("ACTIVATOR", null);
        // Twelve sign-ups exist, but the first page holds only ten.
        assertTrue(TestSupport.await(() -> rows(a) == 10));
        AppConstants.API_URL = "http://127.0.0.1:1/"; // no server: the second page fails
        scrollToEnd(a);
        // The failed page request shows the INTERNET_ERROR_MSG toast.
        assertTrue(TestSupport.await(() -> AppConstants.INTERNET_ERROR_MSG.equals(ShadowToast.getTextOfLatestToast())));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the scroll settles
        // The bottom progress bar must be hidden again after the failure before the next scroll
        // can ask for the same page.
        assertTrue(TestSupport.await(() -> a.findViewById(R.id.activatorFragBottomProgress).getVisibility() == View.GONE));
        // Points API_URL back at the stub server.
        TestSupport.server();
        scrollToEnd(a);
        // The retried second page adds the last two sign-ups.
        assertTrue(TestSupport.await(() -> rows(a) == 12));
        scrollToEnd(a);
        // On the last page a further scroll shows no bottom progress, and the row count stays at
        // 12 after idling, so no third page is requested.
        assertEquals(View.GONE, a.findViewById(R.id.activatorFragBottomProgress).getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(12, rows(a));

        // A new start date empties the list; it scrolls before the first page of the range comes.
        a.findViewById(R.id.activatorFromDateTv).performClick();
        // OK is pressed with whatever date the picker holds, which starts the range over from its
        // first page.
        dialog().findViewById(R.id.dateOk).performClick();
        ((RecyclerView) a.findViewById(R.id.activatorFragmentRecyclerView)).scrollBy(0, -500);
        // The scroll while the first page is pending must not add a page: the list settles at
        // exactly ten rows.
        assertTrue(TestSupport.await(() -> rows(a) == 10));
    }

    @Test
    public void addUserChecksCountryAndLength() {
        // The phone to be added is seeded before signing in as a role "8" user.
        TestSupport.server().seedUser("254790000701", "2", "1234", "0");
        TestSupport.login("254790000799", "8", "0");
        MainActivity a = MainActivityTest.open("ACTIVATOR", null);
        a.findViewById(R.id.activatorFragAddIcon).performClick();
        Dialog add = dialog();
        EditText phone = add.findViewById(R.id.activatorAccPhoneNumberEditText);
        // The number is valid, but no country has been chosen yet, so the country check fires
        // first.
        phone.setText("0790000701");
        add.findViewById(R.id.addBtn).performClick();
        assertEquals(AppConstants.INVALID_SELECTED_COUNTRY, errorShown());

        add.findViewById(R.id.activatorAccCountryLayout).performClick();
        ListView countries = dialog().findViewById(R.id.countryListView);
        // The first country in the list gives the code 254.
        countries.performItemClick(null, 0, 0);
        assertEquals("254", ((TextView) add.findViewById(R.id.activatorAccCountryCode)).getText().toString());
        // A seven-digit number is refused as too short.
        phone.setText("0700007");
        add.findViewById(R.id.addBtn).performClick();
        assertEquals(AppConstants.INVALID_PHONE_NUMBER, errorShown());

        // The earlier ten-digit number is accepted once a country is set.
        phone.setText("0790000701");
        add.findViewById(R.id.addBtn).performClick();
        assertTrue(TestSupport.await(() -> {
            TextView msg = dialog().findViewById(R.id.dialogSuccessMessageTV);
            return msg != null && msg.getText().toString().equals("Activator user added successfully");
        }));

        Context c = RuntimeEnvironment.getApplication();
        // With the SIM country set to "ke", a newly opened add dialog comes up with 254 already
        // chosen.
        shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("ke");
        a.findViewById(R.id.activatorFragAddIcon).performClick();
        assertEquals("254", ((TextView) dialog().findViewById(R.id.activatorAccCountryCode)).getText().toString());
    }
}

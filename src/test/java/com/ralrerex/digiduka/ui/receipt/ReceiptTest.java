/*
 * Checks the Receipts tab, the receipt dialog and its printing, all against receipts the Agent
 * helper creates on the stub server. amounts binds each adapter row itself and joins the amounts
 * with ";", so list contents can be compared as one string; filter and the paging test poll that
 * string. receipt opens MainActivity straight on one transaction's dialog for the share, copy and
 * print tests. scrollToEnd and moveDateAndCancel drive paging and the date picker, and
 * PaymentHubTest reuses moveDateAndCancel.
 */
package com.ralrerex.digiduka.ui.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mazenrashed.printooth.Printooth;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.TestSupport;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.object_class.KeyValuePair;
import com.ralrerex.digiduka.ui.wallet.Agent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** The Receipts tab, the receipt dialog and its printing. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {

    /**
     * Rows are made with createViewHolder and bindViewHolder rather than read from the screen, so
     * rows not laid out still count; with no adapter the result is "", and two rows give
     * "200.00KES;100.00KES;".
     */
    private static String amounts(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.receiptFragmentRecylcerview);
        RecyclerView.Adapter adapter = list.getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            shown.append(((TextView) row.itemView.findViewById(R.id.singleReceiptAmount)).getText()).append(';');
        }
        return shown.toString();
    }

    /**
     * expected doubles as the assert message, so a filter that never matches names the string it
     * waited for.
     */
    private static void filter(MainActivity main, int position, String expected) {
        ((Spinner) main.findViewById(R.id.receiptFragSpinner)).setSelection(position);
        assertTrue(expected, TestSupport.await(() -> amounts(main).equals(expected)));
    }

    @Test
    public void receiptsFilterIncomingAndOutgoing() throws Exception {
        Agent agent = new Agent();
        // One sale of 100 and one wallet load of 200 give the filters something on each side.
        agent.sell(100);
        agent.load(200);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.homeReceiptMore).performClick();
        assertTrue(TestSupport.await(() -> main.findViewById(R.id.receiptFragSpinner) != null));
        // Position 0 lists both, newest first; 1 keeps only the load of 200 and 2 only the sale of
        // 100; going back to 0 shows both again.
        filter(main, 0, "200.00KES;100.00KES;");
        filter(main, 1, "200.00KES;");
        filter(main, 2, "100.00KES;");
        filter(main, 0, "200.00KES;100.00KES;");

        // A tapped row opens that transaction's details.
        RecyclerView list = main.findViewById(R.id.receiptFragmentRecylcerview);
        // The row must first be laid out; position 1 is the sale of 100.
        assertTrue(TestSupport.await(() -> list.getLayoutManager().findViewByPosition(1) != null));
        list.getLayoutManager().findViewByPosition(1).performClick();
        assertTrue(TestSupport.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.transReceiptDetailsList) != null));
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.transReceiptDetailsList);
        StringBuilder shown = new StringBuilder();
        // Each item of the details list is a KeyValuePair, joined as key=value; so one contains
        // check covers the row and its value.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            KeyValuePair row = (KeyValuePair) rows.getAdapter().getItem(i);
            shown.append(row.getKey()).append('=').append(row.getValue()).append(';');
        }
        assertTrue(shown.toString(), shown.toString().contains("TOTAL CHARGE=100.00;"));
    }

    /** Scrolls the list to its end and starts a scroll, which is when the tab asks for the next page. */
    private static void scrollToEnd(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.receiptFragmentRecylcerview);
        // The jump to the last row is laid out by idling the looper, and the following 50 px
        // smooth scroll then gives the tab a scroll to react to.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.smoothScrollBy(0, 50);
    }

    /** Moves the date picker to yesterday, then cancels the dialog instead of pressing OK. */
    public static void moveDateAndCancel(MainActivity main) {
        main.findViewById(R.id.receiptFragDate).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.MONTH counts from 0, the same as the month argument of DatePicker.updateDate,
        // so the value passes through unchanged.
        day.add(Calendar.DAY_OF_MONTH, -1);
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.cancel();
    }

    @Test
    public void nextPageIsOfTheDayShownAndLoadsAgainAfterAFailure() throws Exception {
        Agent agent = new Agent();
        // Eleven sales: the first page shows ten, the eleventh needs a second page.
        for (int i = 0; i < 11; i++) agent.sell(10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.homeReceiptMore).performClick();
        assertTrue(TestSupport.await(() -> amounts(main).equals("10.00KES;".repeat(10))));
        moveDateAndCancel(main);
        // API_URL is static, so the request made by the next scroll goes to the closed port.
        AppConstants.API_URL = "http://127.0.0.1:1/"; // no server: the next page fails
        scrollToEnd(main);
        assertTrue(TestSupport.await(() -> AppConstants.INTERNET_ERROR_MSG.equals(ShadowToast.getTextOfLatestToast())));
        // Starts the stub server again, so that a later scroll can load the page that failed.
        TestSupport.server();
        String eleven = "10.00KES;".repeat(11);
        // Up to two more scrolls, stopping early once all eleven show; the await result is ignored
        // here and the assertEquals after the loop decides.
        for (int i = 0; i < 2 && !amounts(main).equals(eleven); i++) {
            scrollToEnd(main);
            TestSupport.await(() -> amounts(main).equals(eleven));
        }
        assertEquals(eleven, amounts(main));
    }

    private static MainActivity receipt(String id) {
        // The TRANS and TRANS_ID extras make MainActivity open that transaction's dialog, which
        // the await waits for.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("TRANS", "TRANS").putExtra("TRANS_ID", id)).setup().get();
        assertTrue(TestSupport.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.transReceiptDetailsList) != null));
        return main;
    }

    @Test
    public void receiptDialogSharesAndCopies() throws Exception {
        String id = new Agent().sell(100);
        MainActivity main = receipt(id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog title is the shop name, "Test Shop".
        assertEquals("Test Shop", ((TextView) dialog.findViewById(R.id.transReceiptDetailsTitle)).getText().toString());
        dialog.findViewById(R.id.receiptDetailsTopShareIcon).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The share click starts a chooser, so the text is read from the intent wrapped in its
        // EXTRA_INTENT.
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("Test Shop\n\nID " + id + "\nSERVICE Safaricom Airtime\n"));

        ListView rows = dialog.findViewById(R.id.transReceiptDetailsList);
        // Calls the long-click listener directly for row 0 with a null view; that row's value, the
        // transaction id, is what ends up on the clipboard.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) dialog.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void printSendsTheReceiptToThePrinter() throws Exception {
        ApplicationController app = ApplicationController.getInstance();
        app.setPreferencesFor(AppConstants.PREFERENCE_PRINTER_NAME, "Kiosk printer");
        app.setPreferencesFor(AppConstants.PREFERENCE_PRINTER_ADDRESS, "00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Printooth keeps its printed jobs in one list, so counting from its size before the click
        // keeps earlier jobs out of the check.
        List<String> printed = Printooth.INSTANCE.getPrinted();
        int before = printed.size();
        receipt(new Agent().sell(100));
        ShadowDialog.getLatestDialog().findViewById(R.id.transReceiptDetailsSend).performClick();
        assertEquals(before + 1, printed.size());
        String job = printed.get(before);
        // The printed job carries the shop name in capitals, "TEST SHOP", with the service row.
        assertTrue(job, job.contains("TEST SHOP") && job.contains("SERVICE") && job.contains("Safaricom Airtime"));
    }

    @Test
    public void printButtonIsHiddenWhenPrintingIsOff() throws Exception {
        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_PRINTER_SETTINGS, false);
        receipt(new Agent().sell(100));
        // With printing off, the send button is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.transReceiptDetailsSend).getVisibility());
    }
}

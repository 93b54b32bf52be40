/*
 * Shows one day's transactions as a paged list, filtered by cash-flow direction, and opens a
 * detail dialog for a single transaction. onViewCreated wires the views and asks for page 1 of
 * today. Scrolling to the bottom, changing the spinner or picking a date all call
 * getAllTransaction, whose response handler copies the server's paging counters and rebuilds or
 * extends the shared transactions list and its adapter. dateString, selectedCashFlow,
 * RECEIPT_PAGE, first_search and loading are shared by those callbacks, so a new query must reset
 * them together. Tapping a row, or a TRANS_ID argument, runs getTransactionDetails, which turns
 * the response fields into rows for showDetails to share, copy or print over Bluetooth.
 */
package com.ralrerex.digiduka.ui.receipt;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.adapters.ReceiptAdapter;
import com.ralrerex.digiduka.adapters.TransReceiptAdapter;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.TransactionAPI;
import com.ralrerex.digiduka.model.network.NetworkSearchQueryResponse;
import com.ralrerex.digiduka.model.object_class.KeyValuePair;
import com.ralrerex.digiduka.model.object_class.Printing;
import com.ralrerex.digiduka.model.object_class.Transaction;
import com.ralrerex.digiduka.ui.drawer_items.PrinterActivity;
import com.ralrerex.digiduka.ui.notification.NotificationActivity;
import com.google.gson.Gson;

import io.intercom.android.sdk.Intercom;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;

public class ReceiptFragment extends Fragment {

    RecyclerView recyclerView;
    TextView datePickerTV;
    ImageView drawerIcon;
    Spinner spinner;
    ProgressBar progressBar, progressBarCenter;
    ReceiptAdapter receiptAdapter;
    LinearLayout receiptFragmentNoTransLayout;

    LinearLayoutManager manager;

    /**
     * True until the first reply for the current date and filter arrives. That reply's list then
     * replaces transactions, and later pages are appended to it. It is reset with RECEIPT_PAGE
     * whenever the date or filter changes.
     */
    boolean first_search = true;
    ArrayList<Transaction> transactions;
    /**
     * Filled by the scroll listener only when the list reaches its bottom, and used there to
     * decide whether the last row is on screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Converted with AppConstants.changeToAPIDate before every request. The response handler
     * compares against it to detect stale replies.
     */
    String dateString;

    /**
     * Paging gate: it is set false while a next-page request is in flight, so repeated
     * scroll-state events cannot send the same page twice. Both the response and error handlers
     * set it back to true.
     */
    private boolean loading = true;

    /**
     * Empty for all transactions, or "inward" or "outward". It is sent as the cash_flow parameter,
     * and the response handler checks it to drop stale replies.
     */
    String selectedCashFlow = "";

    /**
     * page_limit rows are asked for per request. RECEIPT_PAGE, RECEIPT_TOTAL and
     * RECEIPT_TOTAL_PAGES are overwritten from each reply's count object. RECEIPT_PAGE is the page
     * last requested or received.
     */
    int page_number = 1,
            page_limit = 10,
            RECEIPT_TOTAL = 0,
            RECEIPT_PAGE = 1,
            RECEIPT_TOTAL_PAGES = 0;

    private static int firstVisibleInListview;

    /**
     * Read from the fragment arguments under "TRANS_ID". A non-empty value opens that
     * transaction's details as soon as the view is created.
     */
    String trans_id = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.old_fragment_receipt, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        try {
            // getArguments returns null when the fragment was made without arguments. The
            // resulting exception is caught below, so the list still loads.
            trans_id = getArguments().getString("TRANS_ID", "");

            // The details request runs alongside the list request that follows. Whichever finishes
            // first shows first.
            if (trans_id != null && !trans_id.equalsIgnoreCase(AppConstants.EMPTY_STRING)) {
                getTransactionDetails(trans_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        drawerIcon = view.findViewById(R.id.homeFragDrawerIcon);

        recyclerView = view.findViewById(R.id.receiptFragmentRecylcerview);
        receiptFragmentNoTransLayout = view.findViewById(R.id.receiptFragmentNoTransLayout);
        datePickerTV = view.findViewById(R.id.receiptFragDate);
        spinner = view.findViewById(R.id.receiptFragSpinner);
        progressBar = view.findViewById(R.id.receiptFragBottomProgress);
        progressBarCenter = view.findViewById(R.id.receiptFragCenterProgress);

        // Shows the Intercom launcher on this screen and pads it 150 from the bottom.
        Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
        Intercom.client().setBottomPadding(150);

        ImageView notificationIcon = view.findViewById(R.id.receiptNotificationIcon);
        notificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NotificationActivity.class));
            }
        });

        ImageView helpIcon = view.findViewById(R.id.receiptFragHelpIcon);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help centre is opened only with a network connection. Otherwise the shared
                // internet error dialog is shown.
                if (AppConstants.getInstance().isNetworkAvailable(getActivity()))
                    Intercom.client().displayHelpCenter();
                else
                    AppConstants.getInstance().displayErrorDialog(getActivity(), AppConstants.INTERNET_ERROR_MSG);
            }
        });

        // The centre spinner covers the first load. The bottom one is kept for later pages and is
        // shown by the scroll listener.
        progressBar.setVisibility(View.GONE);
        progressBarCenter.setVisibility(View.VISIBLE);
        datePickerTV.setText(AppConstants.changeToStringDate(AppConstants.getCurrentDate()));
        transactions = new ArrayList<>();
        dateString = AppConstants.getCurrentDate();

        try {
            // First request: today, page 1, no cash-flow filter.
            getAllTransaction(AppConstants.changeToAPIDate(dateString), page_limit, RECEIPT_PAGE, selectedCashFlow);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        drawerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Toggles the drawer held statically by MainActivity. The getActivity check
                    // skips this when the fragment is detached.
                    if (MainActivity.drawer.isOpen()) {
                        MainActivity.drawer.close();
                    } else {
                        MainActivity.drawer.open();
                    }
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load the next page once the list can no longer scroll down
                if (!recyclerView.canScrollVertically(1)) {
                    // For example, with 10 rows loaded, 4 on screen and the first visible at
                    // position 6, 4 + 6 >= 10 holds and the next page may be asked for.
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();


                    if (loading) {
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {

                            // Stops at the last page. With total_pages 3, pages 2 and 3 are
                            // fetched, and then 3 < 3 ends paging.
                            if (RECEIPT_PAGE < RECEIPT_TOTAL_PAGES) {
                                loading = false;

                                progressBar.setVisibility(View.VISIBLE);
                                try {
                                    // Pre-increment sends the following page number and keeps it
                                    // as the current page, even before the response confirms it;
                                    // the error handler rolls it back.
                                    getAllTransaction(AppConstants.changeToAPIDate(dateString), page_limit, ++RECEIPT_PAGE, selectedCashFlow);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                }
            }
        });

        // Spinner positions map to selectedCashFlow: All to empty, Incoming to "inward", Outgoing
        // to "outward".
        String[] dropdownItems = {"All", "Incoming", "Outgoing"};

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, dropdownItems);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {

                    if (dropdownItems[position].equalsIgnoreCase("All")) {
                        selectedCashFlow = "";
                    } else if (dropdownItems[position].equalsIgnoreCase("Incoming")) {
                        selectedCashFlow = "inward";
                    } else if (dropdownItems[position].equalsIgnoreCase("Outgoing")) {
                        selectedCashFlow = "outward";
                    }


                    // The old list is emptied and the adapter notified before the reference is
                    // replaced. The adapter still holds the old list, so the screen goes blank
                    // until the page-1 reply installs a new adapter.
                    transactions.clear();
                    if (receiptAdapter != null) {
                        receiptAdapter.notifyDataSetChanged();
                    }
                    transactions = new ArrayList<>();
                    // Resetting page and first_search makes the next reply replace the list
                    // instead of appending to it.
                    RECEIPT_PAGE = 1;
                    first_search = true;
                    getAllTransaction(AppConstants.changeToAPIDate(dateString), page_limit, RECEIPT_PAGE, selectedCashFlow);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        datePickerTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.setTitle("Select date");
                dialog.setContentView(R.layout.date_picker_dialog);
                dialog.setCancelable(true);
                final DatePicker datePicker = dialog.findViewById(R.id.datePicker);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                Date today = null;
                try {
                    today = sdf.parse(AppConstants.getCurrentDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                today.getTime();
                // dateString is held as day-month-year
                String dates[] = dateString.split("-");

                // Any part that fails to parse stays 0 and goes to the picker as such.
                int year = 0, month = 0, day = 0;
                try {
                    year = Integer.parseInt(dates[2]);
                    month = Integer.parseInt(dates[1]);

                    try {
                        day = Integer.parseInt(dates[0]);

                    } catch (NumberFormatException ignored) {

                    }
                } catch (NumberFormatException ignored) {
                    month = 0;
                }

                // DatePicker months run from 0, so the held month 3 becomes 2 here.
                datePicker.init(year, month - 1, day, null);
                Button ok = dialog.findViewById(R.id.dateOk);
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Adds 1 back to the picker month. Parts are joined without zero padding,
                        // day first, then month, then year.
                        dateString = datePicker.getDayOfMonth() + "-"
                                + (datePicker.getMonth() + 1) + "-"
                                + datePicker.getYear();

                        datePickerTV.setText(AppConstants.changeToStringDate(dateString));

                        transactions.clear();
                        if (receiptAdapter != null) {
                            receiptAdapter.notifyDataSetChanged();
                        }
                        transactions = new ArrayList<>();
                        RECEIPT_PAGE = 1;
                        first_search = true;
                        try {
                            getAllTransaction(AppConstants.changeToAPIDate(dateString), page_limit, RECEIPT_PAGE, selectedCashFlow);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Closes the dialog after the new page-1 request has been sent.
                        dialog.cancel();
                    }

                });

                dialog.show();
            }
        });
    }

    /**
     * Only calls the superclass. The list is not reloaded on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    class StartDateChangedListener implements DatePicker.OnDateChangedListener {

        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Unused: the picker gets no listener, as dateString changes only when OK is pressed,
            // so a cancelled dialog keeps the date of the list shown.
            dateString = dayOfMonth + "-"
                    + (monthOfYear + 1) + "-"
                    + year;

        }
    }

    /**
     * Sends one search request and, on reply, updates the paging counters, replaces or extends
     * transactions, and switches between the list and the empty layout. A page-1 reply builds a
     * new adapter and layout manager, and a later page only notifies the existing adapter. The
     * error handler reports the failure, undoes an optimistic page increment and re-opens paging.
     */
    private void getAllTransaction(String apiDate, int limit, int page, String cash_flow) throws JSONException {
        TransactionAPI.search(apiDate, limit, page, cash_flow, new Response.Listener<TransactionAPI.TransactionResponse>() {
            @Override
            public void onResponse(TransactionAPI.TransactionResponse response) {
                // A late reply to an earlier date or filter is dropped, so it cannot replace or
                // extend the list of the current one.
                if (!apiDate.equals(AppConstants.changeToAPIDate(dateString))
                        || !cash_flow.equals(selectedCashFlow)) {
                    return;
                }
                Gson gson = new Gson();

                // The server's values win over local ones. The page it reports becomes
                // RECEIPT_PAGE, which the scroll listener compares with RECEIPT_TOTAL_PAGES.
                RECEIPT_PAGE = gson.fromJson(response.count.get("page"), Integer.class);
                RECEIPT_TOTAL = gson.fromJson(response.count.get("total"), Integer.class);
                RECEIPT_TOTAL_PAGES = gson.fromJson(response.count.get("total_pages"), Integer.class);

                // Logs each row's charge and creation time. Nothing else is done with them here.
                for (Transaction transaction : response.data) {
                    Log.d("TRANASACT" , transaction.getTotal_charge() + " - " + transaction.getCreated_at());
                }
                // A page-1 reply starts from an empty list, dropping rows of any earlier query.
                if (RECEIPT_PAGE == 1) {
                    transactions.clear();
                    transactions = new ArrayList<>();
                }

                if (first_search) {
                    Log.v("TEST", "First time of call");

                    // Hands the first reply of a query to TransactionAPI.set before its list is
                    // adopted.
                    TransactionAPI.set(response);

                    first_search = false;
                    // The reply's own list becomes transactions. Later pages are added to this
                    // same object, which the adapter also holds.
                    transactions = response.data;

                } else {
                    Log.v("TEST", "Not the First time of call");
                    transactions.addAll(response.data);
                }
                // With no rows, the empty layout replaces the list and both progress bars are
                // hidden.
                if (transactions.size() < 1) {
                    recyclerView.setVisibility(View.GONE);
                    receiptFragmentNoTransLayout.setVisibility(View.VISIBLE);

                    progressBarCenter.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    receiptFragmentNoTransLayout.setVisibility(View.GONE);
                    if (RECEIPT_PAGE == 1) {
                        // Built only for page 1, on the current list object. Later pages are
                        // appended to that object, so notifyDataSetChanged is enough for them.
                        receiptAdapter = new ReceiptAdapter(getActivity(), transactions);
                        receiptAdapter.setClicklistener(new ReceiptAdapter.ItemClickListener() {
                            @Override
                            public void onClick(View view, int position) {
                                try {
                                    // Reads the field at click time, so the position indexes the
                                    // list currently shown.
                                    getTransactionDetails(transactions.get(position).getId());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        recyclerView.setAdapter(receiptAdapter);

                        // The layout manager used by the scroll listener is assigned here, on the
                        // first non-empty page of a query.
                        manager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(manager);
                    } else {
                        receiptAdapter.notifyDataSetChanged();
                    }


                    progressBarCenter.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.GONE);
                }

                // Re-enables paging once a response for the current date and filter arrives. The
                // error handler does the same, so a failed page does not block later scrolling.
                loading = true;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // If showing the error fails, the shared dialog is hidden and the exception is
                    // only printed.
                    AppConstants.displayVolleyError(getActivity(), error);
                } catch (Exception e) {
                    AppConstants.hideDialog();
                    e.printStackTrace();
                }
                // A failed next page is asked for again on the next scroll.
                if (page > 1 && RECEIPT_PAGE == page) {
                    // For example, if page 3 fails while RECEIPT_PAGE is still 3, it drops back to
                    // 2, so the next bottom scroll asks for 3 again. If a new query has reset
                    // RECEIPT_PAGE to 1 in the meantime, the equality check leaves it alone.
                    RECEIPT_PAGE--;
                }
                loading = true;
            }
        });
    }

    /**
     * Shows a transaction's rows in a dialog with share, copy-on-long-press and print actions.
     * businessName is used as the title and as the header of shared and printed text.
     */
    private void showDetails(final Context ctx, final String businessName, final ArrayList<KeyValuePair> keyValuePairs) {
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.transaction_details_layout);
        dialog.setCancelable(true);

        ListView listView = dialog.findViewById(R.id.transReceiptDetailsList);
        TextView title = dialog.findViewById(R.id.transReceiptDetailsTitle);
        ImageView closeView = dialog.findViewById(R.id.transReceiptDetailsClose);
        Button sendBtn = dialog.findViewById(R.id.transReceiptDetailsSend);
        ImageView shareIcon = dialog.findViewById(R.id.receiptDetailsTopShareIcon);

        // The send button shows only when the printer-settings preference is on, and that
        // preference defaults to true.
        if (ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_PRINTER_SETTINGS, true)) {
            sendBtn.setVisibility(View.VISIBLE);
        } else {
            sendBtn.setVisibility(View.INVISIBLE);
        }

        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the shared text from the name and a blank line, then one line per row as
                // upper-cased key and value, then a footer. A row with key "Amount" and value
                // "100" gives "AMOUNT 100".
                String shareBody = businessName + "\n\n";

                for (KeyValuePair keyValuePair : keyValuePairs) {
                    shareBody = shareBody + keyValuePair.getKey().toUpperCase() + " " + keyValuePair.getValue() + "\n";
                }
                shareBody += "\n\nPowered by : Examplesoft";

                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sharingIntent.setType("text/plain");
                // The chooser is given no title.
                ctx.startActivity(Intent.createChooser(sharingIntent, null));

            }
        });
        title.setText(businessName);

        TransReceiptAdapter transReceiptAdapter = new TransReceiptAdapter(ctx, keyValuePairs);
        listView.setAdapter(transReceiptAdapter);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press copies the row's value to the clipboard with its key as the label,
                // vibrates for 50 ms and shows a centred toast.
                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                KeyValuePair keyValuePair = keyValuePairs.get(position);

                ClipData clip = ClipData.newPlainText(keyValuePair.getKey(), keyValuePair.getValue());
                clipboard.setPrimaryClip(clip);

                Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50);

                AppConstants.getToastCenter(ctx, keyValuePair.getKey().toUpperCase() + " COPIED");


                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty defaults mean no printer has been saved.
                String printerName = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_PRINTER_NAME, "");
                String printerAddress = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_PRINTER_ADDRESS, "");


                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // When Bluetooth is off, or no printer name or address is saved, PrinterActivity
                // is opened instead of printing. Otherwise the rows are printed with the
                // upper-cased business name as header.
                if (!bluetoothAdapter.isEnabled()) {
                    ctx.startActivity(new Intent(ctx, PrinterActivity.class));
                } else {
                    if (printerName.equals("") || printerAddress.equals(""))
                        ctx.startActivity(new Intent(ctx, PrinterActivity.class));
                    else {
                        Printing printing = new Printing(ctx);
                        printing.printerText(keyValuePairs, businessName.toUpperCase());
                    }
                }

                // The dialog closes in every branch, whether printing or going to printer setup.
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Fetches one transaction and turns each field of the reply's data object into a display row,
     * then shows them with showDetails. Keys are upper-cased with underscores changed to spaces,
     * so "total_charge" becomes "TOTAL CHARGE". Rows follow the order of the reply's keys.
     */
    private void getTransactionDetails(String trans_id) throws JSONException {
        TransactionAPI.details(trans_id, new Response.Listener<NetworkSearchQueryResponse>() {
            @Override
            public void onResponse(NetworkSearchQueryResponse response) {

                Gson gson = new Gson();
                Iterator iterator = response.data.keySet().iterator();
                String businessName = "";

                ArrayList<KeyValuePair> keyValuePairs = new ArrayList<>();

                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    // business_name becomes the dialog title and share/print header rather than a
                    // row.
                    if (key.equalsIgnoreCase("business_name")) {
                        if (response.data.has("business_name")) {
                            businessName = gson.fromJson(response.data.get("business_name"), String.class);
                        } else {
                            businessName = "";
                        }
                    } else if (key.equalsIgnoreCase("date")) {
                        // The date value is cut to its first 16 characters with T replaced by a
                        // space, so a value shaped yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm.
                        KeyValuePair keyValuePair = new KeyValuePair("" + key.replaceAll("_", " ").toUpperCase(),
                                (response.data.has(key))
                                        ? gson.fromJson(response.data.get(key), String.class).substring(0, 16).replace("T", " ")
                                        : "");
                        keyValuePairs.add(keyValuePair);
                    }
                    else if (key.equalsIgnoreCase("message")) {
                        // The message field is left out of the rows.
                        continue;
                    }
                     else {
                        // Each remaining field is read as a string through Gson.
                        KeyValuePair keyValuePair = new KeyValuePair("" + key.replaceAll("_", " ").toUpperCase(),
                                (response.data.has(key)) ?
                                        gson.fromJson(response.data.get(key), String.class)
                                        : "");

                        keyValuePairs.add(keyValuePair);
                    }

                }

                // The current activity is used as the dialog's context.
                showDetails(getActivity(), businessName, keyValuePairs);

                AppConstants.hideDialog();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Errors are handled the same way as in the list request, and nothing is
                    // shown.
                    AppConstants.displayVolleyError(getActivity(), error);
                } catch (Exception e) {
                    AppConstants.hideDialog();
                    e.printStackTrace();
                }
            }
        });
    }
}

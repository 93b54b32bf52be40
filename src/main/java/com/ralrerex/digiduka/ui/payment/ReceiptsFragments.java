/*
 * Lists the transactions of one chosen day as receipts, fetched page by page through
 * TransactionAPI.search. onViewCreated binds the views, loads page 1 for the current date, adds a
 * scroll listener that asks for the next page once the last row is on screen, and opens a date
 * dialog whose OK button restarts the list from page 1. The reply handler in getAllTransaction is
 * where the paging fields, the transactions list and the adapter are updated. The handlers share
 * dateString, RECEIPT_PAGE, RECEIPT_TOTAL_PAGES and loading.
 */
package com.ralrerex.digiduka.ui.payment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.adapters.ReceiptAdapter;
import com.ralrerex.digiduka.model.api.TransactionAPI;
import com.ralrerex.digiduka.model.object_class.Transaction;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class ReceiptsFragments extends Fragment {
    ArrayList<Transaction> transactions;
    private static int firstVisibleInListview;

    ProgressBar progressBar, progressBarCenter;
    RecyclerView recyclerView;
    ReceiptAdapter receiptAdapter;
    Spinner spinner;
    TextView datePickerTV;
    LinearLayout receiptFragmentNoTransLayout;

    /**
     * Refreshed from the layout manager on each downward scroll and used only to test whether the
     * last row is visible.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    LinearLayoutManager manager;

    String dateString;
    boolean first_search = true;
    /**
     * Gate for scroll paging: cleared when a next-page request is sent, and set again by both the
     * reply and the error handler.
     */
    private boolean loading = true;

    /**
     * page_limit is the number of rows asked for per request.
     */
    int page_number = 1;
    int page_limit = 10;
    /**
     * RECEIPT_PAGE is the page last requested or confirmed by the server, and RECEIPT_TOTAL_PAGES
     * is the server's page count, which caps scroll paging.
     */
    int RECEIPT_TOTAL = 0;
    int RECEIPT_PAGE = 1;
    int RECEIPT_TOTAL_PAGES = 0;

    public ReceiptsFragments() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_receipts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.receiptFragmentRecylcerview);
        receiptFragmentNoTransLayout = view.findViewById(R.id.receiptFragmentNoTransLayout);
        datePickerTV = view.findViewById(R.id.receiptFragDate);
        spinner = view.findViewById(R.id.receiptFragSpinner);
        progressBar = view.findViewById(R.id.receiptFragBottomProgress);
        progressBarCenter = view.findViewById(R.id.receiptFragCenterProgress);

        progressBar.setVisibility(View.GONE);
        progressBarCenter.setVisibility(View.VISIBLE);

        // The header and dateString both start at today, so the first request and the shown date
        // agree.
        datePickerTV.setText(AppConstants.changeToStringDate(AppConstants.getCurrentDate()));

        transactions = new ArrayList<Transaction>();
        dateString = AppConstants.getCurrentDate();
        try {
            // First load: page 1 of the current day, with an empty cash_flow argument.
            getAllTransaction(AppConstants.changeToAPIDate(dateString), page_limit, RECEIPT_PAGE, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();

                    if (loading) {
                        // True when the last adapter row is on screen and pages remain. For
                        // example, with 10 rows, 4 visible starting at position 6, 4 + 6 >= 10
                        // holds, and on page 1 of 3 a request goes out.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && (RECEIPT_PAGE) < RECEIPT_TOTAL_PAGES) {
                            loading = false;
                            progressBar.setVisibility(View.VISIBLE);
                            try {
                                // RECEIPT_PAGE is pre-incremented so the request asks for the
                                // following page. For example, page 1 of 3 requests page 2. No
                                // other page is asked for until this one's reply or error.
                                getAllTransaction(AppConstants.changeToAPIDate(dateString), page_limit, ++RECEIPT_PAGE, "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        // Initializing an ArrayAdapter
        String[] payments_arr = new String[]{
                "All", "Bill", "Shop", "Send Money", "Load Wallet"
        };
        // The spinner offers these payment types, but its selection listener does nothing, so the
        // list is never filtered by it.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, payments_arr);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //setting calendar
        datePickerTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.setTitle("Select date of birth");
                dialog.setContentView(R.layout.date_picker_dialog);
                dialog.setCancelable(true);
                final DatePicker datePicker = dialog.findViewById(R.id.datePicker);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date today = null;
                try {
                    today = format.parse(AppConstants.getCurrentDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                today.getTime();
                // dateString is read as day-month-year, the order the OK button writes it in.
                String[] dates = dateString.split("-");
                int day = 0;
                int month = 0;
                int year = 0;

                try {
                    year = Integer.parseInt(dates[2]);
                    month = Integer.parseInt(dates[1]);
                    day = Integer.parseInt(dates[0]);
                } catch (NumberFormatException e) {

                }


                // DatePicker months count from 0, so the stored month is lowered by one. A part
                // that fails to parse stays 0.
                datePicker.init(year, month - 1, day, null);

                Button okButton = dialog.findViewById(R.id.dateOk);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stored as day-month-year with a 1-based month. For example, a picker
                        // month index of 2 is written as 3.
                        dateString = datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + (datePicker.getYear());
                        datePickerTV.setText(AppConstants.changeToStringDate(dateString));

                        // The old rows are cleared and the adapter told at once, so the previous
                        // day's receipts vanish before the new reply arrives.
                        transactions.clear();
                        if (receiptAdapter != null) {
                            receiptAdapter.notifyDataSetChanged();
                        }
                        transactions = new ArrayList<>();
                        // Paging restarts at page 1 so the reply rebuilds the adapter instead of
                        // appending to it.
                        RECEIPT_PAGE = 1;
                        try {
                            getAllTransaction(AppConstants.changeToAPIDate(dateString), page_limit, RECEIPT_PAGE, "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // dateString is already updated, so replies still pending for the previous
                        // date are dropped by the date check in getAllTransaction.
                        dialog.cancel();
                    }
                });

                //now that the dialog is set up, it's time to show it
                dialog.show();
            }
        });
    }

    class StartDateChangedListener implements DatePicker.OnDateChangedListener {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Unused: the picker gets no listener, as dateString changes only when OK is pressed,
            // so a dismissed dialog keeps the date of the list shown.
            dateString = dayOfMonth + "-" + (monthOfYear+1) + "-" + year;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends one page request; apiDate is captured by the reply handler, which compares it with the
     * current dateString to tell whether the reply still matches the shown date.
     */
    private void getAllTransaction(final String apiDate, int pageLimit, int pageNumber, String cash_flow) throws JSONException {
        TransactionAPI.search(apiDate, pageLimit, pageNumber, cash_flow, new Response.Listener<TransactionAPI.TransactionResponse>() {
            @Override
            public void onResponse(TransactionAPI.TransactionResponse response) {
                // A late reply to an earlier date is dropped, so it cannot replace or extend the
                // list of the current one.
                if (!apiDate.equals(AppConstants.changeToAPIDate(dateString))) {
                    return;
                }
                Gson gson = new Gson();
                // The server's page, total and page count replace the local values, so paging
                // follows what the server reports.
                RECEIPT_PAGE = gson.fromJson(response.count.get("page"), Integer.class);
                RECEIPT_TOTAL = gson.fromJson(response.count.get("total"), Integer.class);
                RECEIPT_TOTAL_PAGES = gson.fromJson(response.count.get("total_pages"), Integer.class);

                // A page-1 reply starts a fresh list, which happens on the first load and after
                // every date change.
                if(RECEIPT_PAGE == 1) {
                    transactions.clear();
                    transactions = new ArrayList<>();
                }

                // The first reply is stored through TransactionAPI.set and the list is taken from
                // TransactionAPI.get. Every later reply, page 1 included, appends its data to the
                // current list.
                if (first_search) {
                    Log.v("TEST", "First time of call");
                    //Set this TransactionAPI.TransactionResponse to use in the future
                    TransactionAPI.set(response);
                    first_search = !first_search;
                    transactions = TransactionAPI.get();
                } else {
                    Log.v("TEST", "Not the First time of call");
                    transactions.addAll(response.data);
                }

                // An empty result hides the list and shows the no-transactions layout, and both
                // progress bars are cleared.
                if(transactions.size() < 1) {
                    recyclerView.setVisibility(View.GONE);
                    receiptFragmentNoTransLayout.setVisibility(View.VISIBLE);

                    progressBarCenter.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    receiptFragmentNoTransLayout.setVisibility(View.GONE);

                    // On page 1 a new adapter and layout manager are attached. The scroll listener
                    // reads that manager. Later pages only notify the adapter, which holds the
                    // same list that addAll just extended.
                    if (RECEIPT_PAGE == 1) {
                        receiptAdapter = new ReceiptAdapter(getActivity(), transactions);
                        recyclerView.setAdapter(receiptAdapter);
                        manager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(manager);
                    } else {
                        receiptAdapter.notifyDataSetChanged();
                    }

                    progressBarCenter.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
                // Reopens scroll paging once the reply has been applied, whether rows came back or
                // not.
                loading = true;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBarCenter.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                try {
                    // A failure while showing the error is caught, so the handler still reaches
                    // the page restore and reopens loading.
                    AppConstants.displayVolleyError(getActivity(), error);
                } catch (Exception e) {
                    AppConstants.hideDialog();
                    e.printStackTrace();
                }
                // A failed next page is asked for again on the next scroll.
                if (pageNumber > 1 && RECEIPT_PAGE == pageNumber) {
                    RECEIPT_PAGE--;
                }
                loading = true;
            }
        });
    }
}

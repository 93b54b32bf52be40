/*
 * Loads and shows a paged list of transactions for one chosen date, using TransactionAPI.search
 * with a page size, a page number and a cash-flow filter, and displaying the rows in a
 * RecyclerView through TransCommAdapter. onCreate wires the header buttons and requests page one
 * for the current date. The date dialog resets the paging fields and reloads. The scroll listener
 * asks for the next page when the list reaches its bottom. Both paths end in getAllTransaction,
 * whose callbacks share the transactions list, the page counters and the loading flag: the page
 * number in each reply decides whether rows replace the list or are appended.
 */
package com.ralrerex.digiduka.ui.commission;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.adapters.TransCommAdapter;
import com.ralrerex.digiduka.model.api.TransactionAPI;
import com.ralrerex.digiduka.model.object_class.Transaction;
import com.ralrerex.digiduka.ui.notification.NotificationActivity;
import com.google.gson.Gson;

import io.intercom.android.sdk.Intercom;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class CommissionList extends AppCompatActivity {

  TransCommAdapter receiptAdapter;
  RecyclerView recyclerView;

  ArrayList<Transaction> transactions;
  LinearLayout receiptFragmentNoTransLayout;
  String dateString;
  TextView datePickerTV;
  ProgressBar progressBar;
  ProgressBar progressBarCenter;
  Spinner spinner;
  /**
   * Stays true until the first reply after a load from page one. That reply is also handed to
   * TransactionAPI.set, and picking a date sets the flag back to true.
   */
  boolean first_search = true;
  /**
   * Created only when a page-one reply with rows arrives, and read by the scroll listener to count
   * visible and total items.
   */
  LinearLayoutManager manager;
  int pastVisiblesItems, visibleItemCount, totalItemCount;
  /**
   * False while a next-page request is in flight, so further bottom scrolls send nothing; both the
   * success and error callbacks set it back to true.
   */
  private boolean loading = true;
  /**
   * Passed as the cash-flow argument on every request; nothing in this class assigns it another
   * value.
   */
  String selectedCashFlow = "";
  int page_number = 1;
  /**
   * Number of rows asked for per request.
   */
  int page_limit = 10;
  int RECEIPT_TOTAL = 0;
  /**
   * Overwritten by the "page" value of every response, so after a reply it holds the server's
   * page, not the requested one. A failed request sets it back to the page before the one asked.
   */
  int RECEIPT_PAGE = 1;
  /**
   * Total page count from the last reply; it is 0 until the first reply arrives, so the scroll
   * listener cannot ask for more pages before that.
   */
  int RECEIPT_TOTAL_PAGES = 0;
  String trans_id = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_commission_list);
    recyclerView = this.findViewById(R.id.receiptFragmentRecylcerview);
    receiptFragmentNoTransLayout = this.findViewById(R.id.receiptFragmentNoTransLayout);
    datePickerTV = this.findViewById(R.id.receiptSelectDateCom);
    spinner = this.findViewById(R.id.receiptFragSpinner);
    progressBar = this.findViewById(R.id.receiptFragBottomProgress);
    progressBarCenter = this.findViewById(R.id.receiptFragCenterProgress);

    ImageView notificationIcon = findViewById(R.id.activityNotificationIcon);

    notificationIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(CommissionList.this, NotificationActivity.class);
        startActivity(intent);
      }
    });

    ImageView helpBtn = findViewById(R.id.activityHelpBtn);

    helpBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (AppConstants.getInstance().isNetworkAvailable(CommissionList.this)) {
          Intercom.client().displayHelpCenter();
        } else {
          AppConstants.getInstance().displayErrorDialog(CommissionList.this, AppConstants.INTERNET_ERROR_MSG);
        }
      }
    });

    ImageView activityBackBtn = findViewById(R.id.activityBackBtn);

    activityBackBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    // The centre spinner covers the first load, and the bottom spinner covers later pages; the
    // response and error callbacks hide both.
    progressBar.setVisibility(View.GONE);
    progressBarCenter.setVisibility(View.VISIBLE);

    datePickerTV.setText(AppConstants.changeToStringDate(AppConstants.getCurrentDate()));
    transactions = new ArrayList<>();
    // Holds the date the list is for; changeToAPIDate converts it before each request.
    dateString = AppConstants.getCurrentDate();
    try {
      getAllTransaction(AppConstants.changeToAPIDate(dateString), page_limit, RECEIPT_PAGE, selectedCashFlow);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    datePickerTV.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // custom dialog
        final Dialog dialog = new Dialog(CommissionList.this);
        dialog.setTitle("Select date");
        dialog.setContentView(R.layout.date_picker_dialog);
        dialog.setCancelable(true);
        final DatePicker datePicker = dialog.findViewById(R.id.datePicker);

        Date today = null;
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        try {
          today = formatDate.parse(AppConstants.getCurrentDate());
        } catch (ParseException e) {
          e.printStackTrace();
        }

        today.getTime();

        // dateString is kept as day-month-year
        String[] dateParts = dateString.split("-");
        int year = 0;
        int month = 0;
        int day = 0;
        try {
          year = Integer.parseInt(dateParts[2]);
          month = Integer.parseInt(dateParts[1]);
          day = Integer.parseInt(dateParts[0]);
        } catch (NumberFormatException e) {
          // unparsable parts stay 0
        }

        // DatePicker months are zero-based, so day 5 and month 3 from dateString give init(year,
        // 2, 5).
        datePicker.init(year, month - 1, day, new CommissionList.StartDateChangedListener());
        // Only OK triggers a reload; closing the dialog any other way sends no request.
        Button ok = dialog.findViewById(R.id.dateOk);
        ok.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
            // Built without zero padding, so day 5 of month index 2 gives "5-3-" followed by the
            // year.
            dateString = datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear();
            datePickerTV.setText(AppConstants.changeToStringDate(dateString));
            // Resets the paging state so the response is handled as a new first page, which
            // replaces the list and rebuilds the adapter. The adapter still holds the cleared list
            // until then, so it is told at once.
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
            dialog.cancel();
          }
        });
        dialog.show();
      }
    });

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // canScrollVertically(1) is false only when the list cannot move further down, so this
        // runs when a scroll settles at the bottom.
        if (!recyclerView.canScrollVertically(1)) {
          visibleItemCount = manager.getChildCount();
          totalItemCount = manager.getItemCount();
          pastVisiblesItems = manager.findFirstVisibleItemPosition();
          if (loading) {
            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
              // With RECEIPT_PAGE 2 of 5 pages, the pre-increment below sets it to 3 and asks for
              // page 3 before any reply comes back.
              if (RECEIPT_PAGE < RECEIPT_TOTAL_PAGES) {
                loading = false;
                progressBar.setVisibility(View.VISIBLE);
                try {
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

  }


  /**
   * Sends one search request. On success it stores the paging numbers from the reply, then
   * replaces the rows (page one) or appends them (later pages), and shows either the list or the
   * empty layout. On failure it shows the error, hides the spinners and steps the page counter
   * back.
   */
  private void getAllTransaction(String startDate, int limit, int page, String selectedCashFlow) throws JSONException {

    TransactionAPI.search(startDate, limit, page, selectedCashFlow, new Response.Listener<TransactionAPI.TransactionResponse>() {
      @Override
      public void onResponse(TransactionAPI.TransactionResponse response) {

        Gson gson = new Gson();
        // The paging numbers come from the reply's count entries, converted to Integer through
        // Gson.
        RECEIPT_PAGE = gson.fromJson(response.count.get("page"), Integer.class);
        RECEIPT_TOTAL = gson.fromJson(response.count.get("total"), Integer.class);
        RECEIPT_TOTAL_PAGES = gson.fromJson(response.count.get("total_pages"), Integer.class);
        // A page-one reply starts a new list object, so the adapter built earlier no longer shares
        // it until the page-one branch below builds a fresh adapter.
        if (RECEIPT_PAGE == 1) {
          transactions.clear();
          transactions = new ArrayList<>();
        }

        if (first_search) {
          Log.v("TEST", "First time of call");
          TransactionAPI.set(response);
          first_search = false;
          transactions.addAll(response.data);
        } else {
          Log.v("TEST", "Not the First time of call");
          transactions.addAll(response.data);
        }

        // Only an empty list shows the no-transactions layout; later pages are appended to the
        // rows already held, so the list can only be empty here when no rows have come back since
        // the last page-one reply.
        if (transactions.size() < 1) {
          recyclerView.setVisibility(View.GONE);
          receiptFragmentNoTransLayout.setVisibility(View.VISIBLE);
          progressBarCenter.setVisibility(View.INVISIBLE);
          progressBar.setVisibility(View.GONE);
        } else {
          recyclerView.setVisibility(View.VISIBLE);
          receiptFragmentNoTransLayout.setVisibility(View.GONE);
          // Page one gets a new adapter and layout manager around the new list. Later pages only
          // notify the existing adapter, which holds the same list object the rows were appended
          // to.
          if (RECEIPT_PAGE == 1) {
            receiptAdapter = new TransCommAdapter(CommissionList.this, transactions);
            recyclerView.setAdapter(receiptAdapter);
            manager = new LinearLayoutManager(CommissionList.this);
            recyclerView.setLayoutManager(manager);
          } else {
            receiptAdapter.notifyDataSetChanged();
          }
          progressBarCenter.setVisibility(View.INVISIBLE);
          progressBar.setVisibility(View.GONE);
        }
        loading = true;
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        try {
          // If showing the Volley error throws, the code falls back to hiding AppConstants'
          // dialog.
          AppConstants.displayVolleyError(CommissionList.this, error);
        } catch (Exception e) {
          AppConstants.hideDialog();
          e.printStackTrace();
        }
        progressBarCenter.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
        // The failed page was not loaded, so the next scroll asks for it again.
        RECEIPT_PAGE = page - 1;
        loading = true;
      }
    });
  }

  /**
   * Rewrites dateString in day-month-year form each time the picker changes, before OK is pressed,
   * using the same format as the OK handler.
   */
  class StartDateChangedListener implements DatePicker.OnDateChangedListener {
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
      dateString = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
    }
  }
}

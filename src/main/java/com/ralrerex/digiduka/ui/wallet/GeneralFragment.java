/*
 * Shows a wallet dashboard: the balance, the till number, today's bills and sales, and a
 * transaction summary for a chosen date range, plus buttons to add or send money. On view creation
 * it binds the views and sets the range from the first of the month to today. It also applies the
 * saved preference for showing the balance, sets the country flag from the local database and
 * wires every listener. WalletAPI.wallet and TransactionAPI.transactionStat store their replies in
 * those APIs' holders, and updateWalletData reads from the holders to fill the views. onResume and
 * the refresh button send both requests, while the date pickers re-request only the statistics,
 * using the shared startDateString and endDateString.
 */
package com.ralrerex.digiduka.ui.wallet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.TransactionAPI;
import com.ralrerex.digiduka.model.api.UserAPI;
import com.ralrerex.digiduka.model.api.WalletAPI;
import com.ralrerex.digiduka.model.object_class.DashboardTransactionStat;
import com.ralrerex.digiduka.model.object_class.TransactionStat;
import com.ralrerex.digiduka.model.object_class.Wallet;
import com.ralrerex.digiduka.ui.payment.AddSendMoney;
import com.ralrerex.digiduka.utility.local_static.Country;
import com.ralrerex.digiduka.utility.local_static.DatabaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralFragment extends Fragment {
    /**
     * The summary text views are written both by updateWalletData and by the statistics reply;
     * summaryDateFrom and summaryDateTo also open the date picker dialogs when tapped.
     */
    private TextView tillNumber, amtTv, amtDecimalTv, amtCurrency, billAmtTv,
            billAmtDecimalTv, billCurrency, billNum, dashTillNumber, summaryDateFrom, summaryDateTo,
            salesVolTV, commEarnedTV, amtSpentTV, amtReceiveTV, amtLoadWalletTV;
    /**
     * Shown in place of dashboardBalLayout while the balance is hidden, and made invisible while
     * it is shown.
     */
    TextView dashboardBalHiddenCom;

    /**
     * Overwritten both by the statistics reply and by updateWalletData, which reads it back from
     * TransactionAPI.
     */
    private TransactionStat transactionStat;
    private DashboardTransactionStat dashboardTransactionStat;
    private Wallet wallet;

    private ImageView countryImage;
    /**
     * Both range strings are expected in day-month-year form, as split by the pickers, and go
     * through AppConstants.changeToAPIDate before being sent.
     */
    String startDateString;
    String endDateString;
    private ImageView hideShowImageBtn, refreshImageBtn;
    LinearLayout dashboardBalLayout;
    /**
     * Mirrors the PREFERENCE_SHOW_WALLET preference, which defaults to true, so the balance is
     * visible until the user hides it.
     */
    boolean showState = true;

    ArrayList<Country> countries;

    /**
     * Both layouts open AddSendMoney and differ only in the "key" extra they pass.
     */
    LinearLayout addMoney, sendMoney;

    public GeneralFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_general, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run first, because every later step uses the view fields it assigns.
        initializeViews(view);
        startDateString = AppConstants.getFirstDayOfMonth();
        endDateString = AppConstants.getCurrentDate();
        summaryDateFrom.setText(AppConstants.changeToStringDate(startDateString));
        summaryDateTo.setText(AppConstants.changeToStringDate(endDateString));

        // The same two visibility branches run again in the toggle handler, so the view and the
        // icon match the stored preference on every open.
        showState = ApplicationController.getInstance().
                getPreferencesFor(AppConstants.PREFERENCE_SHOW_WALLET, true);
        if (showState) {
            dashboardBalLayout.setVisibility(View.VISIBLE);
            dashboardBalHiddenCom.setVisibility(View.INVISIBLE);
            hideShowImageBtn.setImageResource(R.drawable.invisible);
        } else {
            dashboardBalLayout.setVisibility(View.INVISIBLE);
            dashboardBalHiddenCom.setVisibility(View.VISIBLE);
            hideShowImageBtn.setImageResource(R.drawable.visibility);
        }

        //set on click listener
        hideShowImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flipped value is saved and then read back, so showState always equals what
                // the preferences hold before the views are updated.
                showState = !showState;
                ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_SHOW_WALLET,
                        showState);
                showState = ApplicationController.getInstance().
                        getPreferencesFor(AppConstants.PREFERENCE_SHOW_WALLET, true);
                if (showState) {
                    dashboardBalLayout.setVisibility(View.VISIBLE);
                    dashboardBalHiddenCom.setVisibility(View.INVISIBLE);
                    hideShowImageBtn.setImageResource(R.drawable.invisible);
                } else {
                    dashboardBalLayout.setVisibility(View.INVISIBLE);
                    dashboardBalHiddenCom.setVisibility(View.VISIBLE);
                    hideShowImageBtn.setImageResource(R.drawable.visibility);
                }
            }
        });
        refreshImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The progress dialog is hidden by whichever reply or error handler runs; the
                    // range is reset to the first of the month through today, dropping any picked
                    // dates.
                    AppConstants.showDialog(getActivity());
                    startDateString = AppConstants.getFirstDayOfMonth();
                    endDateString = AppConstants.getCurrentDate();
                    summaryDateFrom.setText(AppConstants.changeToStringDate(startDateString));
                    summaryDateTo.setText(AppConstants.changeToStringDate(endDateString));
                    getWalletDash();
                    getWalletStatistics(startDateString, endDateString);
                    // This runs right away with values already held by WalletAPI and
                    // TransactionAPI, before either request answers; the wallet reply runs it again.
                    updateWalletData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Country rows, each with a code and a flag image, are loaded from the local database to
        // find the flag for the user's service country.
        countries = new ArrayList<>();
        //get country from local database
        DatabaseHelper myDbHelper = new DatabaseHelper(getActivity());
        // The database is opened before DatabaseHelper.mNeedUpdate is checked, and updateDataBase
        // runs only when that flag is set.
        myDbHelper.getReadableDatabase();

        if (DatabaseHelper.mNeedUpdate) {
            myDbHelper.updateDataBase();
            Log.d("DB UP", "Database updated");
        }
        countries = myDbHelper.getCountry();
        String serviceCountry = UserAPI.get().getService_country();
        if (serviceCountry != null) {
            serviceCountry.toUpperCase();
        }
        // equalsIgnoreCase makes the comparison case-blind, and with a null service country it
        // returns false, so no flag is set; if several rows match, the last one's image stays.
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getCode().equalsIgnoreCase(serviceCountry)) {
                countryImage.setImageBitmap(countries.get(i).getImage());
            }
        }

        addMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddSendMoney.class);
                intent.putExtra("key", AppConstants.ADD_MONEY);
                startActivity(intent);
            }
        });
        sendMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddSendMoney.class);
                intent.putExtra("key", AppConstants.SEND_MONEY);
                startActivity(intent);
            }
        });
        summaryDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the start-date dialog; the chosen date changes only startDateString and
                // re-requests the statistics.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setTitle("Select start date");
                dialog.setContentView(R.layout.date_picker_dialog);
                dialog.setCancelable(true);


                final DatePicker datePicker = dialog.findViewById(R.id.datePicker);
                // Limits the start date to today, so the range cannot begin in the future.
                datePicker.setMaxDate(new Date().getTime());
                String[] dateParts = startDateString.split("-");
                // If a part fails to parse, its value stays 0 and is still passed to init.
                int month = 0;
                int year = 0;
                int day = 0;

                //split the day-month-year date into its parts
                try {
                    // Index 2 is the year, 1 the month and 0 the day, matching the day-month-year
                    // strings this class builds.
                    year = Integer.parseInt(dateParts[2]);
                    month = Integer.parseInt(dateParts[1]);
                    try {
                        day = Integer.parseInt(dateParts[0]);
                    } catch (NumberFormatException e) {

                    }
                } catch (NumberFormatException e) {

                }

                // DatePicker months are zero-based, so the parsed month is lowered by one here and
                // raised by one again in the OK handler.
                datePicker.init(year, month - 1, day,
                        new StartDateChangedListener());

                Button okButton = dialog.findViewById(R.id.dateOk);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The string is built without zero padding: day 5 with month index 2 gives
                        // "5-3-" followed by the year.
                        startDateString = datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear();
                        summaryDateFrom.setText(AppConstants.changeToStringDate(startDateString));
                        try {
                            AppConstants.showDialog(getActivity());
                            // Only the statistics are re-requested, because the wallet balance
                            // does not depend on the range.
                            getWalletStatistics(startDateString, endDateString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.cancel();
                    }
                });
                dialog.show();

            }
        });
        summaryDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the end-date dialog, bounded below by the current start date and above by
                // today.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setTitle("Select end date");
                dialog.setContentView(R.layout.date_picker_dialog);
                dialog.setCancelable(true);


                final DatePicker datePicker = dialog.findViewById(R.id.datePicker);
                // SimpleDateFormat ignores the pattern's digit count when parsing numbers, so it
                // also reads the unpadded strings built by the OK handlers.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                java.util.Date startDate = null;
                try {
                    startDate = sdf.parse(startDateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The minimum keeps the end date from falling before the start date.
                datePicker.setMinDate(startDate.getTime());
                datePicker.setMaxDate(new Date().getTime());
                String[] dateParts = endDateString.split("-");
                int month = 0;
                int year = 0;
                int day = 0;

                //split the day-month-year date into its parts
                try {
                    year = Integer.parseInt(dateParts[2]);
                    month = Integer.parseInt(dateParts[1]);
                    try {
                        day = Integer.parseInt(dateParts[0]);
                    } catch (NumberFormatException e) {

                    }
                } catch (NumberFormatException e) {

                }

                // Same zero-based month conversion as in the start-date dialog.
                datePicker.init(year, month - 1, day,
                        new EndDateChangedListener());

                Button okButton = dialog.findViewById(R.id.dateOk);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Built in the same unpadded day-month-year form as startDateString, so
                        // both parse the same way later.
                        endDateString = datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear();
                        summaryDateTo.setText(AppConstants.changeToStringDate(endDateString));
                        try {
                            AppConstants.showDialog(getActivity());
                            // The current startDateString is sent with the new end date, so an
                            // earlier start pick is kept.
                            getWalletStatistics(startDateString, endDateString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Looks up every view field by id in the inflated layout; any field used before this runs is
     * still null.
     */
    public void initializeViews(View view) {
        countryImage = view.findViewById(R.id.dashboardStatusCountry);
        salesVolTV = view.findViewById(R.id.payGeneralFragSalesVolume);
        commEarnedTV = view.findViewById(R.id.payGeneralFragCommEarned);
        amtSpentTV = view.findViewById(R.id.payGeneralFragAmtSpent);
        amtReceiveTV = view.findViewById(R.id.payGeneralFragAmtReceive);
        amtLoadWalletTV = view.findViewById(R.id.payGeneralFragSAmtIntoWaller);

        addMoney = view.findViewById(R.id.payGeneralFragAddMoney);
        sendMoney = view.findViewById(R.id.payGeneralFragSendMoney);

        tillNumber = view.findViewById(R.id.payGeneralTillNumber);
        amtTv = view.findViewById(R.id.payGeneralFragBalanceAmt);
        amtDecimalTv = view.findViewById(R.id.payGeneralFragBalanceDecimal);
        amtCurrency = view.findViewById(R.id.payGeneralFragBalanceCurrency);

        billAmtTv = view.findViewById(R.id.payGeneralFragBillProcessedAmt);
        billAmtDecimalTv = view.findViewById(R.id.payGeneralFragBillProcessedDecimal);
        billCurrency = view.findViewById(R.id.payGeneralFragBillProcessedCurrency);
        billNum = view.findViewById(R.id.payGeneralFragBillNumber);

        dashTillNumber = view.findViewById(R.id.dashboardTillNumber);

        summaryDateFrom = view.findViewById(R.id.payGeneralFragSummaryFromDate);
        summaryDateTo = view.findViewById(R.id.payGeneralFragSummaryToDate);

        hideShowImageBtn = view.findViewById(R.id.commissionFragHideShowImage);
        refreshImageBtn = view.findViewById(R.id.commissionFragRefreshImage);
        dashboardBalLayout = view.findViewById(R.id.dashboardBalComLayout);
        dashboardBalHiddenCom = view.findViewById(R.id.dashboardBalHiddenCom);
    }

    /**
     * Requests the wallet; each wallet in a non-null reply is passed to WalletAPI.set in order,
     * then updateWalletData redraws from the stored values and the dialog is hidden.
     */
    private void getWalletDash() throws JSONException {
        WalletAPI.wallet(new Response.Listener<WalletAPI.WalletResponse>() {
            @Override
            public void onResponse(WalletAPI.WalletResponse response) {
                // With no data the stored wallet is left as it was, and updateWalletData still
                // redraws from it.
                if (response.data != null) {
                    for (Wallet wallet : response.data) {
                        WalletAPI.set(wallet);
                    }
                }
                updateWalletData();
                AppConstants.hideDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is hidden first, so it closes even if reading the error body fails.
                AppConstants.hideDialog();
                try {
                    // A missing connection logs a fixed message; otherwise the server's
                    // error.message is read from the JSON body, and a body without that shape
                    // throws into the catch below.
                    if (error instanceof NoConnectionError) {
                        Log.e("WALLET", AppConstants.INTERNET_ERROR_MSG);
                    } else if (error.networkResponse != null) {
                        String resp = new String(error.networkResponse.data);
                        String errorMessage = new JSONObject(resp).getJSONObject("error").getString("message");
                        Log.e("DASHBOARD TRANS STAT", errorMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppConstants.hideDialog();
                }
            }
        });

    }

    /**
     * Converts both range strings with changeToAPIDate before sending; the reply is stored in
     * TransactionAPI so that updateWalletData can show it again later.
     */
    private void getWalletStatistics(String startDate, String endDate) throws JSONException {
        TransactionAPI.transactionStat(AppConstants.changeToAPIDate(startDate),
                AppConstants.changeToAPIDate(endDate),
                new Response.Listener<TransactionAPI.TransactionStatResponse>() {
                    @Override
                    public void onResponse(TransactionAPI.TransactionStatResponse response) {
                        TransactionAPI.setTransactionStat(response.data);
                        transactionStat = response.data;
                        Wallet wallet = WalletAPI.get();
                        // Views are written only when statistics came back and the fragment is
                        // still attached to an activity, because the reply can arrive after the
                        // fragment has left.
                        if (transactionStat != null) {
                            if (getActivity() != null) {
                                // Each amount is prefixed with the stored wallet's currency and a
                                // space.
                                salesVolTV.setText(wallet.getCurrency() + " " + transactionStat.getTotal_sales());
                                commEarnedTV.setText(wallet.getCurrency() + " " + transactionStat.getCommissions_earned());
                                amtSpentTV.setText(wallet.getCurrency() + " " + transactionStat.getAmount_sent());
                                amtReceiveTV.setText(wallet.getCurrency() + " " + transactionStat.getAmount_received());
                                amtLoadWalletTV.setText(wallet.getCurrency() + " " + transactionStat.getWallet_load());
                            }
                        }
                        // Hidden whether or not the statistics were usable, so the dialog never
                        // stays up after a reply.
                        AppConstants.hideDialog();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same error handling as the wallet request, logged under a different tag.
                        try {
                            AppConstants.hideDialog();
                            if (error instanceof NoConnectionError) {
                                Log.e("WALLET", AppConstants.INTERNET_ERROR_MSG);
                            } else if (error.networkResponse != null) {
                                String resp = new String(error.networkResponse.data);
                                String errorMessage = new JSONObject(resp).getJSONObject("error").getString("message");
                                Log.e("TRANSACTION STAT", errorMessage);
                            }
                        } catch (Exception e) {
                            AppConstants.hideDialog();
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * onResume runs after onViewCreated, so the date strings are already set when both requests go
     * out here.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            getWalletDash();
            getWalletStatistics(startDateString, endDateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Draws the values already held, so the screen is filled at once; the wallet reply calls
        // this again with fresh data.
        updateWalletData();
    }

    /**
     * Fills the balance, the summary, the till numbers and today's bill figures from the holders
     * in WalletAPI and TransactionAPI. Everything runs in one try, so a failure at any step, such
     * as a holder not yet filled, stops the remaining updates and leaves those views unchanged.
     */
    private void updateWalletData() {
        try {
            Wallet wallet = WalletAPI.get();

            if (wallet.getBalance() != null) {
                // "1500.75" shows as "1500" and ".75"; a whole number "1500" shows as "1500" and
                // ".00".
                String[] balanceParts = wallet.getBalance().split("\\.");
                // "1500.75" shows as "1500" and ".75", and a whole "1500" gets ".00".
                amtTv.setText(balanceParts[0]);
                amtDecimalTv.setText(balanceParts.length > 1 ? "." + balanceParts[1] : ".00");
                amtCurrency.setText(wallet.getCurrency());
            }

            // Missing statistic fields show as "0", so with currency "KES" and no sales the text
            // reads "KES 0".
            transactionStat = TransactionAPI.getTransactionStat();
            salesVolTV.setText(wallet.getCurrency() + " " +
                    (transactionStat.getTotal_sales() == null ? "0" : transactionStat.getTotal_sales()));
            commEarnedTV.setText(wallet.getCurrency() + " " +
                    (transactionStat.getCommissions_earned() == null ? "0" : transactionStat.getCommissions_earned()));
            amtSpentTV.setText(wallet.getCurrency() + " " +
                    (transactionStat.getAmount_sent() == null ? "0" : transactionStat.getAmount_sent()));
            amtReceiveTV.setText(wallet.getCurrency() + " " +
                    (transactionStat.getAmount_received() == null ? "0" : transactionStat.getAmount_received()));
            amtLoadWalletTV.setText(wallet.getCurrency() + " " +
                    (transactionStat.getWallet_load() == null ? "0" : transactionStat.getWallet_load()));

            // Concatenating with "" turns the till number into a String before setText.
            tillNumber.setText("" + UserAPI.getTillNumber());
            dashTillNumber.setText("" + UserAPI.getTillNumber());

            dashboardTransactionStat = TransactionAPI.getDashboardTransactionStat();
            // The bill count is shown as returned, without a null check, unlike the sales split
            // below.
            billNum.setText(dashboardTransactionStat.getNumber_of_bills_processed_today());
            if (dashboardTransactionStat.getToday_sales() != null) {
                // Today's sales are split into whole and decimal parts the same way as the
                // balance, using the currency from the dashboard statistics.
                String[] salesParts = dashboardTransactionStat.getToday_sales().split("\\.");
                billAmtTv.setText(salesParts[0]);
                billAmtDecimalTv.setText(salesParts.length > 1 ? "." + salesParts[1] : ".00");
                billCurrency.setText(dashboardTransactionStat.getCurrency());
            }
        } catch (Exception e) {
            // The error is logged only when AppConstants.DEBUG_APP is set; otherwise it is
            // swallowed.
            if (AppConstants.DEBUG_APP) Log.e("ERROR", e.getMessage());
        }
    }

    /**
     * Shows the date as the picker moves, in raw day-month-year form without changeToStringDate;
     * OK replaces it with the formatted text, and if the dialog is dismissed without OK the label
     * keeps it while startDateString stays unchanged.
     */
    class StartDateChangedListener implements DatePicker.OnDateChangedListener {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            summaryDateFrom.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
        }
    }

    class EndDateChangedListener implements DatePicker.OnDateChangedListener {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Same live label update as the start listener, for the end date and summaryDateTo.
            summaryDateTo.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
        }
    }
}

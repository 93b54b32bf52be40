/*
 * Drives the home dashboard: the business name and till number, the wallet balance and commission
 * (each split into whole part, decimal part and currency), a weekly sales line chart and a grid of
 * quick services read from the local database. onViewCreated first fills the views from values
 * already cached in WalletAPI, TransactionAPI and UserAPI. It then calls settingWallet, whose
 * network callbacks refresh those caches and redraw the same views. onResume calls settingWallet
 * again, refreshes the KYC status and applies the show-wallet and show-commission preferences.
 * settingWallet reads countries, which onViewCreated fills before its first call.
 */
package com.ralrerex.digiduka.ui.home;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.adapters.ServiceGridAdapter;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.ReferralAPI;
import com.ralrerex.digiduka.model.api.TransactionAPI;
import com.ralrerex.digiduka.model.api.UserAPI;
import com.ralrerex.digiduka.model.api.WalletAPI;
import com.ralrerex.digiduka.model.network.NetworkSearchQueryResponse;
import com.ralrerex.digiduka.model.object_class.DailyTransaction;
import com.ralrerex.digiduka.model.object_class.Wallet;
import com.ralrerex.digiduka.ui.notification.NotificationActivity;
import com.ralrerex.digiduka.ui.payment.AddSendMoney;
import com.ralrerex.digiduka.ui.payment.PayBillService;
import com.ralrerex.digiduka.ui.receipt.ReceiptFragment;
import com.ralrerex.digiduka.ui.services.SellFragment;
import com.ralrerex.digiduka.ui.wallet.WalletFragment;
import com.ralrerex.digiduka.utility.local_static.Country;
import com.ralrerex.digiduka.utility.local_static.DatabaseHelper;
import com.ralrerex.digiduka.utility.local_static.ServiceClass;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import io.intercom.android.sdk.Intercom;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class HomeFragment extends Fragment {

    public static TextView nameTV, commisionTV, commTVCurr, balanceTV, balTVCurr, todayTv, todayTvCurr;
    private TextView tillNumber, tillHelp;
    LinearLayout commissionBtn, walletBtn, addMoneyBtn, sendMoneyBtn;
    TextView viewReceipt,viewServices, dashboardWalletBalHidden,dashboardCommBalHidden;
    GridView gridView;
    public static LineChart lineChartView;
    ArrayList<Country> countries;
    ArrayList<ServiceClass> services, subService;
    ArrayList<DailyTransaction> dailyTransactions = new ArrayList<>();
    /**
     * Holds one x-axis label per chart entry index. drawLineChart overwrites slot i with the
     * weekday name of transaction i, and the formatter at 337 reads it back by index, so the fixed
     * names only appear for slots that are not overwritten.
     */
    String[] axisData = {"Mon", "Tue", "Wed", "Thr", "Fri", "Sat", "Sun"};
    double[] yAxisData = {1, 1, 1, 1, 1, 1, 1};

    /*Digital Duka UIs*/
    LinearLayout salesWallet, comWallet, balWallet;
    private ImageView drawerIcon, notifyIcon, userCountryImage,helpIcon;
    private TextView homeTitle;
    /**
     * Commission shown as three views: whole part, "." plus decimal part, and currency; the
     * balance views below follow the same layout.
     */
    private TextView commTvAmt, commTvAmtDecimal, commTvCurrency;
    private TextView balTvAmt, balTvAmtDecimal, balTvCurrency;
    private LineChart lineChart;

    private HomeViewModel homeViewModel;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // ViewModelProviders.of(this) scopes the model to this fragment. It is fetched before the
        // layout is inflated so onViewCreated can observe it.
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The Intercom launcher is made visible with 150 of bottom padding here, and again in
        // onResume, so the setting is restored whenever the fragment returns.
        Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
        Intercom.client().setBottomPadding(150);

        drawerIcon = view.findViewById(R.id.homeFragDrawerIcon);
        notifyIcon = view.findViewById(R.id.homeFragNotificationIcon);
        helpIcon = view.findViewById(R.id.homeFragHelpIcon);
        homeTitle = view.findViewById(R.id.homeFragTitle);
        tillHelp = view.findViewById(R.id.dashboardTillHelp);
        tillNumber = view.findViewById(R.id.dashboardTillNumber);
        commissionBtn = view.findViewById(R.id.homeFragCommissionBtn);
        walletBtn = view.findViewById(R.id.homeFragWalletBtn);
        dashboardWalletBalHidden = view.findViewById(R.id.dashboardWalletBalHidden);
        dashboardCommBalHidden = view.findViewById(R.id.dashboardCommBalHidden);

        // Both values come from UserAPI's cached user, so no request is needed before they are
        // shown.
        homeTitle.setText(UserAPI.getRecentBusinessName());
        tillNumber.setText(UserAPI.getTillNumber() + " ");

        gridView = view.findViewById(R.id.homeItemGridServices);
        lineChart = view.findViewById(R.id.dashboardLineGraph);
        /* Wallet items */

        balTvAmt = view.findViewById(R.id.homeFragBalanceAmt);
        balTvAmtDecimal = view.findViewById(R.id.homeFragBalanceAmtDecimal);
        balTvCurrency = view.findViewById(R.id.homeFragBalanceCurrency);

        commTvAmt = view.findViewById(R.id.homeFragCommAmt);
        commTvAmtDecimal = view.findViewById(R.id.homeFragCommAmtDecimal);
        commTvCurrency = view.findViewById(R.id.homeFragCommCurrency);

        userCountryImage = view.findViewById(R.id.dashboardStatusCountry);

        addMoneyBtn = view.findViewById(R.id.homeFragAddMoneyBtn);
        sendMoneyBtn = view.findViewById(R.id.homeFragSendMoneyBtn);

        viewServices = view.findViewById(R.id.homePayMore);
        viewReceipt = view.findViewById(R.id.homeReceiptMore);

        /* Redeem referral after sign up */
        String signUpReferralCode = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_SIGN_UP_REFERRAL_CODE, "");
        // A stored sign-up referral code is redeemed once. The preference is cleared right after
        // the request starts, whatever its outcome, so re-creating the view does not redeem the
        // same code again; a blank or whitespace-only code is skipped.
        if (!signUpReferralCode.trim().equalsIgnoreCase("")) {
            redeemSignUpReferral(signUpReferralCode);
            ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_SIGN_UP_REFERRAL_CODE, "");
        }

        /* Wallet balances */
        Wallet wallet = WalletAPI.get();
        if (wallet.getBalance() != null) {
            // The argument to split is a regex, so the dot is escaped; an unescaped "." would
            // match every character. A balance of "1250.50" gives ["1250", "50"], shown as "1250"
            // and ".50". A whole amount such as "0" shows ".00".
            String bal[] = wallet.getBalance().split("\\.");
            balTvAmt.setText(bal[0]);
            balTvAmtDecimal.setText(bal.length > 1 ? "." + bal[1] : ".00");
            balTvCurrency.setText(wallet.getCurrency());
        }
        // Same split as the balance. The currency view reuses the wallet's single currency.
        if (wallet.getCommission() != null) {
            String commBal[] = wallet.getCommission().split("\\.");
            commTvAmt.setText(commBal[0]);
            commTvAmtDecimal.setText(commBal.length > 1 ? "." + commBal[1] : ".00");
            commTvCurrency.setText(wallet.getCurrency());
        }

         /* Line Chart */
        dailyTransactions = new ArrayList<>();
        dailyTransactions = TransactionAPI.getDashboardTransactionStat().getWeek_sales();
        Log.d("GRAPH DISPLAY", dailyTransactions.size() + " == date: ");

        drawLineChart(lineChart, dailyTransactions);

        // Opens AppConstants.TILL_HELP in a browser; CATEGORY_BROWSABLE limits the match to
        // activities that accept browsable links.
        tillHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                browserIntent.setData(Uri.parse(AppConstants.TILL_HELP));
                startActivity(browserIntent);
            }
        });

        // Replaces whatever fragment is in nav_host_fragment with a WalletFragment tagged "WALLET"
        // and passes "wallet" under "key". The wallet item in the bottom navigation is then
        // checked so it matches the screen now shown.
        walletBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WalletFragment walletFragment = new WalletFragment();
                Bundle bundle = new Bundle();
                bundle.putString("key", "wallet");
                walletFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, walletFragment, "WALLET").commit();
                MainActivity.bottomNavView.getMenu().findItem(R.id.bottom_nav_wallet).setChecked(true);
            }
        });

        // Opens the same WalletFragment with the same tag and tab; only the "key" argument
        // differs, set to "commission".
        commissionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WalletFragment walletFragment = new WalletFragment();
                Bundle bundle = new Bundle();
                bundle.putString("key", "commission");
                walletFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, walletFragment, "WALLET").commit();
                MainActivity.bottomNavView.getMenu().findItem(R.id.bottom_nav_wallet).setChecked(true);
            }
        });

        // Shows SellFragment in the main container and checks the service tab, the same pattern as
        // the wallet buttons.
        viewServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SellFragment sellFragment = new SellFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, sellFragment, "SELL").commit();
                MainActivity.bottomNavView.getMenu().findItem(R.id.bottom_nav_service).setChecked(true);
            }
        });

        // Shows ReceiptFragment in the main container and checks the receipt tab.
        viewReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReceiptFragment receiptFragment = new ReceiptFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, receiptFragment, "RECEIPT").commit();
                MainActivity.bottomNavView.getMenu().findItem(R.id.bottom_nav_receipt).setChecked(true);
            }
        });

        countries = new ArrayList<>();
        // getReadableDatabase opens the helper's database before any query. When the static
        // mNeedUpdate flag is set, updateDataBase runs first, so the country and service reads
        // below see the updated data.
        final DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        dbHelper.getReadableDatabase();

        if (DatabaseHelper.mNeedUpdate) {
            dbHelper.updateDataBase();
            Log.d("DB UP", "Database updated");
        }
        // Used by settingWallet to find the flag image for the user's service country.
        countries = dbHelper.getCountry();

        services = new ArrayList<>();
        // The adapter and the click listener share this list, so grid position i is also the index
        // into services when a tile is tapped.
        services = dbHelper.getQuickServices();
        ServiceGridAdapter serviceGridAdapter = new ServiceGridAdapter(getActivity(), services);
        gridView.setAdapter(serviceGridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent servicePayIntent = new Intent(getActivity(), PayBillService.class);
                // Only the tapped service's id is passed, under "id"; PayBillService receives
                // nothing else from this screen.
                servicePayIntent.putExtra("id", services.get(i).getId());
                startActivity(servicePayIntent);
            }
        });

        notifyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent notificationIntent = new Intent(getActivity(), NotificationActivity.class);
                startActivity(notificationIntent);
            }
        });

        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help center opens only when a network is available. Otherwise an error
                // dialog shows INTERNET_ERROR_MSG.
                if (AppConstants.getInstance().isNetworkAvailable(getActivity())) {
                    Intercom.client().displayHelpCenter();
                } else {
                    AppConstants.getInstance().displayErrorDialog(getActivity(), AppConstants.INTERNET_ERROR_MSG);
                }
            }
        });

        // Both money buttons open AddSendMoney. The "key" extra, ADD_MONEY here and SEND_MONEY
        // below, is the only difference.
        addMoneyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addMoneyIntent = new Intent(getActivity(), AddSendMoney.class);
                addMoneyIntent.putExtra("key", AppConstants.ADD_MONEY);
                startActivity(addMoneyIntent);
            }
        });

        sendMoneyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendMoneyIntent = new Intent(getActivity(), AddSendMoney.class);
                sendMoneyIntent.putExtra("key", AppConstants.SEND_MONEY);
                startActivity(sendMoneyIntent);
            }
        });

        // Starts the wallet, dashboard stat and referral requests. A JSONException thrown while
        // building them is only logged, and the cached values stay on screen.
        try {
            settingWallet();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*Drawer*/
        drawerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    if (MainActivity.drawer.isOpen()) {
                        MainActivity.drawer.close();
                    } else {
                        MainActivity.drawer.open();
                    }
                }
            }
        });

        homeViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
            }
        });
    };


    /**
     * Builds one chart entry per DailyTransaction, with x set to its index and y set to its total.
     * Each date is also turned into a weekday label stored in axisData[i]. For example, a total of
     * "1,250.50" loses its comma and plots as 1250.5.
     */
    private void drawLineChart(LineChart lineChart, ArrayList<DailyTransaction> dailyTransactions){
        /*Line Graph*/
        ArrayList<Entry> yAxisValues = new ArrayList<>();
        for (int i = 0; i < dailyTransactions.size(); i++) {
            yAxisValues.add(new Entry(i, Float.parseFloat(dailyTransactions.get(i).getTotal().replaceAll(",",""))));
            // Keeps the first 16 characters, the "yyyy-MM-ddTHH:mm" part, which drops any seconds
            // or zone text; the date string must be at least that long. The T is swapped for a
            // space so the pattern below can parse it.
            String dateStr = dailyTransactions.get(i).getDate().substring(0, 16);
            String date = dateStr.replace("T", " ");
            Date sdfDate = null;
            try {
                // A ParseException is only logged and leaves sdfDate null.
                sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // "EE" gives the abbreviated weekday name in the device's default locale.
            axisData[i] = new SimpleDateFormat("EE").format(sdfDate);
        }

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.parseColor("#00AAFF"));
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        // The chart passes the entry's x value, which is its index; the cast truncates it to look
        // up the matching label.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return axisData[(int) value];
            }
        });

        // Dragging is allowed and zooming is turned off, so the week is panned at a fixed scale.
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);

        // The legend label is the fixed text "Amount (KES)", whatever currency the wallet reports.
        LineDataSet lineDataSet = new LineDataSet(yAxisValues, "Amount (KES)");
        lineDataSet.setFillAlpha(110);
        // Cubic Bezier mode draws a smoothed curve through the daily points.
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setLineWidth(2f);
        lineDataSet.setColor(Color.parseColor("#00AAFF"));
        lineDataSet.setCircleColor(Color.parseColor("#00AAFF"));
        lineDataSet.setCircleRadius(6);
        lineDataSet.setDrawCircles(true);
        lineDataSet.setValueTextSize(12f);
        lineDataSet.setValueTextColor(Color.parseColor("#00AAFF"));

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);

        // A null description removes the chart's default description text.
        lineChart.setDescription(null);

        // setData, notifyDataSetChanged and invalidate together make the chart recompute its
        // bounds and redraw, which lets a network callback redraw a chart that was already drawn.
        LineData data = new LineData(dataSets);
        lineChart.setData(data);
        lineChart.notifyDataSetChanged();
        lineChart.invalidate();
    }

    private List<Entry> getDataSet() {
        List<Entry> dataSets = new ArrayList<>();
        dataSets.add(new Entry(0, 4));
        dataSets.add(new Entry(1, 3));
        dataSets.add(new Entry(2, 6));
        dataSets.add(new Entry(3, 8));
        dataSets.add(new Entry(4, 2));
        dataSets.add(new Entry(5, 3));
        dataSets.add(new Entry(6, 1));
        return dataSets;
    }

    /**
     * Starts three independent asynchronous requests, for the wallet, the dashboard stats and the
     * referral, and in between sets the country flag from the cached user. Each success callback
     * stores its result in a static API holder before using it. Each error callback shows the
     * Volley error through AppConstants.
     */
    public void settingWallet() throws JSONException {
        WalletAPI.wallet(new Response.Listener<WalletAPI.WalletResponse>() {
            @Override
            public void onResponse(WalletAPI.WalletResponse response) {
                // Dismisses any progress dialog left open by AppConstants before the views are
                // updated.
                AppConstants.hideDialog();
                // Every wallet in the response goes through WalletAPI.set, and WalletAPI.get then
                // supplies the one wallet shown.
                for (Wallet item : response.data) {
                    WalletAPI.set(item);
                }
                Wallet wallet = WalletAPI.get();
                /* Settings */
                if (wallet.getBalance() != null) {
                    String bal[] = wallet.getBalance().split("\\.");
                    balTvAmt.setText(bal[0]);
                    balTvAmtDecimal.setText(bal.length > 1 ? "." + bal[1] : ".00");
                    balTvCurrency.setText(wallet.getCurrency());
                }
                if (wallet.getCommission() != null) {
                    String commBal[] = wallet.getCommission().split("\\.");
                    commTvAmt.setText(commBal[0]);
                    commTvAmtDecimal.setText(commBal.length > 1 ? "." + commBal[1] : ".00");
                    commTvCurrency.setText(wallet.getCurrency());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    AppConstants.displayVolleyError(getActivity(), error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        String country = UserAPI.get().getService_country();
        // Matching below uses equalsIgnoreCase, so letter case does not matter. A null country
        // matches no code, because equalsIgnoreCase returns false for null.
        if (country != null) {
            country.toUpperCase();
        }

        // The loop does not stop at the first match; if several countries share a code, the last
        // one's image is shown.
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getCode().equalsIgnoreCase(country)) {
                userCountryImage.setImageBitmap(countries.get(i).getImage());
            }
        }

        TransactionAPI.transactionDashboardStat(new Response.Listener<TransactionAPI.DashboardTransactionStatResponse>() {
            @Override
            public void onResponse(TransactionAPI.DashboardTransactionStatResponse response) {
                AppConstants.hideDialog();
                // The response is cached before the chart is redrawn, so the next onViewCreated
                // starts from these figures.
                TransactionAPI.setDashboardTransactionStat(response.data);
                dailyTransactions = new ArrayList<>();
                // The week's sales are copied into a new list rather than sharing the response's
                // list.
                if (response.data.getWeek_sales() != null) {
                    dailyTransactions.addAll(response.data.getWeek_sales());
                }
                else{
                    dailyTransactions = TransactionAPI.getDashboardTransactionStat().getWeek_sales();
                }
                // Redraws the chart, which reuses and overwrites axisData.
                drawLineChart(lineChart, dailyTransactions);
                for (DailyTransaction dailyTrans : dailyTransactions) {
                    Log.d("Daily STAT", dailyTrans.getDate());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    AppConstants.displayVolleyError(getActivity(), error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            // The referral is looked up by the stored user id and cached only when the response
            // carries data. The outer catch logs any exception thrown while building the request.
            ReferralAPI.getReferral(
                    ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_USER_ID),
                    new Response.Listener<ReferralAPI.ReferralResponse>() {
                        @Override
                        public void onResponse(ReferralAPI.ReferralResponse response) {
                            if (response.data != null) {
                                ReferralAPI.set(response.data);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                AppConstants.displayVolleyError(getActivity(), error);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
        Intercom.client().setBottomPadding(150);

        // Lets the Intercom client handle a pending push message when the screen resumes.
        Intercom.client().handlePushMessage();

        try {
            // This runs on every resume, including the first one right after onViewCreated, so the
            // first display sends each request twice.
            settingWallet();

            // KYC status is refreshed with the stored user id, or "" when none is stored.
            checkKycStatus(ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_USER_ID, ""));

            // Both preferences default to true. When one is false, its button is made INVISIBLE,
            // which keeps its layout space, and its "hidden" placeholder is shown in the same
            // spot.
            if (ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_SHOW_WALLET, true)) {
                walletBtn.setVisibility(View.VISIBLE);
                dashboardWalletBalHidden.setVisibility(View.INVISIBLE);
            } else {
                walletBtn.setVisibility(View.INVISIBLE);
                dashboardWalletBalHidden.setVisibility(View.VISIBLE);
            }
            if (ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_SHOW_COMMISSION, true)) {
                commissionBtn.setVisibility(View.VISIBLE);
                dashboardCommBalHidden.setVisibility(View.INVISIBLE);
            } else {
                commissionBtn.setVisibility(View.INVISIBLE);
                dashboardCommBalHidden.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows a progress dialog and then hides it on every path: success, error, and a JSONException
     * while building the request. Success clears the stored code again and shows a confirmation
     * dialog; failure only logs the error.
     */
    public void redeemSignUpReferral(String reg_promocode) {
        AppConstants.showDialog(getActivity());
        try {
            ReferralAPI.redeemPromo(reg_promocode, AppConstants.APP_SOURCE,
                    new Response.Listener<NetworkSearchQueryResponse>() {
                        @Override
                        public void onResponse(NetworkSearchQueryResponse response) {
                            ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_SIGN_UP_REFERRAL_CODE, "");
                            AppConstants.hideDialog();
                            AppConstants.getInstance().displaySuccessDialog(getActivity(), "Referral code redeemed successfully.");
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // Wrapped so that any exception thrown while logging cannot skip
                                // the hideDialog call below it.
                                Log.e("coupon_error", error.getMessage());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            AppConstants.hideDialog();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            AppConstants.hideDialog();
        }
    }

    /**
     * Stores the status of each recognised KYC item in preferences. Identity and address checks go
     * to separate type and status keys. Other types are ignored, and a later item of the same type
     * overwrites an earlier one.
     */
    public void checkKycStatus(String user_id){
        try {
            UserAPI.checkKycStatus(user_id, new Response.Listener<UserAPI.KycStatusResponse>() {
                @Override
                public void onResponse(UserAPI.KycStatusResponse response) {
                    try {
                        if (response.data != null) {
                            for (int i = 0; i < response.data.size(); i++) {
                                String kycType = response.data.get(i).getType();
                                String kycStatus = response.data.get(i).getStatus();

                                // The match is case-insensitive. Any exception inside the loop,
                                // such as one from a null type, is caught below, so the items
                                // after it are not processed.
                                if(kycType.toUpperCase().equalsIgnoreCase("identity_verification")){
                                    ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_KYC_TYPE, kycType);
                                    ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_KYC_STATUS, kycStatus);
                                }
                                else if(kycType.toUpperCase().equalsIgnoreCase("address_verification")){
                                    ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_KYC_ADD_TYPE, kycType);
                                    ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_KYC_ADD_STATUS, kycStatus);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        AppConstants.displayVolleyError(getActivity(), error);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

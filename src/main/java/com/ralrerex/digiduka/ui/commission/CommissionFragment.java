/*
 * Shows the cached commission balance with the user's country flag and a hide or show toggle kept
 * in preferences. It also offers a menu that opens the commission list, the structure view, the
 * calculator or a redeem flow. The wallet is read from WalletAPI when the view is built.
 * settingWallet reloads it from the server on every resume, on the refresh button and after a
 * successful redeem. The redeem flow reads the commission again from WalletAPI and shows a PIN
 * dialog only when it parses above zero. It then sends the four-character PIN to the server.
 */
package com.ralrerex.digiduka.ui.commission;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.adapters.ListItemAdapter;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.CommissionAPI;
import com.ralrerex.digiduka.model.api.UserAPI;
import com.ralrerex.digiduka.model.api.WalletAPI;
import com.ralrerex.digiduka.model.network.NetworkSearchQueryResponse;
import com.ralrerex.digiduka.model.object_class.ItemClass;
import com.ralrerex.digiduka.model.object_class.TransactionStat;
import com.ralrerex.digiduka.model.object_class.Wallet;
import com.ralrerex.digiduka.utility.local_static.Country;
import com.ralrerex.digiduka.utility.local_static.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONException;

public class CommissionFragment extends Fragment {

    private TextView amtTextView;
    private TextView amtDecimalTextView;
    private TextView amtCurrencyTextView;
    private ImageView hideShowImageBtn;
    private ImageView countryImage;
    LinearLayout dashboardBalComLayout;
    TextView dashboardBalHiddenCom;

    ListView listView;

    /**
     * Redeem PIN dialog, created again on each redeem tap and cancelled before the request is
     * sent.
     */
    Dialog pinDialog;
    ArrayList<Country> countries;

    private ImageView refreshImageBtn;
    private Wallet wallet;
    private TransactionStat transactionStat;

    /**
     * Whether the commission amount is visible. It mirrors the stored preference, which defaults
     * to true when unset.
     */
    boolean showState = true;
    ImageView userCountryImage;
    /**
     * Takes no arguments; all state is loaded in onViewCreated.
     */
    public static CommissionFragment newInstance() {
        return new CommissionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_commission, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        amtTextView = view.findViewById(R.id.commissionFragAmt);
        amtDecimalTextView = view.findViewById(R.id.commissionFragAmtDecimal);
        amtCurrencyTextView = view.findViewById(R.id.commissionFragAmtCurrency);
        listView = view.findViewById(R.id.commissionFragListView);
        userCountryImage = view.findViewById(R.id.commissionFragCountryImage);
        hideShowImageBtn = view.findViewById(R.id.commissionFragHideShowImage);
        refreshImageBtn = view.findViewById(R.id.commissionFragRefreshImage);
        dashboardBalComLayout = view.findViewById(R.id.dashboardBalComLayout);
        dashboardBalHiddenCom = view.findViewById(R.id.dashboardBalHiddenCom);
        countries = new ArrayList<>();

        DatabaseHelper myDbHelper = new DatabaseHelper(getActivity());
        myDbHelper.getReadableDatabase();
        // When the helper's update flag is set, the database is refreshed before the country list
        // is read from it.
        if (DatabaseHelper.mNeedUpdate) {
            myDbHelper.updateDataBase();
            Log.d("DB UP", "Database updated");
        }
        countries = myDbHelper.getCountry();

        wallet = WalletAPI.get();
        // The check is on the balance, but it is the commission text that gets formatted.
        if (wallet.getBalance() != null) {
            // The commission text is split on the dot, so "1,250.50" shows as "1,250" and ".50".
            // A whole amount such as "0" shows as "0" and ".00".
            String[] comm = wallet.getCommission().split("\\.");
            amtTextView.setText(comm[0]);
            amtDecimalTextView.setText(comm.length > 1 ? "." + comm[1] : ".00");
            amtCurrencyTextView.setText(wallet.getCurrency());
        }
        // Codes are compared ignoring case. The loop does not stop at a match, so the last country
        // with that code sets the flag, and no match leaves the image as the layout set it.
        String serviceCountry = UserAPI.get().getService_country().toUpperCase();
        for (int k = 0; k < countries.size(); k++) {
            if (countries.get(k).getCode().equalsIgnoreCase(serviceCountry)) {
                userCountryImage.setImageBitmap(countries.get(k).getImage());
            }
        }
        // A missing preference counts as shown, so the amount is visible by default.
        showState = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_SHOW_COMMISSION, true);
        if (showState) {
            dashboardBalComLayout.setVisibility(View.VISIBLE);
            dashboardBalHiddenCom.setVisibility(View.INVISIBLE);
            hideShowImageBtn.setImageResource(R.drawable.invisible);
        } else {
            dashboardBalComLayout.setVisibility(View.INVISIBLE);
            dashboardBalHiddenCom.setVisibility(View.VISIBLE);
            hideShowImageBtn.setImageResource(R.drawable.visibility);
        }
        hideShowImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inverse is stored first and then read back, so showState always follows the
                // saved value.
                ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_SHOW_COMMISSION, !showState);
                showState = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_SHOW_COMMISSION, true);
                if (showState) {
                    dashboardBalComLayout.setVisibility(View.VISIBLE);
                    dashboardBalHiddenCom.setVisibility(View.INVISIBLE);
                    hideShowImageBtn.setImageResource(R.drawable.invisible);
                } else {
                    dashboardBalComLayout.setVisibility(View.INVISIBLE);
                    dashboardBalHiddenCom.setVisibility(View.VISIBLE);
                    hideShowImageBtn.setImageResource(R.drawable.visibility);
                }
            }
        });
        refreshImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The progress dialog opened here is closed by settingWallet's success
                    // handler.
                    AppConstants.showDialog(getActivity());
                    settingWallet();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Each item carries a tag, and the click handler dispatches on that tag rather than on the
        // position. Reordering these lines therefore does not change what each row opens.
        final ArrayList<ItemClass> items = new ArrayList<>();
        items.add(new ItemClass("View Commission", BitmapFactory.decodeResource(getResources(), R.drawable.view_commission_icon), "view_commission"));
        items.add(new ItemClass("Commission Structure", BitmapFactory.decodeResource(getResources(), R.drawable.others), "commission_structure"));
        items.add(new ItemClass("Calculator", BitmapFactory.decodeResource(getResources(), R.drawable.calculate), "calculator"));
        items.add(new ItemClass("Redeem Commission", BitmapFactory.decodeResource(getResources(), R.drawable.redeem), "redeem_commission"));

        ListItemAdapter itemAdapter = new ListItemAdapter(getActivity(), items);
        listView.setAdapter(itemAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long idx) {
                if (items.get(position).getTag().equals("view_commission")) {
                    startActivity(new Intent(getActivity(), CommissionList.class));
                } else if (items.get(position).getTag().equals("commission_structure")) {
                    startActivity(new Intent(getActivity(), ViewCommissionPdf.class));
                } else if (items.get(position).getTag().equals("calculator")) {
                    startActivity(new Intent(getActivity(), CommissionCalculator.class));
                } else if (items.get(position).getTag().equals("redeem_commission")) {
                    String commission = "";
                    double convertedComm = 0;
                    try {
                        wallet = WalletAPI.get();
                        // Commas are stripped before parsing, so 1,250.50 becomes 1250.5. Any
                        // failure leaves convertedComm at 0, which routes to the no-commission
                        // dialog.
                        commission = wallet.getCommission().replaceAll(",", "");
                        convertedComm = Double.parseDouble(commission);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only a positive commission offers redeeming. Zero, a negative value or an
                    // unparsable one shows the no-commission dialog.
                    if (convertedComm > 0) {
                        pinDialog = new Dialog(getActivity());
                        pinDialog.setContentView(R.layout.confirm_redeem_commission);
                        pinDialog.setCancelable(true);
                        TextView confirmPinMess = pinDialog.findViewById(R.id.confrimPinMess);
                        final EditText etPin = pinDialog.findViewById(R.id.confrimPinET);
                        Button cancelBtn = pinDialog.findViewById(R.id.confrimPinCancel);
                        Button sendBtn = pinDialog.findViewById(R.id.confrimPinSend);

                        // The parsed double is shown, so 1,250.50 appears as 1250.5 with the
                        // currency directly after it.
                        confirmPinMess.setText("Do you want to redeem your? \n When you redeem your commission, the amount " + convertedComm + wallet.getCurrency() + " is added to your wallet.");

                        sendBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String pin = etPin.getText().toString();
                                // The PIN must be exactly four characters. Anything else shows the
                                // invalid PIN error and leaves the PIN dialog open for another
                                // try.
                                if (!pin.equals("") && pin.length() == 4) {
                                    // The PIN dialog closes before the request, so a server error
                                    // does not return the user to it.
                                    pinDialog.cancel();
                                    try {
                                        AppConstants.showDialog(getActivity());
                                        // Sends the app source and the PIN. On success the wallet
                                        // is reloaded so the commission display reflects the
                                        // redeemed amount.
                                        CommissionAPI.redeemCommission(AppConstants.APP_SOURCE, pin, new Response.Listener<NetworkSearchQueryResponse>() {
                                            @Override
                                            public void onResponse(NetworkSearchQueryResponse response) {
                                                try {
                                                    settingWallet();//////////get the wallet//////////////
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // The progress dialog is hidden and success is
                                                // reported without waiting for the wallet reload to
                                                // finish.
                                                AppConstants.hideDialog();
                                                AppConstants.displaySuccessDialog(getActivity(), "Commission redeemed successfully!");
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                try {
                                                    // The Volley error is shown through the shared
                                                    // helper.
                                                    AppConstants.displayVolleyError(getActivity(), error);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    AppConstants.hideDialog();
                                                }
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        AppConstants.hideDialog();
                                    }
                                } else {
                                    AppConstants.displayErrorDialog(getActivity(), AppConstants.INVALID_PIN);
                                }
                            }
                        });
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pinDialog.cancel();
                            }
                        });
                        pinDialog.show();
                    } else {
                        // Shown when there is nothing to redeem; its only button closes it.
                        final Dialog noCommissionDialog = new Dialog(getActivity());
                        noCommissionDialog.setContentView(R.layout.no_commission_view);
                        noCommissionDialog.setCancelable(true);
                        Button okBtn = noCommissionDialog.findViewById(R.id.confrimNoCommission);

                        okBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                noCommissionDialog.cancel();
                            }
                        });

                        noCommissionDialog.show();
                    }

                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs on every resume, including the first, so the values set from the cache in
            // onViewCreated are soon replaced by server data.
            settingWallet();//////////get the wallet//////////////
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the wallet list and passes each returned wallet to WalletAPI.set in order. It then
     * reads the cached wallet back and formats the commission the same way onViewCreated does.
     */
    public void settingWallet() throws JSONException {
        WalletAPI.wallet(new Response.Listener<WalletAPI.WalletResponse>() {
            @Override
            public void onResponse(WalletAPI.WalletResponse response) {
                for (Wallet w : response.data) {
                    WalletAPI.set(w);
                }
                wallet = WalletAPI.get();
                if (wallet.getBalance() != null) {
                    String[] comm = wallet.getCommission().split("\\.");
                    amtTextView.setText(comm[0]);
                    amtDecimalTextView.setText(comm.length > 1 ? "." + comm[1] : ".00");
                    amtCurrencyTextView.setText(wallet.getCurrency());
                }
                // Hides the progress dialog even when the call came from onResume, where no dialog
                // was opened here.
                AppConstants.hideDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Errors go to the shared Volley error display. If that throws, the failure is
                    // logged and the progress dialog is closed.
                    AppConstants.displayVolleyError(getActivity(), error);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppConstants.hideDialog();
                }
            }
        });

    }

}

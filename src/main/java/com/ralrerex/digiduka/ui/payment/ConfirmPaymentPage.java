/*
 * Shows a confirmation screen for one payment (wallet top-up, send money, airtime, utility,
 * internet/TV or other service), then submits it with the entered PIN. onCreate reads the launch
 * extras, lists the details and fee rows, and wires the pay button to one request method per
 * action. Each request's success handler saves the returned transaction id in preferences, starts
 * the PollingAPI service and shows a pending dialog, which also registers transactionRequest with
 * TransactionAPI. The static pollingResponse later reads that saved id, checks the server status
 * and shows the success or failure result.
 */
package com.ralrerex.digiduka.ui.payment;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.adapters.TransReceiptAdapter;
import com.ralrerex.digiduka.controller.ActivityLifecycleCollector;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.PollingAPI;
import com.ralrerex.digiduka.model.api.ServiceAPI;
import com.ralrerex.digiduka.model.api.TransactionAPI;
import com.ralrerex.digiduka.model.api.WalletAPI;
import com.ralrerex.digiduka.model.network.NetworkSearchQueryResponse;
import com.ralrerex.digiduka.model.object_class.AppRunningClass;
import com.ralrerex.digiduka.model.object_class.KeyValuePair;
import com.ralrerex.digiduka.model.object_class.Printing;
import com.ralrerex.digiduka.model.object_class.TransactionRequestClass;
import com.ralrerex.digiduka.ui.drawer_items.PrinterActivity;
import com.ralrerex.digiduka.utility.local_static.DatabaseHelper;
import com.ralrerex.digiduka.utility.local_static.ServiceClass;
import com.google.gson.Gson;
import com.mukesh.OtpView;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;

/**
 * Activity that confirms and submits a payment; it expects the extras read in onCreate and the
 * static keyValuePairs list to be set before it starts.
 */
public class ConfirmPaymentPage extends AppCompatActivity {

    private ImageView  backBtn, helpIcon,  selectedServiceImg;
    TextView mainTitle, totalChargesTitle, totalChargesValue, pinLabelTv;
    OtpView pinET;
    Button payBtn;
    /**
     * Amount from the "amt" extra, 0.00 when the extra is missing; sent as-is to every request
     * method.
     */
    double amount;
    /**
     * action picks both the screen mode (PIN shown or hidden, button label) and which request the
     * pay button sends; phone_code is used only when building transactionRequest.
     */
    String phoneNumber, action, accNumber, payType,phone_code = "";
    LinearLayout confirmLayoutList;
    /**
     * Local service record looked up by serviceCode; only its image is used, for
     * selectedServiceImg.
     */
    ServiceClass serviceClass = null;
    int  serviceCode = -1;
    String serviceName;
    /**
     * Built anew on each pay click, filled per action, and given its transaction id in
     * pendingAlertResponse before it is handed to TransactionAPI for later polling.
     */
    TransactionRequestClass transactionRequest;
    /**
     * Static, so it keeps whatever fee rows were last assigned and is shared by every instance of
     * this screen; addListItem only reads it, and a row whose key matches the total-charge title
     * goes to the header instead of the list.
     */
    public static ArrayList<KeyValuePair> keyValuePairs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_payment_page);
        try {
            backBtn = findViewById(R.id.confirmPayPageBackBtn);
            helpIcon = findViewById(R.id.confirmPayPagHelpIcon);
            selectedServiceImg = findViewById(R.id.confirmPayPagSelectedImage);
            mainTitle = findViewById(R.id.confirmPayPagMainTile);
            totalChargesTitle = findViewById(R.id.confirmPayPagChargeTitle);
            totalChargesValue = findViewById(R.id.confirmPayPagTotalCharge);
            pinET = findViewById(R.id.confirmPayPagAccPin);
            payBtn = findViewById(R.id.confirmPayPagPayBtn);
            confirmLayoutList = findViewById(R.id.confirmPayPagItemLayoutList);
            pinLabelTv = findViewById(R.id.confirmPayPagAccPinLabel);
            Intent intent = getIntent();
            amount = intent.getDoubleExtra("amt", 0.00);
            phoneNumber = intent.getStringExtra("phone_number");
            serviceCode = intent.getIntExtra("service_type", -1);
            serviceName = intent.getStringExtra("service");
            // Trimmed so the equalsIgnoreCase checks below and the exact-match switch in the pay
            // listener see the action without surrounding spaces.
            action = intent.getStringExtra("action").trim();
            accNumber = intent.getStringExtra("acc");
            payType = intent.getStringExtra("type");
            phone_code = intent.getStringExtra("phone_code");

            // Adding money asks for no PIN, so the PIN field and its label are hidden; the pay
            // listener skips PIN checks for this same action.
            if(action.equalsIgnoreCase(AppConstants.ADD_MONEY)){
                pinET.setVisibility(View.GONE);
                pinLabelTv.setVisibility(View.GONE);
                payBtn.setText("Load Wallet");
            }else if (action.equalsIgnoreCase(AppConstants.SEND_MONEY)){
                pinET.setVisibility(View.VISIBLE);
                pinLabelTv.setVisibility(View.VISIBLE);
                payBtn.setText("Send");
            }else {
                pinET.setVisibility(View.VISIBLE);
                pinLabelTv.setVisibility(View.VISIBLE);
                payBtn.setText("Pay");
            }

            // The service id is passed as a string, e.g. code 7 becomes "7"; the returned record's
            // image fills the header.
            serviceClass = new DatabaseHelper(this).getServiceById(serviceCode + "");
            mainTitle.setText(serviceName);
            selectedServiceImg.setImageBitmap(serviceClass.getImage());

            addListItem();


        // The progress dialog is shown first, so every branch that sends no request (bad PIN,
        // unknown action, null action) hides it again itself; requests that are sent leave it for
        // their response handlers.
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConstants.showDialog(ConfirmPaymentPage.this);
                String user_id = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_USER_ID,
                        AppConstants.EMPTY_STRING);
                // The second constructor argument is passed empty; account number and payment type
                // are set per action below.
                transactionRequest = new TransactionRequestClass(serviceCode, "", phoneNumber, phone_code, amount);
                if (action.equalsIgnoreCase(AppConstants.ADD_MONEY)) {
                    try {
                        transactionRequest.setPaymentType(AppConstants.ADD_MONEY);
                        loadWalletCall(user_id, AppConstants.APP_SOURCE, phoneNumber, serviceCode, amount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Every action except adding money needs a PIN of exactly four characters: an
                    // empty PIN or one of length 3 or 5 shows the invalid-PIN error and sends
                    // nothing.
                    String pin = pinET.getText().toString();

                    if (pin.equals("")) {
                        AppConstants.hideDialog();
                        AppConstants.getInstance().displayErrorDialog(ConfirmPaymentPage.this, AppConstants.INVALID_PIN);


                    } else if (pin.length() != 4) {
                        AppConstants.hideDialog();
                        AppConstants.getInstance().displayErrorDialog(ConfirmPaymentPage.this, AppConstants.INVALID_PIN);
                    }else if (action != null) {
                        // Exact, case-sensitive match on the trimmed action; any other value, such
                        // as "Airtime", falls to default, which only hides the progress dialog.
                        switch (action) {
                            case "airtime":
                                try {
                                    transactionRequest.setPaymentType(payType);
                                    // The direct top-up flag is the static value on PayBillService
                                    // at the moment of the click.
                                    buyAirtimeCall(serviceCode, AppConstants.APP_SOURCE, phoneNumber, payType, amount, pin,PayBillService.is_direct_topup);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "others":
                                try {
                                    // The account number is sent to the others endpoint as the
                                    // paybill number.
                                    transactionRequest.setAccount_number(accNumber);
                                    payOtherServicesCall(serviceCode, AppConstants.APP_SOURCE, phoneNumber, accNumber, amount, pin, payType);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "utilities":
                                try {
                                    transactionRequest.setPaymentType(payType);
                                    transactionRequest.setAccount_number(accNumber);
                                    payUtilityBillCall(serviceCode, AppConstants.APP_SOURCE, payType, accNumber, phoneNumber, amount, pin);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            // Matches only the exact text "Send Money"; the stored payment type is
                            // the trimmed SEND_MONEY constant, and the user id from preferences
                            // identifies the sender.
                            case "Send Money":
                                try {
                                    transactionRequest.setPaymentType(AppConstants.SEND_MONEY.trim());
                                    sendMoneyCall(user_id, AppConstants.APP_SOURCE, phoneNumber, serviceCode, amount, pin);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "internet_tv":
                                try {
                                    transactionRequest.setPaymentType(payType);
                                    transactionRequest.setAccount_number(accNumber);
                                    // Uses the same utilities endpoint as the utilities case; only
                                    // the action label differs.
                                    payInternetTvCall(serviceCode, AppConstants.APP_SOURCE, payType, accNumber, phoneNumber, amount, pin);
                                    // break is in both try and catch so a thrown JSONException
                                    // never falls through into default.
                                    break;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    break;
                                }
                            default:
                                AppConstants.hideDialog();
                        }

                    } else {
                        AppConstants.hideDialog();
                    }

                }


            }
        });

        }catch (Exception e){
            // Catches anything thrown while reading extras, loading the service or building rows;
            // because the pay listener is set inside this try, an earlier failure leaves payBtn
            // without a listener, while the back and help listeners below are still set.
            Log.e("Error", e.getMessage());
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The help center opens only with a network connection; otherwise the internet
                // error dialog is shown.
                boolean hasInternet = AppConstants.getInstance().isNetworkAvailable(ConfirmPaymentPage.this);
                if (hasInternet) {
                    Intercom.client().displayHelpCenter();
                } else {
                    AppConstants.getInstance().displayErrorDialog(ConfirmPaymentPage.this, AppConstants.INTERNET_ERROR_MSG);
                }
            }
        });

    }


    /**
     * Rebuilds the detail list: up to three fixed rows (payment type, account, phone), then the
     * cached fee rows, with the total-charge pair moved into the header text views.
     */
    private void addListItem() {
        confirmLayoutList.removeAllViews();
        // i counts the fixed rows that were added, so the first cached row's id continues after
        // them: with a payment type and phone but no account, i is 2 and the first fee row gets id
        // 2.
        int i = 0;
        // Empty branches skip blank values; the payment type is shown with underscores as spaces,
        // e.g. "bank_transfer" becomes "BANK TRANSFER".
        if(payType == null || payType.isEmpty()){ }else {
            addFeeResponseData(confirmLayoutList, 0, AppConstants.TITLE_PAYMENT_TYPE.toUpperCase(),
                    payType.toUpperCase().replace("_", " "));
            i++;
        }
        if (accNumber == null || accNumber.isEmpty()) { }else {
            addFeeResponseData(confirmLayoutList, 0, AppConstants.TITLE_ACCOUNT_NUMBER.toUpperCase(), accNumber);
            i++;
        }
        if (phoneNumber == null || phoneNumber.isEmpty()) { }else {
            addFeeResponseData(confirmLayoutList, 0, AppConstants.TITLE_PHONE_NUMBER.toUpperCase(), phoneNumber);
            i++;
        }
        // With no cached fee rows the list ends after the fixed rows and the total-charge header
        // keeps its layout text.
        if (keyValuePairs == null || keyValuePairs.isEmpty()) {
            return;
        }
        for (KeyValuePair cachedData :keyValuePairs){
            // Case-insensitive match on the total-charge title; i is still incremented for it, so
            // the ids of later rows skip one number.
            if(cachedData.getKey().equalsIgnoreCase(AppConstants.TITLE_TOTAL_CHARGE)){
                totalChargesTitle.setText(cachedData.getKey());
                totalChargesValue.setText(cachedData.getValue());
            }else {
                addFeeResponseData(confirmLayoutList, i, cachedData.getKey(), cachedData.getValue());
            }
            i++;
        }

    }

    /**
     * Inflates one key/value row, uppercases both texts and appends it to parent; any exception,
     * such as a null key or value, drops the row and is logged only when DEBUG_APP is set.
     */
    private void addFeeResponseData(LinearLayout parent, int id, String key, String value) {

        try {
            LayoutInflater inflater = getLayoutInflater();
            // Inflated with no parent, so the row gets the LinearLayout's default layout params
            // when it is added below.
            final View rowLayout = inflater.inflate(R.layout.single_key_value, null);
            rowLayout.setId(id);
            TextView singleKeyValKeyTv = rowLayout.findViewById(R.id.singleKeyValKeyTv);
            TextView singleKeyValValueTv = rowLayout.findViewById(R.id.singleKeyValValueTv);
            singleKeyValKeyTv.setText(key.toUpperCase());
            singleKeyValValueTv.setText(value.toUpperCase());
            parent.addView(rowLayout);
        }catch (Exception e){
            if(AppConstants.DEBUG_APP) { Log.e("ERROR", e.getMessage());};
        }
    }


    /**
     * Sends money from the user's wallet to recipient_phone_number, using the entered PIN.
     */
    private void sendMoneyCall(String user_id, String source, String recipient_phone_number, int payment_service_id, double amount, String pin) throws JSONException {
        WalletAPI.sendMoney(user_id, source, recipient_phone_number, payment_service_id, amount, pin, new Response.Listener<NetworkSearchQueryResponse>() {
            @Override
            public void onResponse(NetworkSearchQueryResponse serviceQueryResponse) {
                Gson gson = new Gson();


                String trans_id = "";
                String message = "";
                // data is a Gson JSON object; a missing "id" or "note" leaves an empty string, and
                // Gson reads a numeric id as its text form.
                if (serviceQueryResponse.data.has("id")) {
                    trans_id = gson.fromJson(serviceQueryResponse.data.get("id"), String.class);
                }
                if (serviceQueryResponse.data.has("note")) {
                    message = gson.fromJson(serviceQueryResponse.data.get("note"), String.class);
                }
                // The saved id is what pollingResponse reads later; it is cleared there once the
                // transaction ends as successful or failed.
                ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_TRANSACTION_ID, trans_id);
       // Starts the polling service each time a request is accepted; it runs in the application
       // context, so leaving this screen does not stop it.
       startService(new Intent(getApplicationContext(), PollingAPI.class));
                AppConstants.hideDialog();
                // Shows the pending dialog, which also attaches trans_id to transactionRequest and
                // registers it with TransactionAPI.
                pendingAlertResponse(ConfirmPaymentPage.this, trans_id,message);
            }
        }, new Response.ErrorListener() {
            // Errors go to the shared Volley error display; the progress dialog is not hidden
            // directly here.
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    AppConstants.displayVolleyError(ConfirmPaymentPage.this, error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Tops up the user's wallet from recipient_phone_number through payment_service_id; no PIN is
     * sent for this action.
     */
    private void loadWalletCall(String user_id, String source, String recipient_phone_number, int payment_service_id, double amount) throws JSONException {

        WalletAPI.loadWallet(user_id, source, recipient_phone_number, payment_service_id, amount, new Response.Listener<NetworkSearchQueryResponse>() {
            @Override
            public void onResponse(NetworkSearchQueryResponse serviceQueryResponse) {
                // Logs the whole response body at debug level before it is parsed.
                Log.d("TEST LOAD DATA",serviceQueryResponse.data.toString());
                Gson gson = new Gson();
                String trans_id = "";
                String message = "";
                if (serviceQueryResponse.data.has("id")) {
                    trans_id = gson.fromJson(serviceQueryResponse.data.get("id"), String.class);
                }
                if (serviceQueryResponse.data.has("note")) {
                    message = gson.fromJson(serviceQueryResponse.data.get("note"), String.class);
                }
                ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_TRANSACTION_ID, trans_id);
    startService(new Intent(getApplicationContext(), PollingAPI.class));
                AppConstants.hideDialog();
                pendingAlertResponse(ConfirmPaymentPage.this, trans_id,message);

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    AppConstants.displayVolleyError(ConfirmPaymentPage.this, error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Buys airtime for phone_number; type is the payment type and is_direct_topup comes from
     * PayBillService.
     */
    private void buyAirtimeCall(int service_id, String source, String phone_number, String type, double amount, String pin,boolean is_direct_topup) throws JSONException {
        ServiceAPI.airtime(service_id, source, phone_number, type, amount, pin, is_direct_topup,new Response.Listener<NetworkSearchQueryResponse>() {
            @Override
            public void onResponse(NetworkSearchQueryResponse serviceQueryResponse) {
                Gson gson = new Gson();

                String trans_id = "";
                String message = "";
                if (serviceQueryResponse.data.has("id")) {
                    trans_id = gson.fromJson(serviceQueryResponse.data.get("id"), String.class);
                }
                if (serviceQueryResponse.data.has("note")) {
                    message = gson.fromJson(serviceQueryResponse.data.get("note"), String.class);
                }
                ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_TRANSACTION_ID, trans_id);
      startService(new Intent(getApplicationContext(), PollingAPI.class));
                Log.d("NOTI DATA - POLLING","First AIRTIME ID = "+serviceQueryResponse.data.toString());

                AppConstants.hideDialog();
                pendingAlertResponse(ConfirmPaymentPage.this, trans_id,message);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    AppConstants.displayVolleyError(ConfirmPaymentPage.this, error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Pays a utility bill for account_number; the response is handled like the other payment
     * calls: save the id, start polling, show the pending dialog.
     */
    private void payUtilityBillCall(int service_id, String source, String paymentType,
                                    String account_number, String phone_number, double amount,
                                    String pin) throws JSONException {
        ServiceAPI.utilities(service_id, source, paymentType, account_number, phone_number, amount, pin, new Response.Listener<NetworkSearchQueryResponse>() {
            @Override
            public void onResponse(NetworkSearchQueryResponse serviceQueryResponse) {
                Gson gson = new Gson();

                String trans_id = "";
                String message = "";
                if (serviceQueryResponse.data.has("id")) {
                    trans_id = gson.fromJson(serviceQueryResponse.data.get("id"), String.class);
                }
                if (serviceQueryResponse.data.has("note")) {
                    message = gson.fromJson(serviceQueryResponse.data.get("note"), String.class);
                }
                ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_TRANSACTION_ID, trans_id);
         startService(new Intent(getApplicationContext(), PollingAPI.class));
                Log.d("NOTI DATA - POLLING","First UTILITY = "+serviceQueryResponse.data.toString());
                AppConstants.hideDialog();
                pendingAlertResponse(ConfirmPaymentPage.this, trans_id,message);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    AppConstants.displayVolleyError(ConfirmPaymentPage.this, error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same request and handling as payUtilityBillCall, reached from the internet_tv action.
     */
    private void payInternetTvCall(int service_id, String source, String paymentType,
                                   String account_number, String phone_number, double amount,
                                   String pin) throws JSONException {
        ServiceAPI.utilities(service_id, source, paymentType, account_number, phone_number, amount, pin, new Response.Listener<NetworkSearchQueryResponse>() {
            @Override
            public void onResponse(NetworkSearchQueryResponse serviceQueryResponse) {
                Gson gson = new Gson();

                String trans_id = "";
                String message = "";
                if (serviceQueryResponse.data.has("id")) {
                    trans_id = gson.fromJson(serviceQueryResponse.data.get("id"), String.class);
                }
                if (serviceQueryResponse.data.has("note")) {
                    message = gson.fromJson(serviceQueryResponse.data.get("note"), String.class);
                }
                ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_TRANSACTION_ID, trans_id);
                startService(new Intent(getApplicationContext(), PollingAPI.class));
                Log.d("NOTI DATA - POLLING","First UTILITY = "+serviceQueryResponse.data.toString());
                AppConstants.hideDialog();
                pendingAlertResponse(ConfirmPaymentPage.this, trans_id,message);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    AppConstants.displayVolleyError(ConfirmPaymentPage.this, error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Pays another service; the account number passed in becomes paybill_number, and type is the
     * payment type from the intent.
     */
    private void payOtherServicesCall(int service_id, String source, String phone_number, String paybill_number, double amount, String pin, String type) throws JSONException {
        ServiceAPI.others(service_id, source, phone_number, paybill_number, amount, pin, type,new Response.Listener<NetworkSearchQueryResponse>() {
            @Override
            public void onResponse(NetworkSearchQueryResponse serviceQueryResponse) {
                Gson gson = new Gson();

                String trans_id = "";
                String message = "";
                if (serviceQueryResponse.data.has("id")) {
                    trans_id = gson.fromJson(serviceQueryResponse.data.get("id"), String.class);
                }
                if (serviceQueryResponse.data.has("note")) {
                    message = gson.fromJson(serviceQueryResponse.data.get("note"), String.class);
                }
                ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_TRANSACTION_ID, trans_id);
          startService(new Intent(getApplicationContext(), PollingAPI.class));
                Log.d("NOTI DATA - POLLING","First OTHERS = "+serviceQueryResponse.data.toString());
                AppConstants.hideDialog();
                pendingAlertResponse(ConfirmPaymentPage.this, trans_id,message);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    AppConstants.displayVolleyError(ConfirmPaymentPage.this, error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Non-cancelable dialog telling the user the payment is pending; its only exits are its two
     * buttons, both of which open MainActivity.
     */
    private void pendingAlertResponse(Context ctx, String transId,  String note) {


        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.dailog_pending_layout);
        dialog.setCancelable(false);
        // Needs transactionRequest from the latest pay click; registering it by id lets
        // pollingResponse find it through getTransactionRequestById.
        transactionRequest.setTransaction_id(transId);
      TransactionAPI.setTransactionRequest(transactionRequest);
        // set the custom dialog components - text and buttons
        Button viewDetailsButton  = dialog.findViewById(R.id.pendingDialogViewDetails);
        Button close  = dialog.findViewById(R.id.pendingDialogClose);
        TextView title  = dialog.findViewById(R.id.pendingDialogTitle);
        TextView message  = dialog.findViewById(R.id.pendingDialogMessage);
        message.setText(note);




            // Opens MainActivity with the TRANS marker and the transaction id so it can show this
            // transaction.
            viewDetailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.cancel();
                    Intent intent = new Intent(ctx,MainActivity.class);
                    intent.putExtra("TRANS","TRANS");
                    intent.putExtra("TRANS_ID",transId);
                    ctx.startActivity(intent);
                }
            });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ctx,MainActivity.class);

                // Send Money returns to the wallet section of MainActivity; every other action
                // returns to the services section.
                if(action.equalsIgnoreCase("Send Money") || action.equalsIgnoreCase("Send Money")){
                            intent.putExtra("WALLET","WALLET");
                }else{
                    intent.putExtra("SERVICE","SERVICE");

                }
                ctx.startActivity(intent);
                    dialog.cancel();
            }
        });

        dialog.show();

    }

    /**
     * Fetches one transaction and builds its receipt rows, then opens showDetails with the
     * business name as title.
     */
    private void getTransactionDetails(String trans_id) throws JSONException {

        TransactionAPI.details(trans_id,new Response.Listener<NetworkSearchQueryResponse>() {
            @Override
            public void onResponse(NetworkSearchQueryResponse serviceQueryResponse) {
                Gson gson = new Gson();
                Set<String> keys = serviceQueryResponse.data.keySet();
                Iterator<String> it = keys.iterator();

                // Prepended to each label and reset after date rows; it stays empty throughout.
                CharSequence labelPrefix = "";
                String businessName="";
                ArrayList<KeyValuePair> keyValuePairs = new ArrayList<>();
                while (it.hasNext()) {
                    String key = it.next();

                    // business_name is kept out of the rows and becomes the dialog title, and
                    // message is skipped, so neither appears in the list.
                    if (key.equalsIgnoreCase("business_name")) {
                        if (serviceQueryResponse.data.has("business_name")) {
                            businessName = gson.fromJson(serviceQueryResponse.data.get("business_name"), String.class) ;
                        } else {
                            businessName = "";
                        }
                    } else if (key.equalsIgnoreCase("message")){
                        labelPrefix = "";

                    }else if (key.equalsIgnoreCase("date")){

                        // Needs a date string of at least 16 characters: a value shaped like
                        // YYYY-MM-DDTHH:MM:SS becomes YYYY-MM-DD HH:MM.
                        keyValuePairs.add(new KeyValuePair(labelPrefix + key.replaceAll("_", " ").toUpperCase(), serviceQueryResponse.data.has(key) ? gson.fromJson(serviceQueryResponse.data.get(key), String.class).substring(0,16).replace("T"," ") : ""));
                        labelPrefix = "";
                    }else {
                        // Labels are keys with underscores as spaces, uppercased, e.g.
                        // "service_fee" becomes "SERVICE FEE"; row order follows the object's key
                        // order.
                        keyValuePairs.add(new KeyValuePair(labelPrefix + key.replaceAll("_", " ").toUpperCase(), serviceQueryResponse.data.has(key) ? gson.fromJson(serviceQueryResponse.data.get(key), String.class) : ""));

                    }
                }
                showDetails(ConfirmPaymentPage.this, businessName, keyValuePairs);
                AppConstants.hideDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                try{
                    AppConstants.displayVolleyError(ConfirmPaymentPage.this,e);

                }catch (Exception error){
                    AppConstants.hideDialog();
                    error.printStackTrace();
                }


            }
        });

    }

    /**
     * Receipt dialog: lists the rows, lets the user share them as text, copy one by long press, or
     * print when printing is enabled.
     */
    private void showDetails(final Context ctx, final String businessName,
                             final ArrayList<KeyValuePair> keyValuePairs) {

        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.transaction_details_layout);
        dialog.setCancelable(true);
        ListView listView = dialog.findViewById(R.id.transReceiptDetailsList);
        TextView dialogTitle = dialog.findViewById(R.id.transReceiptDetailsTitle);


        // set the custom dialog components - text, image and button
        ImageView closeBtn = dialog.findViewById(R.id.transReceiptDetailsClose);
        Button send = dialog.findViewById(R.id.transReceiptDetailsSend);
        ImageView topShareIcon = dialog.findViewById(R.id.receiptDetailsTopShareIcon);


        // Printing defaults to enabled; when it is off the send button is INVISIBLE, so it keeps
        // its space in the layout.
        boolean is_print = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_PRINTER_SETTINGS,true);
        if(is_print){
            send.setVisibility(View.VISIBLE);
        }else{
            send.setVisibility(View.INVISIBLE);
        }

        topShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shared text is the business name, a blank line, one "KEY value" line per row,
                // and a fixed footer, sent through the system chooser as plain text.
                String data = businessName + "\n\n";
                for(KeyValuePair pair : keyValuePairs){
                     data += pair.getKey().toUpperCase() + " " +
                             pair.getValue() + "\n";
                }
                data +="\n\nPowered by : Northwind";
               Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, data);
                intent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(intent, null);
                ctx.startActivity(shareIntent);
            }
        });

            dialogTitle.setText(businessName);



            listView.setAdapter(new TransReceiptAdapter(ctx, keyValuePairs));

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                    KeyValuePair keyValuePair = keyValuePairs.get(position);
                    // Creates a new text clip to put on the clipboard
                    ClipData clip = ClipData.newPlainText(keyValuePair.getKey(), keyValuePair.getValue());
                    clipboard.setPrimaryClip(clip);
                    Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(50);

                    AppConstants.getToastCenter(ctx, keyValuePair.getKey().toUpperCase() + " COPIED");
                    // Returning false leaves the long press unconsumed, so a normal click can
                    // still follow.
                    return false;
                }
            });


        // if button is clicked, close the custom dialog
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Prints only when Bluetooth is on and both a printer name and address are saved;
        // otherwise it opens PrinterActivity to set one up, and the dialog closes either way.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String printerName = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_PRINTER_NAME,"");
                String printerAddress = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_PRINTER_ADDRESS, "");
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (!bluetoothAdapter.isEnabled()) {

                    ctx.startActivity(new Intent(ctx, PrinterActivity.class));
                } else if (printerName.equals("") || printerAddress.equals("")) {
                    ctx.startActivity(new Intent(ctx, PrinterActivity.class));
                } else {
                    // The title line printed above the rows is the business name in uppercase.
                    new Printing(ctx).printerText(keyValuePairs, businessName.toUpperCase());
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }


    /**
     * Called from outside this screen; it checks the saved transaction only while the app is
     * running, using the current foreground activity for that check and for error display.
     */
    public static void pollingResponse() throws JSONException {
        boolean isAppRunning = AppRunningClass.isAppRunning(ActivityLifecycleCollector.getCurrentActivity(), "com.ralrerex.digiduka");
        if (isAppRunning) {

          String trans_id = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_TRANSACTION_ID, "");
            // An empty saved id means no transaction is waiting, so no request is made.
            if (!trans_id.equalsIgnoreCase(AppConstants.EMPTY_STRING)) {
                TransactionAPI.details(trans_id, new Response.Listener<NetworkSearchQueryResponse>() {
                    @Override
                    public void onResponse(NetworkSearchQueryResponse serviceQueryResponse) {
                        Gson gson = new Gson();
                        Set<String> keys = serviceQueryResponse.data.keySet();
                        Iterator<String> it = keys.iterator();
                        ArrayList<KeyValuePair> keyValuePairs = new ArrayList<>();
                        String transStatus = "";
                        String message = "";
                        String transId = "";
                        // Only id, message and status are read; any other keys are ignored, and a
                        // missing one stays an empty string.
                        while (it.hasNext()) {
                            String key = it.next();
                            if (key.equalsIgnoreCase("id")) {
                                if (serviceQueryResponse.data.has("id")) {
                                    transId = gson.fromJson(serviceQueryResponse.data.get("id"), String.class);
                                } else {
                                    transId = "";
                                }
                            } else if (key.equalsIgnoreCase("message")) {
                                if (serviceQueryResponse.data.has("message")) {
                                    message = gson.fromJson(serviceQueryResponse.data.get("message"), String.class);
                                } else {
                                    message = "";
                                }
                            } else if (key.equalsIgnoreCase("status")) {
                                if (serviceQueryResponse.data.has("status")) {
                                    transStatus = gson.fromJson(serviceQueryResponse.data.get("status"), String.class);
                                } else {
                                    transStatus = "";
                                }
                            }
                        }
                        Log.d("NOTI DATA - POLLING", "TRANS ID = " + transId);
                        // Finds the request registered in pendingAlertResponse by the id the
                        // server returned; with no match, nothing is shown and the dialog is only
                        // hidden.
                        TransactionRequestClass request = TransactionAPI.getTransactionRequestById(transId);
                        String paymentType = request != null ? request.getPaymentType() : null;
                        if (request != null) {
                            Log.d("NOTI DATA - POLLING", request.getStatus());
                            // Rechecks the saved id, so a result is shown at most once per
                            // transaction: both outcome branches clear it.
                            if (!ApplicationController.getInstance().getPreferencesFor(AppConstants.
                                    PREFERENCE_TRANSACTION_ID).equalsIgnoreCase(AppConstants.EMPTY_STRING)) {

                                // Only a request still marked pending is updated, and the status
                                // match ignores case.
                                if (request.getStatus().toLowerCase().equalsIgnoreCase( "pending")
                                        ) {
                                    // A status containing "successful" marks the request
                                    // successful, clears the saved id and shows the success result
                                    // with the server message.
                                    if (transStatus.toLowerCase().contains("successful")) {
                                        Log.d("NOTI success Poll", paymentType + " --- " + trans_id);
                                        request.setStatus("successful");
                                        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_TRANSACTION_ID, "");
                                        AppConstants.showSuccessResponse(transId, message);
                                    } else if (transStatus.toLowerCase().contains("failed")) {
                                        request.setStatus("failed");
                                        Log.d("NOTI DATA Failed Poll", paymentType + " --- " + trans_id);
                                        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_TRANSACTION_ID, "");
                                        if (paymentType != null) {
                                            AppConstants.showErrorResponse(transId, paymentType, message);

                                        }
                                    }
                                }

                            }
                        }
                        // Runs for every successful response, whether or not a result was shown.
                        AppConstants.hideDialog();
                    }
                }, new Response.ErrorListener() {
                    // Errors are shown on the current foreground activity; if showing them throws,
                    // the progress dialog is hidden and the trace printed.
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        try {
                            AppConstants.displayVolleyError(ActivityLifecycleCollector.getCurrentActivity(), e);

                        } catch (Exception error) {
                            AppConstants.hideDialog();
                            error.printStackTrace();
                        }


                    }
                });
            }else {
                Log.d("POLLING TEST","Cannot show notification");
            }
        }
    }
}

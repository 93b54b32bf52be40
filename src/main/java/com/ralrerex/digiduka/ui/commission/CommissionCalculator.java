/*
 * Lets the user choose a service from the local database, enter an amount and ask the server for
 * the commission on that pair. The returned fields are then listed as label and value rows.
 * onCreate wires the views and picks a default service. Both that default and the picker dialog
 * built by getService write serviceID, which the calculate button reads when it calls
 * calculateCommission. A progress dialog opens before each request and is hidden by either network
 * callback, or by the catch block if the amount or id fails to parse.
 */
package com.ralrerex.digiduka.ui.commission;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.adapters.CommissionStructureAdt;
import com.ralrerex.digiduka.adapters.ServiceSearchAdapter;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.CommissionAPI;
import com.ralrerex.digiduka.model.api.WalletAPI;
import com.ralrerex.digiduka.model.network.NetworkSearchQueryResponse;
import com.ralrerex.digiduka.model.object_class.KeyValuePair;
import com.ralrerex.digiduka.ui.notification.NotificationActivity;
import com.ralrerex.digiduka.utility.local_static.DatabaseHelper;
import com.ralrerex.digiduka.utility.local_static.ServiceClass;
import com.google.gson.Gson;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

public class CommissionCalculator extends AppCompatActivity {

    EditText etAmount;
    String currency;
    /**
     * Id text of the chosen service. The calculate button parses it as an int, so it must hold
     * digits once onCreate has set the default.
     */
    String serviceID = "";
    int selectedServiceIndex = 0;
    String BILL_NUMBER;
    ListView lv;
    TextView currencyTV;
    ImageView serviceImage;
    TextView serviceText;
     Button calBtn;
    LinearLayout selectService;
    ArrayList<ServiceClass> services, subService;
    /**
     * Picker adapter, rebuilt each time getService opens the dialog, so the search filter always
     * starts from the full list.
     */
    ServiceSearchAdapter adt;
    /**
     * Result section, made visible by the first successful calculation and left visible
     * afterwards.
     */
    public LinearLayout mainCalculated, subCalculated;
    public ListView commCalLV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission_calculator);

        selectService = findViewById(R.id.selectCalCom);
        mainCalculated = findViewById(R.id.comCalculatedLayoutMain);
        commCalLV = findViewById(R.id.commissonCalculateListView);

        serviceText = findViewById(R.id.selectComCalTV);
        currencyTV = findViewById(R.id.comCalCurrency);
        serviceText = findViewById(R.id.selectComCalTV);
        serviceImage = findViewById(R.id.selectComCalIMG);
        etAmount = findViewById(R.id.comCalAmtTV);
        calBtn= findViewById(R.id.comCalSendBtn);
        /////////////open notifications////////////
        ImageView notificationIcon = findViewById(R.id.activityNotificationIcon);
        notificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CommissionCalculator.this, NotificationActivity.class));
            }
        });

        ///////help //////
        ImageView helpBtn = findViewById(R.id.activityHelpBtn);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help center needs a connection, so without one an error dialog is shown
                // instead.
                if (AppConstants.getInstance().isNetworkAvailable(CommissionCalculator.this)) {
                    Intercom.client().displayHelpCenter();
                } else {
                    AppConstants.getInstance().displayErrorDialog(CommissionCalculator.this, AppConstants.INTERNET_ERROR_MSG);
                }
            }
        });
        //////////////back///////////////////
        ImageView backBtn = findViewById(R.id.activityBackBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The currency label comes from the cached wallet, not from the selected service.
        currency = WalletAPI.get().getCurrency();
        BILL_NUMBER = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_PHONE_NUMBER);
        services = new ArrayList<>();
        DatabaseHelper dbHelper = new DatabaseHelper(CommissionCalculator.this);
        // The empty list created above is replaced by the database result.
        services = dbHelper.getAllServices();

        subService = new ArrayList<>();
        // subService gets every service in database order. selectedServiceIndex ends at the index
        // of the last service whose id text equals serviceID, and stays 0 when none match.
        for (int i = 0; i < services.size(); i++) {
            subService.add(services.get(i));
            if (serviceID != null) {
                if (serviceID.equals("" + services.get(i).getId())) {
                    selectedServiceIndex = i;
                }
            }
        }
        currencyTV.setText(currency);
        // The service at selectedServiceIndex becomes the default choice, and serviceID takes its
        // id so a calculation can run without opening the picker. This needs the database to return
        // at least one service.
        serviceImage.setImageBitmap(subService.get(selectedServiceIndex).getImage());
        serviceText.setText(subService.get(selectedServiceIndex).getName());
        serviceID = "" + subService.get(selectedServiceIndex).getId();

        selectService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row and its label open the same picker over the full service list.
                getService(CommissionCalculator.this, subService);
            }
        });

        serviceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getService(CommissionCalculator.this, subService);
            }
        });

        calBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = etAmount.getText().toString();
                // Focus moves from the amount field to the button before the text is checked.
                etAmount.clearFocus();
                calBtn.requestFocus();
                // Empty text, a lone decimal point and negative amounts are rejected here. Zero
                // passes these checks and is sent.
                if (amount.equals("") || amount.equals(".")) {
                    // A rejected amount only shows a centered toast and sends no request.
                    AppConstants.getToastCenter(CommissionCalculator.this, "Invalid amount");
                } else if (Double.parseDouble(amount) < 0) {
                    AppConstants.getToastCenter(CommissionCalculator.this, "Invalid amount");
                } else {
                    try {
                        AppConstants.showDialog(CommissionCalculator.this);
                        // Parsing runs inside the try after the progress dialog opens, so a bad
                        // amount or service id closes the dialog again instead of leaving it up.
                        Double amt = Double.parseDouble(amount);
                        int servID = Integer.parseInt(serviceID);
                        calculateCommission(servID, amt);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppConstants.hideDialog();
                    }
                }
            }
        });
    }

    /**
     * Sends the service id and amount. On success each key of response.data except business_name
     * becomes one row, in the order the JSON object yields its keys. The list then gets a new
     * adapter over those rows.
     */
    private void calculateCommission(int servID, double amt) throws JSONException {
        CommissionAPI.calculateCommission(servID, amt, new Response.Listener<NetworkSearchQueryResponse>() {
            @Override
            public void onResponse(NetworkSearchQueryResponse response) {
                Gson gson = new Gson();
                Iterator<String> iterator = response.data.keySet().iterator();
                String businessName;
                ArrayList<KeyValuePair> rows = new ArrayList<>();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // business_name is read but not listed
                    if (key.equalsIgnoreCase("business_name")) {
                        businessName = "";
                        if (response.data.has("business_name")) {
                            businessName = gson.fromJson(response.data.get("business_name"), String.class);
                        }
                    } else {
                        if (key.equalsIgnoreCase("date")) {
                            String date = "";
                            if (response.data.has(key)) {
                                date = gson.fromJson(response.data.get(key), String.class);
                                // Keeps the first 16 characters and turns each T into a space.
                                // Unlike other labels, the date label stays fully upper case, so a
                                // key named date shows as DATE.
                                date = date.substring(0, 16);
                                date = date.replace("T", " ");
                            }
                            rows.add(new KeyValuePair("" + key.replaceAll("_", " ").toUpperCase(), date));
                        } else {
                            String value = "";
                            if (response.data.has(key)) {
                                // Values go through Gson as strings, so numeric fields show as
                                // their text.
                                value = gson.fromJson(response.data.get(key), String.class);
                            }
                            String label = "" + key.replaceAll("_", " ").toUpperCase();
                            // For example, key total_amount becomes TOTAL AMOUNT here, then Total
                            // amount.
                            label = label.substring(0, 1).toUpperCase() + label.substring(1).toLowerCase();
                            rows.add(new KeyValuePair(label, value));
                        }
                    }
                }
                AppConstants.hideDialog();
                mainCalculated.setVisibility(View.VISIBLE);
                // A new adapter is set on every success, so earlier results are replaced rather
                // than added to.
                CommissionStructureAdt adt = new CommissionStructureAdt(CommissionCalculator.this, rows);
                commCalLV.setAdapter(adt);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is closed first, then the Volley error is shown. A
                // JSONException while showing it is only logged.
                AppConstants.hideDialog();
                try {
                    AppConstants.displayVolleyError(CommissionCalculator.this, error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a searchable dialog over serviceList. The context argument feeds only the adapter,
     * while the dialog itself is tied to this activity.
     */
    private void getService(Context context, final ArrayList<ServiceClass> serviceList) {
        final Dialog serviceDialog = new Dialog(CommissionCalculator.this);
        serviceDialog.setContentView(R.layout.select_country_activity);
        serviceDialog.setCancelable(true);

        SearchView search = serviceDialog.findViewById(R.id.countrySearch);
        lv = serviceDialog.findViewById(R.id.countryListView);
        adt = new ServiceSearchAdapter(context, serviceList);
        lv.setAdapter(adt);
        search.setSubmitButtonEnabled(false);
        search.setIconifiedByDefault(false);
        search.setQueryHint("Search");
        search.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submitting only consumes the event, since filtering already follows each
                        // keystroke.
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String query) {
                        // Filtering runs on every change, including when the query is cleared.
                        adt.getFilter().filter(query);
                        return false;
                    }
                }
        );
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the adapter view rather than from serviceList, because
                // filtering changes which service sits at each position.
                ServiceClass service = (ServiceClass) parent.getItemAtPosition(position);
                serviceImage.setImageBitmap(service.getImage());
                serviceText.setText(service.getName());
                serviceID = "" + service.getId();
                // The new serviceID applies to the next calculation. Results already on screen are
                // not recalculated.
                serviceDialog.cancel();
            }
        });
        serviceDialog.show();
    }
}

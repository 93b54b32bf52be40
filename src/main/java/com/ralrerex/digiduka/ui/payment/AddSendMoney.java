/*
 * Collects a service, a country dialing code, a phone number and an amount, either to load money
 * into a wallet or to send money, and asks a fee endpoint for a quote before opening
 * ConfirmPaymentPage. onCreate loads countries and services from the local DatabaseHelper, picks a
 * default country from the user's stored country, and prefills the form from a matching
 * TransactionAPI request when a transaction id is passed in. The service and country dialogs and
 * the contact picker all write the same instance fields (selectedServiceID, selectedServiceName,
 * phone_code, country_code, selectedPhoneNumber), and checkRequest reads them. Each server reply
 * is flattened into ConfirmPaymentPage's static keyValuePairs and the static SERVICE_STATUS and
 * VERIFIED_NUMBER fields, so those are filled before the confirm page starts.
 */
package com.ralrerex.digiduka.ui.payment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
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
import androidx.core.app.ActivityCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.adapters.CountrySearchAdapter;
import com.ralrerex.digiduka.adapters.ServiceSearchAdapter;
import com.ralrerex.digiduka.common.widgets_views.InterSemiBoldButton;
import com.ralrerex.digiduka.model.api.AuthAPI;
import com.ralrerex.digiduka.model.api.ProcessingFeeAPI;
import com.ralrerex.digiduka.model.api.TransactionAPI;
import com.ralrerex.digiduka.model.network.NetworkSearchQueryResponse;
import com.ralrerex.digiduka.model.object_class.KeyValuePair;
import com.ralrerex.digiduka.model.object_class.TransactionRequestClass;
import com.ralrerex.digiduka.utility.local_static.Country;
import com.ralrerex.digiduka.utility.local_static.DatabaseHelper;
import com.ralrerex.digiduka.utility.local_static.ServiceClass;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

public class AddSendMoney extends AppCompatActivity {
    private ImageView backBtn, addSendMoneyFragHelpIcon;
    private TextView mainTitle, subTitle, chooseNumber, selectServiceTv;
    private Button nextBtn;
    /**
     * -1 means no service is chosen, and checkRequest rejects it; onCreate looks up a prefilled
     * service only when the id is above zero.
     */
    private int selectedServiceID = -1;
    private String selectedServiceName;
    private EditText phoneNumberET, amountET;
    private TextView countryCodeTV, phoneCodeTV;
    LinearLayout selectCountry;
    ArrayList<Country> countries;
    /**
     * Holds the local part of the number, without its dialing code. The prefill path and the
     * contact picker write it, and checkRequest overwrites it from the text field before
     * validating.
     */
    private String selectedPhoneNumber = "";
    /**
     * Mirrors the code shown in countryCodeTV; checkRequest reads the code back from that view,
     * and the fee callbacks pass this field on as the "phone_code" extra.
     */
    private String phone_code = "";
    private String country_code = "";
    /**
     * The request code for the contact picker, matched in onActivityResult; CONTACT_PERM is the
     * code passed to requestPermissions.
     */
    private final int PICK_CONTACT = 4;
    private final int CONTACT_PERM = 2;
    /**
     * payType comes from the "key" extra and chooses between the add and send flows; transID comes
     * from "TRANS_ID" and turns on prefilling.
     */
    private String payType, transID;
    ArrayList<ServiceClass> services;
    TransactionRequestClass transactionRequest;
    /**
     * These are static, so the values from the latest server reply outlive this activity and other
     * classes can read them; each reply callback overwrites SERVICE_STATUS, and VERIFIED_NUMBER
     * only when that key is present.
     */
    public static String SERVICE_STATUS, resCurrency, finalWallet, commission;
    public static boolean VERIFIED_NUMBER;
    ImageView countryImage;
    private ImageView selectedServiceImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_add_and_send_money);

        backBtn = findViewById(R.id.addSendMoneyBackBtn);
        addSendMoneyFragHelpIcon = findViewById(R.id.addSendMoneyFragHelpIcon);
        mainTitle = findViewById(R.id.addSendMoneyFragMainTile);
        subTitle = findViewById(R.id.addSendMoneyFragSubTile);
        chooseNumber = findViewById(R.id.addSendFragChooseNumber);
        nextBtn = findViewById(R.id.addSendMoneyNextBtn);
        selectServiceTv = findViewById(R.id.addSendMoneySelectServiceTV);
        selectedServiceImg = findViewById(R.id.addSendMoneySelectServiceImage);
        amountET = findViewById(R.id.addSendMoneyAmountET);
        selectServiceTv = findViewById(R.id.addSendMoneySelectServiceTV);
        phoneNumberET = findViewById(R.id.addSendMoneyPhoneNumberET);
        countryCodeTV = findViewById(R.id.addSendMoneyCountryCodeTV);
        selectCountry = findViewById(R.id.addSendMoneyCountryLayout);
        countryImage = findViewById(R.id.addSendMoneyCountryImage);

        countries = new ArrayList<Country>();
        // The readable database is opened before the static mNeedUpdate flag is checked, and
        // updateDataBase runs only when that flag is set.
        DatabaseHelper db_creator = new DatabaseHelper(this);
        db_creator.getReadableDatabase();
        if (DatabaseHelper.mNeedUpdate) {
            db_creator.updateDataBase();
            Log.d("DB UP", "Database updated");
        }
        countries = db_creator.getCountry();
        // If no user country is stored, no country code matches, so no flag is set here and
        // phone_code stays empty while countryCodeTV keeps its layout text.
        String userCountry = AppConstants.getUserCountry(this);
        if(userCountry != null)
            userCountry = userCountry.toUpperCase();
        // The loop does not stop at a match, so if several rows share the code, the last one sets
        // the flag and the codes.
        for (int j=0;j<countries.size();j++){
            if(countries.get(j).getCode().equalsIgnoreCase(userCountry)){
                countryImage.setImageBitmap(countries.get(j).getImage());
                country_code = countries.get(j).getCode();
                phone_code = countries.get(j).getPin();
                countryCodeTV.setText(countries.get(j).getPin());

            }

        }

        // The list from getAllServices is kept only when no transaction id is given and payType
        // matches neither the add nor the send constant; the branches below replace it otherwise.
        services = new ArrayList<ServiceClass>();
        services = db_creator.getAllServices();

        Intent intent = getIntent();
        payType = intent.getStringExtra("key");
        transID = intent.getStringExtra("TRANS_ID");

        // The prefill path scans every pending request from TransactionAPI and copies the one
        // whose id equals transID into the form and into transactionRequest.
        if(transID != null){
            ArrayList<TransactionRequestClass> transactionRequestList = TransactionAPI.getTransactionRequest();
            for(TransactionRequestClass trc : transactionRequestList){
                if(trc.getTransaction_id().equals(transID)){
                    transactionRequest = trc;
                    selectedServiceID = trc.getService_id();
                    phoneNumberET.setText(transactionRequest.getPhone_number());
                    amountET.setText(""+transactionRequest.getAmount());

                    selectedPhoneNumber = transactionRequest.getPhone_number();
                    // replaceFirst treats the phone code as a regular expression and removes its
                    // first occurrence anywhere in the string. For example, "441234567" with code
                    // "44" leaves "1234567".
                    selectedPhoneNumber = selectedPhoneNumber.replaceFirst(transactionRequest.getPhone_code(), "");

                    // The country is looked up by pin only when something is left after stripping
                    // the code. Setting j to countries.size() ends the loop at the first country
                    // whose pin matches.
                    if(!selectedPhoneNumber.equalsIgnoreCase(AppConstants.EMPTY_STRING)) {
                        for (int j = 0; j < countries.size(); j++) {
                            if (countries.get(j).getPin().equalsIgnoreCase(transactionRequest.getPhone_code())) {
                                countryImage.setImageBitmap(countries.get(j).getImage());
                                country_code = countries.get(j).getCode();
                                phone_code = countries.get(j).getPin();
                                countryCodeTV.setText(countries.get(j).getPin());
                                phoneNumberET.setText(selectedPhoneNumber);
                                j = countries.size();
                            }
                        }
                    }
                }
            }
            // A prefilled request switches the list to load-wallet services; a matching payType
            // below can still replace it.
            DatabaseHelper databaseHelper = new DatabaseHelper(this);
            services = databaseHelper.getLoadWalletServices();
        }

        // The titles and the service list follow payType. When payType is null or matches neither
        // constant, the layout's own titles stay.
        if(payType != null && payType.equals(AppConstants.ADD_MONEY.trim())) {
            mainTitle.setText("Add Money");
            subTitle.setText("Load money from");
            nextBtn.setText("Next");
            DatabaseHelper databaseHelper = new DatabaseHelper(this);
            services =  databaseHelper.getLoadWalletServices();
        }else if(payType != null && payType.equals(AppConstants.SEND_MONEY.trim())) {
            mainTitle.setText("Send Money");
            subTitle.setText("Send money to");
            nextBtn.setText("Next");
            DatabaseHelper databaseHelper = new DatabaseHelper(this);
            services =  databaseHelper.getSendMoneyServices();
        }
        // A prefilled id shows the service in the list with that id. If none matches,
        // selectedServiceID keeps the prefilled value and selectedServiceName stays null. With no
        // prefill, the first service is the default. An empty list sets -1, so checkRequest stops
        // at the service check.
        if(services.size() >0){
            if(selectedServiceID > 0){
                for(ServiceClass s : services){
                    if(s.getId() == selectedServiceID){
                        selectedServiceImg.setImageBitmap(s.getImage());
                        selectServiceTv.setText(s.getName());
                        selectedServiceID = s.getId();
                        selectedServiceName = s.getName();
                    }
                }
            }else{
                selectedServiceImg.setImageBitmap(services.get(0).getImage());
                selectServiceTv.setText(services.get(0).getName());
                selectedServiceID = services.get(0).getId();
                selectedServiceName = services.get(0).getName();
            }
        }else {
            selectServiceTv.setText("No service available");
            selectedServiceID = -1;
        }

        /** back */
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //User support
        addSendMoneyFragHelpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help center opens only when a network is available; otherwise the shared
                // internet error dialog is shown.
                if(AppConstants.getInstance().isNetworkAvailable(AddSendMoney.this)){
                    Intercom.client().displayHelpCenter();
                }else {
                    AppConstants.getInstance().displayErrorDialog(AddSendMoney.this, AppConstants.INTERNET_ERROR_MSG);
                }
            }
        });

        /**select service */
        selectServiceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSearchService(AddSendMoney.this, services);
            }
        });

        selectCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCountries(AddSendMoney.this, countries);
            }
        });

        chooseNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the permission is missing, an explanation dialog appears if the rationale
                // flag is set, and the request goes out with CONTACT_PERM;
                // onRequestPermissionsResult then opens the picker once the permission is granted.
                // With the permission already granted, the picker opens at once, and its result
                // arrives in onActivityResult under PICK_CONTACT.
                if (ActivityCompat.checkSelfPermission(AddSendMoney.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(AddSendMoney.this, Manifest.permission.READ_CONTACTS)) {
                        AppConstants.displayErrorDialog(AddSendMoney.this, "Allow permission to to get contact");
                    }

                    ActivityCompat.requestPermissions(AddSendMoney.this, new String[]{android.Manifest.permission.READ_CONTACTS}
                            , CONTACT_PERM);
                } else {
                    Intent contact_pick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(contact_pick, PICK_CONTACT);
                }
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkRequest();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads the current field values and validates them in a fixed order: service, country code,
     * empty number, short number, empty amount. The first failure shows its dialog and stops. Only
     * when all checks pass is a fee request sent for the add or send flow.
     */
    public void checkRequest(){
        selectedPhoneNumber = phoneNumberET.getText().toString();
        // The code is taken from the visible label, so a country chosen in the dialog, from a
        // contact or from the defaults counts only through countryCodeTV.
        phone_code = countryCodeTV.getText().toString();
        String amount_str = amountET.getText().toString();

        if(selectedServiceID == -1){
            AppConstants.getInstance().displayErrorDialog(this , AppConstants.INVALID_PAY_TYPE);
        }else if(phone_code.equals(AppConstants.EMPTY_STRING)){
            AppConstants.getInstance().displayErrorDialog(this , AppConstants.INVALID_SELECTED_COUNTRY);
        }else if (selectedPhoneNumber.equals(AppConstants.EMPTY_STRING)){
            AppConstants.getInstance().displayErrorDialog(this , AppConstants.INVALID_PHONE_NUMBER);
        }else if(selectedPhoneNumber.length() < 7){
            AppConstants.getInstance().displayErrorDialog(this , AppConstants.INVALID_PHONE_NUMBER);
        }
        else if(amount_str.equals(AppConstants.EMPTY_STRING)){
            AppConstants.getInstance().displayErrorDialog(this , AppConstants.INVALID_AMOUNT);
        }else{

            try {
                // parseDouble runs before showDialog, so an amount like "12a" reaches the
                // NumberFormatException branch before any progress dialog opens.
                double amount = Double.parseDouble(amount_str);
                AppConstants.showDialog(this);
                // payType is compared ignoring case; if it matches neither constant, no fee
                // request is sent.
                if(AppConstants.ADD_MONEY.equalsIgnoreCase(payType)){
                    // formatPhoneNumber combines the local number with the dialing code. The
                    // progress dialog opened above is hidden in the reply callback.
                    loadWalletFee(selectedServiceID, amount, AppConstants.APP_SOURCE, AppConstants.formatPhoneNumber(selectedPhoneNumber, phone_code));
                }else if (AppConstants.SEND_MONEY.equalsIgnoreCase(payType)){
                    sendMoneyFee(selectedServiceID, amount, AppConstants.APP_SOURCE, AppConstants.formatPhoneNumber(selectedPhoneNumber, phone_code));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                AppConstants.getInstance().displayErrorDialog(this , AppConstants.INVALID_AMOUNT);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        switch (requestCode){
            // Only contact-picker results are handled; every other request code is ignored.
            case PICK_CONTACT:
                // Cancelled picks return another result code and leave the form unchanged.
                if (resultCode == Activity.RESULT_OK) {

                    Uri contactUri = data.getData();
                    // Only the first row of the picked contact is read, for its HAS_PHONE_NUMBER
                    // flag and its _ID, which keys the phone lookup below.
                    Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
                    cursor.moveToFirst();
                    String hasNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    // The flag is compared as the string "1"; any other value shows the no-number
                    // dialog and clears selectedPhoneNumber.
                    if (hasNumber.equals("1")) {
                        Cursor numbers = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                        // Every number of the contact is visited and each one overwrites the last,
                        // so the final row wins. Dashes, parentheses and spaces are removed, so
                        // "(020) 123-4567" becomes "0201234567".
                        while (numbers.moveToNext()) {
                            String number = numbers.getString(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            String regex = "[-() ]";
                            selectedPhoneNumber = number.replaceAll(regex, "");
                        }
                        numbers.close();
                    }
                    else{
                        AppConstants.displayErrorDialog(this , "This contact has no phone number");
                        selectedPhoneNumber = "";
                    }

                    // The country list is reloaded from the database so the number's prefix can be
                    // matched against the stored pins.
                    countries = new ArrayList<Country>();
                    DatabaseHelper db_creator = new DatabaseHelper(this);
                    db_creator.getReadableDatabase();
                    countries = db_creator.getCountry();
                    if(selectedPhoneNumber != null) {
                        // A leading "00" is read as an international prefix. Countries are tried
                        // in list order, and the loop stops at the first pin that matches, so when
                        // one pin begins another, the one listed first is used.
                        if (selectedPhoneNumber.startsWith("00")) {
                            for (int k = 0; k < countries.size(); k++) {

                                String prefix = "00" + countries.get(k).getPin();
                                if (selectedPhoneNumber.startsWith(prefix)) {
                                    countryImage.setImageBitmap(countries.get(k).getImage());
                                    country_code = countries.get(k).getCode();
                                    phone_code = countries.get(k).getPin();
                                    countryCodeTV.setText(countries.get(k).getPin());

                                    // The prefix is used as a regular expression, and it matches
                                    // literally only while pins are plain digits. For
                                    // "00441234567" and a pin of 44, prefix is "0044" and the field
                                    // gets "1234567".
                                    selectedPhoneNumber = selectedPhoneNumber.replaceFirst(prefix, "");
                                    phoneNumberET.setText(selectedPhoneNumber);
                                    k = countries.size();
                                }
                            }
                        } else if (selectedPhoneNumber.startsWith("+")) {

                            for (int k = 0; k < countries.size(); k++) {

                                String prefix = "+" + countries.get(k).getPin();
                                if (selectedPhoneNumber.startsWith(prefix)) {
                                    countryImage.setImageBitmap(countries.get(k).getImage());
                                    country_code = countries.get(k).getCode();
                                    phone_code = countries.get(k).getPin();
                                    countryCodeTV.setText(countries.get(k).getPin());

                                    selectedPhoneNumber = selectedPhoneNumber.replaceFirst("\\+" + countries.get(k).getPin(), "");
                                    phoneNumberET.setText(selectedPhoneNumber);
                                    k = countries.size();
                                }
                            }

                        } else {
                            String userCountry = AppConstants.getUserCountry(this);
                            if(userCountry != null)
                                userCountry = userCountry.toUpperCase();

                            for (int k = 0; k < countries.size(); k++) {

                                if (countries.get(k).getCode().equalsIgnoreCase(userCountry)) {
                                    countryImage.setImageBitmap(countries.get(k).getImage());
                                    country_code = countries.get(k).getCode();
                                    phone_code = countries.get(k).getPin();
                                    countryCodeTV.setText(countries.get(k).getPin());

                                    phoneNumberET.setText(selectedPhoneNumber);
                                    k = countries.size();
                                }
                            }
                        }
                    }
                    // The contact cursor is closed only after the country matching, and only on
                    // the RESULT_OK path that opened it.
                    cursor.close();


                }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode and grantResults are not read. The permission is checked again directly, so
        // the picker opens only if READ_CONTACTS is now granted.
        if (ActivityCompat.checkSelfPermission(AddSendMoney.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(AddSendMoney.this, android.Manifest.permission.READ_CONTACTS)) {
                AppConstants.displayErrorDialog(AddSendMoney.this, "Allow permission to get contact");
            }

        } else {
            Intent contact_pick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(contact_pick, PICK_CONTACT);
        }
    }

    /**
     * Shows a cancelable dialog with a search box over the given service list. Each keystroke
     * filters the adapter, and picking a row updates the service image, label, id and name, then
     * closes the dialog.
     */
    private void getSearchService(final Context ctx, final ArrayList<ServiceClass> serviceClasses){
        final Dialog dialog = new Dialog(ctx);

        dialog.setContentView(R.layout.select_service_view);
        dialog.setCancelable(true);
        SearchView search = dialog.findViewById(R.id.selectServiceSearchView);
        ListView listView = dialog.findViewById(R.id.selectServiceListView);

        final ServiceSearchAdapter serviceAdapter = new ServiceSearchAdapter(ctx, serviceClasses);
        listView.setAdapter(serviceAdapter);
        search.setSubmitButtonEnabled(false);
        search.setIconifiedByDefault(false);
        search.setQueryHint("Search");
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true consumes the submit action; filtering already happens on each
                // text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                serviceAdapter.getFilter().filter(newText);
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item comes through the AdapterView, so with a filter active it is whatever
                // the adapter returns for that position.
                ServiceClass selectedService = (ServiceClass) adapterView.getItemAtPosition(position);
                selectedServiceImg.setImageBitmap(selectedService.getImage());
                selectServiceTv.setText(selectedService.getName());
                selectedServiceID = selectedService.getId();
                selectedServiceName = selectedService.getName();
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Same pattern as the service dialog, over the country list. A pick sets the flag,
     * country_code, phone_code and the code label; the phone number field is left as it is.
     */
    private void getCountries(Context ctx, ArrayList<Country> countries)
    {
        final Dialog countryDialog = new Dialog(this);
        countryDialog.setContentView(R.layout.select_country_activity);
        countryDialog.setCancelable(true);
        SearchView search = countryDialog.findViewById(R.id.countrySearch);
        ListView listView = countryDialog.findViewById(R.id.countryListView);

        final CountrySearchAdapter countryAdapter = new CountrySearchAdapter(ctx, countries);
        listView.setAdapter(countryAdapter);
        search.setSubmitButtonEnabled(false);
        search.setIconifiedByDefault(false);
        search.setQueryHint("Search");
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                countryAdapter.getFilter().filter(newText);
                return false;
            }
        });


        // This turns on the ListView's own text filtering; the SearchView listener above drives
        // the adapter's filter directly.
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Country country = (Country) parent.getItemAtPosition(position);
                countryImage.setImageBitmap(country.getImage());
                country_code = country.getCode();
                phone_code = country.getPin();
                countryCodeTV.setText(country.getPin());
                countryDialog.cancel();
            }
        });

        countryDialog.show();
    }

    /**
     * Sends the send-money fee query asynchronously; the listeners run later on the reply or on a
     * Volley error.
     */
    private void sendMoneyFee(int service_id, double amount, String source, String recipient_phone_number) throws JSONException {
        ProcessingFeeAPI.checkSendMoneyFee(service_id, amount, source,recipient_phone_number, new com.android.volley.Response.Listener<NetworkSearchQueryResponse>() {
            @Override
            public void onResponse(NetworkSearchQueryResponse response) {
                Gson gson = new Gson();
                // Each reply key is sorted: service_status goes to SERVICE_STATUS,
                // is_number_verified to VERIFIED_NUMBER, and every other key becomes a display
                // pair. The label has its underscores turned into spaces and is upper-cased, so
                // "processing_fee" becomes "PROCESSING FEE", and Gson converts the value to a
                // String.
                Iterator keys = response.data.keySet().iterator();
                // A fresh list is assigned, so pairs from an earlier reply do not carry over to
                // the confirm page.
                ConfirmPaymentPage.keyValuePairs = new ArrayList<>();
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    String value = "";

                    if (key.equalsIgnoreCase("service_status")) {
                        SERVICE_STATUS = response.data.has("service_status") ? gson.fromJson(response.data.get("service_status"), String.class) : "";
                    } else if (key.equalsIgnoreCase("is_number_verified")){
                        VERIFIED_NUMBER = response.data.has("is_number_verified") ? response.data.get("is_number_verified").getAsBoolean() : false;
                    }else {
                        value = response.data.has(key) ? gson.fromJson(response.data.get(key), String.class) : "";
                        ConfirmPaymentPage.keyValuePairs.add(new KeyValuePair("" + key.replaceAll("_", " ").toUpperCase(), value));
                    }
                }

                // The name is read when the reply arrives, so a service picked while the request
                // was pending supplies the name shown.
                String serviceName = selectedServiceName;
                AppConstants.hideDialog();
                // The confirm page opens only when the status is "up" in any letter case;
                // otherwise the error names the service.
                if (SERVICE_STATUS.equalsIgnoreCase("up")) {

                    Intent in = new Intent(AddSendMoney.this, ConfirmPaymentPage.class);
                    // phone_number carries the formatted number, while phone_code is this
                    // activity's field at reply time.
                    in.putExtra("phone_number", recipient_phone_number);
                    in.putExtra("amt", amount);
                    in.putExtra("service", serviceName);
                    in.putExtra("service_type", service_id);
                    in.putExtra("action", AppConstants.SEND_MONEY);
                    in.putExtra("phone_code", phone_code);
                    startActivity(in);
                }
                else {
                    AppConstants.displayErrorDialog(AddSendMoney.this ,"External " + serviceName + " Service Down. Please Try Again Later");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a Volley error, displayVolleyError handles the message; hideDialog is called
                // here only if that call throws.
                try {
                    AppConstants.displayVolleyError(AddSendMoney.this, error);
                } catch (Exception e) {
                    AppConstants.hideDialog();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Mirrors sendMoneyFee but queries checkLoadWalletFee and tags the confirm page with
     * ADD_MONEY. The reply is flattened into the same static fields and list.
     */
    private void loadWalletFee(int service_id, double amount, String source, String phone_number) throws JSONException {
        ProcessingFeeAPI.checkLoadWalletFee(service_id, amount, source,phone_number, new com.android.volley.Response.Listener<NetworkSearchQueryResponse>() {
            @Override
            public void onResponse(NetworkSearchQueryResponse response) {
                Gson gson = new Gson();
                Iterator keys = response.data.keySet().iterator();
                ConfirmPaymentPage.keyValuePairs = new ArrayList<>();
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    String value = "";

                    if (key.equalsIgnoreCase("service_status")) {
                        SERVICE_STATUS = response.data.has("service_status") ? gson.fromJson(response.data.get("service_status"), String.class) : "";
                    } else if (key.equalsIgnoreCase("is_number_verified")){
                        VERIFIED_NUMBER = response.data.has("is_number_verified") ? response.data.get("is_number_verified").getAsBoolean() : false;
                    }else {
                        value = response.data.has(key) ? gson.fromJson(response.data.get(key), String.class) : "";
                        ConfirmPaymentPage.keyValuePairs.add(new KeyValuePair("" + key.replaceAll("_", " ").toUpperCase(), value));
                    }
                }

                String serviceName = selectedServiceName;
                AppConstants.hideDialog();

                // Same gate as the send path: only an "up" status leads to the confirm page.
                if (SERVICE_STATUS.equalsIgnoreCase("up")){
                        Intent in = new Intent(AddSendMoney.this, ConfirmPaymentPage.class);
                        in.putExtra("phone_number", phone_number);
                        in.putExtra("amt", amount);
                        in.putExtra("service", serviceName);
                        in.putExtra("service_type", service_id);
                        in.putExtra("phone_code", phone_code);
                        in.putExtra("action", AppConstants.ADD_MONEY);

                        startActivity(in);
                }else {
                    AppConstants.displayErrorDialog(AddSendMoney.this ,"External " + serviceName + " Service Down. Please Try Again Later");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    AppConstants.displayVolleyError(AddSendMoney.this, error);
                } catch (Exception e) {
                    AppConstants.hideDialog();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the entered code to AuthAPI and parses the reply the same way as the fee calls. When
     * the service is up, a verified number opens the confirm page with the given action, and an
     * unverified one opens the code dialog again.
     */
    private void walletVerifyOtp(String source, String otp, int service_id, String phone_number, String amount, String action) throws JSONException {
        AuthAPI.walletVerifyOtp(source, otp, new com.android.volley.Response.Listener<NetworkSearchQueryResponse>() {
            @Override
            public void onResponse(NetworkSearchQueryResponse response) {
                Gson gson = new Gson();
                Iterator keys = response.data.keySet().iterator();
                ConfirmPaymentPage.keyValuePairs = new ArrayList<>();
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    String value = "";

                    if (key.equalsIgnoreCase("service_status")) {
                        SERVICE_STATUS = response.data.has("service_status") ? gson.fromJson(response.data.get("service_status"), String.class) : "";
                    } else if (key.equalsIgnoreCase("is_number_verified")){
                        VERIFIED_NUMBER = response.data.has("is_number_verified") ? response.data.get("is_number_verified").getAsBoolean() : false;
                    }else {
                        value = response.data.has(key) ? gson.fromJson(response.data.get(key), String.class) : "";
                        ConfirmPaymentPage.keyValuePairs.add(new KeyValuePair("" + key.replaceAll("_", " ").toUpperCase(), value));
                    }
                }

                String serviceName = selectedServiceName;
                AppConstants.hideDialog();

                if (SERVICE_STATUS.equalsIgnoreCase("up")){
                    if(VERIFIED_NUMBER) {
                        Intent in = new Intent(AddSendMoney.this, ConfirmPaymentPage.class);
                        in.putExtra("phone_number", phone_number);
                        // Here "amt" carries the String passed in, whereas the fee paths put a
                        // double under the same key.
                        in.putExtra("amt", amount);
                        in.putExtra("service", serviceName);
                        in.putExtra("service_type", service_id);
                        in.putExtra("action", action);
                        in.putExtra("phone_code", phone_code);

                        startActivity(in);
                    }else{
                        // A new code dialog is shown for another attempt with the same service,
                        // number, amount and action.
                        showVerifyOtpDialog(service_id, phone_number, amount, action);

                    }
                }else {
                    AppConstants.displayErrorDialog(AddSendMoney.this ,"External " + serviceName + " Service Down. Please Try Again Later");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    AppConstants.displayVolleyError(AddSendMoney.this, error);
                } catch (Exception e) {
                    AppConstants.hideDialog();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a cancelable dialog holding an OtpView and a continue button, and starts the SMS
     * Retriever. The code can be submitted two ways: by the completion listener when the view
     * fills, or by the button after its length check. Both call walletVerifyOtp with the arguments
     * given here.
     */
    private void showVerifyOtpDialog(int serviceID, String phoneNumber, String amount, String action){
        try {
           final Dialog verifyOtpDialog = new Dialog(AddSendMoney.this);
            verifyOtpDialog.setContentView(R.layout.is_user_verified_layout);
            verifyOtpDialog.setCancelable(true);

            final InterSemiBoldButton continueBtn = verifyOtpDialog.findViewById(R.id.otpVerificationContinueBtn);
            final OtpView otpView = verifyOtpDialog.findViewById(R.id.otp_view_verify_phone);
            otpView.setCursorWidth(2);
            otpView.setCursorVisible(true);
            otpView.setText("");
            // The SMS Retriever task only reports whether listening started; both listeners have
            // empty bodies, so success or failure leaves the dialog unchanged.
            Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                }
            });


            otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
                @Override
                public void onOtpCompleted(String otp) {
                    // The completion callback submits the code directly, with no length check of
                    // its own.
                    if(otp != null){
                        AppConstants.showDialog(AddSendMoney.this);
                        try {
                            walletVerifyOtp(AppConstants.APP_SOURCE, otp, serviceID, phoneNumber, amount, action);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            continueBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String otp = otpView.getText().toString();
                    // Empty input and any length other than six share the INVALID_OTP message;
                    // "12345" is rejected and "123456" is sent.
                    if(otp.equals(""))
                        AppConstants.getInstance().displayErrorDialog(AddSendMoney.this, AppConstants.INVALID_OTP);
                    else if(otp.length() != 6)
                        AppConstants.getInstance().displayErrorDialog(AddSendMoney.this, AppConstants.INVALID_OTP);
                    else{
                        AppConstants.showDialog(AddSendMoney.this);
                        try {
                            walletVerifyOtp(AppConstants.APP_SOURCE, otp, serviceID, phoneNumber, amount, action);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            verifyOtpDialog.show();
        } catch (Exception e) {
            // Any exception while building the dialog is logged under this tag, and the dialog is
            // not shown.
            Log.e("Verify phone error", e.getMessage());
        }
    }



}

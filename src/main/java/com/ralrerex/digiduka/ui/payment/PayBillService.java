/*
 * Lets the user pay for one service: it collects a phone number, an amount and, for most
 * categories, an account number, asks a fee endpoint for a quote, and opens ConfirmPaymentPage
 * with the quoted fields. onCreate loads the service by its intent id from the local database,
 * picks a default country, and can pre-fill from an earlier transaction. It then sets up controls
 * for the service's category; for airtime, a server lookup can add a voucher option. The country
 * dialog, contact picker, spinners and radio buttons all write the shared fields phone_code,
 * country_code, payType and selectedPhoneNumber. checkRequest reads the views again, validates
 * them and sends the request to one of four fee-check methods; each response handler fills the
 * static ConfirmPaymentPage.keyValuePairs before it starts that page.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.adapters.CountrySearchAdapter;
import com.ralrerex.digiduka.model.api.ProcessingFeeAPI;
import com.ralrerex.digiduka.model.api.ServiceAPI;
import com.ralrerex.digiduka.model.api.TransactionAPI;
import com.ralrerex.digiduka.model.network.NetworkSearchQueryResponse;
import com.ralrerex.digiduka.model.object_class.KeyValuePair;
import com.ralrerex.digiduka.model.object_class.TransactionRequestClass;
import com.ralrerex.digiduka.utility.local_static.Country;
import com.ralrerex.digiduka.utility.local_static.DatabaseHelper;
import com.ralrerex.digiduka.utility.local_static.ServiceClass;
import com.google.gson.Gson;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

public class PayBillService extends AppCompatActivity {

    private ImageView backBtn, mainServiceImg, helpIcon;
    private EditText amountET, accountET, phoneNumberET;
    private TextView mainTitle, subTitle, countryCodeTV, chooseNumber, selectServiceTv, phoneCodeTV;
    private LinearLayout accountLayout;
    private Button nextBtn;
    /**
     * spinner offers the package or payment kind (Direct Topup, Voucher or the four "others"
     * kinds); amtSpinner lists voucher denominations and is filled only by checkSupportPackage.
     */
    Spinner spinner, amtSpinner;
    /**
     * Static, so it is shared by every instance of this activity; the package spinner sets it true
     * for Direct Topup and false for Voucher.
     */
    public static boolean is_direct_topup = true;
    /**
     * The earlier transaction whose id matched the TRANS_ID extra, or null when the screen was
     * opened fresh.
     */
    TransactionRequestClass transactionRequest;
    /**
     * Starts at -1, comes from the "id" extra, and is replaced by the service id of a reopened
     * transaction.
     */
    private int selectedServiceID = -1;
    private ServiceClass selectedService;
    /**
     * action holds the selected service's category and drives checkRequest and onResume; payType
     * starts as lower-case prepaid and is changed by the radio buttons or the "others" spinner.
     */
    private String action, serviceStatus, transID, selectedServiceName, selectedPhoneNumber = "",
            phone_code = "", country_code = "", payType = "";
    ArrayList<Country> countries;
    ArrayList<ServiceClass> services;
    LinearLayout selectCountry, packageLayout, amtLayout, amtLayoutMain;
    RadioButton prepaidBtn, postPaidBtn;
    private RadioGroup radioGroup;
    ImageView countryImage;
    /**
     * Request codes for the contact picker result and the contacts permission result; they are
     * only compared for equality.
     */
    private final int PICK_CONTACT = 4;
    private final int CONTACT_PERM = 2;
    /**
     * Set from the service lookup in checkSupportPackage; true adds the Voucher item to the
     * package spinner.
     */
    private boolean supports_voucher = false;
    private String pay_type = "";
    /**
     * Stays null until checkSupportPackage finds voucher support; amtSpinner gets its adapter in
     * that same step, and the Voucher item is added there too.
     */
    private ArrayList<String> voucher_denominations = null;
    TextView nhifIdNotify;

    /**
     * The spinner listener looks items up here by position, so this array must always be replaced
     * together with the adapter built from it.
     */
    String[] dropdownItems = {"Direct Topup"};
    ArrayAdapter<String> dataAdapter, amountAdapter;

    /**
     * Wires up the views, resolves the default country and the service, pre-fills a reopened
     * transaction, and registers every listener; the service lookup for airtime is started from
     * here asynchronously.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_pay_bill_service);
        backBtn = findViewById(R.id.payBillServiceBackBtn);
        mainTitle = findViewById(R.id.payBillServiceMainTitle);
        helpIcon = findViewById(R.id.payBillServiceHelpIcon);
        mainServiceImg = findViewById(R.id.payBillServiceMainImg);
        amountET = findViewById(R.id.payBillServiceAmountET);
        accountET = findViewById(R.id.payBillServiceAccNumber);
        chooseNumber = findViewById(R.id.payBillServiceChooseNumber);
        nextBtn = findViewById(R.id.payBillServiceConfirmBtn);
        spinner = findViewById(R.id.payBillFragSpinner);
        amtSpinner = findViewById(R.id.payBillFragAmtSpinner);
        phoneCodeTV = findViewById(R.id.payBillServiceCountryCodeTV);
        prepaidBtn = findViewById(R.id.payBillServicePrepaidRadio);
        postPaidBtn = findViewById(R.id.payBillServicePostpaidRadio);
        radioGroup = findViewById(R.id.payBillServiceRadioGroup);
        accountLayout = findViewById(R.id.payBillServiceAccountLayout);
        phoneNumberET = findViewById(R.id.payBillServicePhoneNumberET);
        // countryCodeTV and phoneCodeTV are found with the same id, so the code written here by
        // any country choice is what checkRequest later reads through phoneCodeTV.
        countryCodeTV = findViewById(R.id.payBillServiceCountryCodeTV);
        selectCountry = findViewById(R.id.payBillServiceCountryLayout);
        countryImage = findViewById(R.id.payBillServiceCountryImage);
        packageLayout = findViewById(R.id.payBillFragPackageLayout);
        amtLayout = findViewById(R.id.payBillFragPackageAmtLayout);
        amtLayoutMain = findViewById(R.id.amtLayoutMain);
        nhifIdNotify = findViewById(R.id.nhifIdNotify);

        countries = new ArrayList<>();
        // The database is opened before the static mNeedUpdate flag is read, and updateDataBase
        // runs only when that flag is set.
        final DatabaseHelper db = new DatabaseHelper(PayBillService.this);
        db.getReadableDatabase();
        if (DatabaseHelper.mNeedUpdate) {
            db.updateDataBase();
            Log.d("DB UP", "Database updated");
        }

        // This list backs the default-country match, the reopened-transaction match and the
        // country dialog; onActivityResult reloads it before parsing a picked number.
        countries = db.getCountry();
        String user_country = AppConstants.getUserCountry(PayBillService.this);
        if (user_country != null){
            user_country.toUpperCase();
        }

        // Codes are compared case-insensitively and the loop does not stop, so if several rows
        // share the code the last one wins; with no match, or a null user country, country_code
        // and phone_code stay empty.
        for (int i=0; i < countries.size(); i++) {
            if (countries.get(i).getCode().equalsIgnoreCase(user_country)) {
                countryImage.setImageBitmap(countries.get(i).getImage());
                country_code = countries.get(i).getCode();
                phone_code = countries.get(i).getPin();
                countryCodeTV.setText(countries.get(i).getPin());
            }
        }

        Intent intent = getIntent();
        // -1 is the fallback when the caller passed no "id" extra.
        selectedServiceID = intent.getIntExtra("id", -1);
        // A TRANS_ID extra means an earlier transaction is being reopened, and its amount, number
        // and country are copied into the form below.
        transID = intent.getStringExtra("TRANS_ID");

        // Service id 16 shows the notice view and its own account hint; this check uses the
        // intent's id, before a reopened transaction can replace selectedServiceID.
        if (selectedServiceID == 16){
            nhifIdNotify.setVisibility(View.VISIBLE);
            accountET.setHint("NHIF account");
        } else {
            nhifIdNotify.setVisibility(View.GONE);
            accountET.setHint("Enter account");
        }

        if (transID != null) {

            // Scans every stored transaction request without stopping, so if two share the id the
            // later one's values are the ones left in the form.
            for (TransactionRequestClass trc: TransactionAPI.getTransactionRequest()) {
                if (trc.getTransaction_id().equals(transID)){
                    transactionRequest = trc;
                    selectedServiceID = trc.getService_id();

                    amountET.setText(""+ transactionRequest.getAmount());
                    // Drops the first occurrence of the stored phone code from the full number,
                    // e.g. number "12345678" with code "12" gives "345678"; replaceFirst reads the
                    // code as a regular expression.
                    selectedPhoneNumber = transactionRequest.getPhone_number().replaceFirst(transactionRequest.getPhone_code(), "");
                    // An empty remainder leaves the country and phone field as the defaults chosen
                    // above.
                    if (!selectedPhoneNumber.equalsIgnoreCase(AppConstants.EMPTY_STRING)) {
                        for (int i = 0; i < countries.size(); i++) {
                            if (countries.get(i).getPin().equalsIgnoreCase(transactionRequest.getPhone_code())) {

                                countryImage.setImageBitmap(countries.get(i).getImage());
                                country_code = countries.get(i).getCode();
                                phone_code = countries.get(i).getPin();
                                countryCodeTV.setText(countries.get(i).getPin());
                                phoneNumberET.setText(selectedPhoneNumber);
                                // Pushing i past the end stops the loop at the first country whose
                                // pin matches.
                                i = countries.size();
                            }
                        }
                    }
                }
            }
        }

        // The id is passed as a string; name, image and category of this service fill the header
        // and choose the layout below.
        selectedService = new DatabaseHelper(this).getServiceById(""+selectedServiceID);
        selectedServiceName = selectedService.getName();
        // The category is trimmed and compared case-insensitively; airtime hides postpaid and
        // shows a spinner holding only Direct Topup until the voucher lookup answers.
        if (selectedService.getCategory().trim().equalsIgnoreCase("airtime")){
            postPaidBtn.setVisibility(View.GONE);
            packageLayout.setVisibility(View.VISIBLE);

            // Runs asynchronously; if the service supports vouchers the response replaces
            // dropdownItems and the spinner adapter with a two-item list.
            checkSupportPackage(selectedServiceID);

            dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, dropdownItems);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);

        } else if (selectedService.getCategory().trim().equalsIgnoreCase("others")){

            // "others" services pick one of four payment kinds, and the spinner listener turns the
            // chosen label into payType.
            postPaidBtn.setVisibility(View.GONE);
            packageLayout.setVisibility(View.VISIBLE);
            dropdownItems = new String[]{"Individual Payment", "Individual Penalty Payment","Corporate Payment", "Corporate Penalty Payment"};
            dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, dropdownItems);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);

        } else {
            // Every other category uses the prepaid/postpaid radio buttons for payType and has no
            // package or voucher controls.
            postPaidBtn.setVisibility(View.VISIBLE);
            packageLayout.setVisibility(View.GONE);
            amtLayout.setVisibility(View.GONE);
        }

        // Default payment type before any radio or spinner selection; for internet/TV services,
        // whose radio group onResume hides, it stays this value.
        payType = AppConstants.TYPE_PREPAID.toLowerCase();

        mainTitle.setText(selectedService.getName());
        // Kept untrimmed; checkRequest and onResume compare it case-insensitively with the
        // AppConstants type constants.
        action = selectedService.getCategory();
        mainServiceImg.setImageBitmap(selectedService.getImage());

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The item label, not its position, decides the branch, because the same
                    // spinner holds different lists for airtime and "others".
                    if (dropdownItems[position].equalsIgnoreCase("Direct Topup")){
                        // Only a voucher amount is cleared; the first selection keeps a reopened amount.
                        if (amtLayout.getVisibility() == View.VISIBLE) amountET.setText("");
                        amtLayout.setVisibility(View.GONE);
                        amtLayoutMain.setVisibility(View.VISIBLE);

                        is_direct_topup = true;
                    } else if (dropdownItems[position].equalsIgnoreCase("Voucher")){
                        amtLayout.setVisibility(View.VISIBLE);
                        amtLayoutMain.setVisibility(View.GONE);
                        // first voucher denomination as default amount
                        amountET.setText(voucher_denominations.get(0));

                        is_direct_topup = false;
                    } else {
                        // Only the "others" labels reach here, e.g. "Individual Penalty Payment"
                        // becomes "individual_penalty_payment"; airtime selections never change
                        // payType.
                        payType = dropdownItems[position].toLowerCase().trim().replace(" ", "_");
                    }
                } catch (Exception e){
                    // Any exception, such as get(0) on an empty denomination list, is printed and
                    // the selection has no further effect.
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        amtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // checkRequest reads the amount from amountET, so copying the chosen denomination
                // there makes it the amount that is submitted.
                amountET.setText(voucher_denominations.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        selectCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the dialog the same list loaded in onCreate; a pick updates the shared
                // country fields.
                getCountries(PayBillService.this, countries);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help center opens only when a network is available; otherwise an error
                // dialog is shown.
                boolean connected = AppConstants.getInstance().isNetworkAvailable(PayBillService.this);
                if (connected) {
                    Intercom.client().displayHelpCenter();
                } else {
                    AppConstants.getInstance().displayErrorDialog(PayBillService.this, AppConstants.INTERNET_ERROR_MSG);
                }
            }
        });

        chooseNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without READ_CONTACTS the permission is requested, with an explanatory dialog
                // first when the system asks for one, and onRequestPermissionsResult then opens
                // the picker; with it the picker opens at once.
                if (ActivityCompat
                        .checkSelfPermission(PayBillService.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(PayBillService.this,
                            Manifest.permission.READ_CONTACTS)) {
                        AppConstants.displayErrorDialog(PayBillService.this,
                                "Allow permission to to get contact");
                    }
                    ActivityCompat.requestPermissions(PayBillService.this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            CONTACT_PERM);
                } else {
                    Intent contactPickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    // The chosen contact comes back in onActivityResult under PICK_CONTACT.
                    startActivityForResult(contactPickIntent, PICK_CONTACT);
                }
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All validation and the choice of fee request happen in checkRequest.
                checkRequest();
            }
        });

        prepaidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both radio buttons go through one method that switches on the clicked view's id.
                paymentTypeRadioButtonClicked(prepaidBtn);
            }
        });

        postPaidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentTypeRadioButtonClicked(postPaidBtn);
            }
        });
    }

    /**
     * Builds a new searchable country dialog on each call; choosing a row writes the flag,
     * country_code, phone_code and the code text, then closes the dialog.
     */
    private void getCountries(Context ctx, ArrayList<Country> countries){
        Dialog countryDialog = new Dialog(this);
        countryDialog.setContentView(R.layout.select_country_activity);
        countryDialog.setCancelable(true);
        SearchView countrySearchView = countryDialog.findViewById(R.id.countrySearch);
        ListView countriesLV = countryDialog.findViewById(R.id.countryListView);
        final CountrySearchAdapter countryAdapter = new CountrySearchAdapter(ctx, countries);
        countriesLV.setAdapter(countryAdapter);

        countrySearchView.setSubmitButtonEnabled(false);
        countrySearchView.setIconifiedByDefault(false);
        countrySearchView.setQueryHint("Search");

        countrySearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting is consumed and does nothing, because the list already filters on
                // every keystroke.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter's filter narrows the rows, and getItemAtPosition below reads from
                // that filtered adapter, so a tap picks the row actually shown.
                countryAdapter.getFilter().filter(newText);
                return false;
            }
        });

        countriesLV.setTextFilterEnabled(true);
        countriesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Country country = (Country)parent.getItemAtPosition(position);
                countryImage.setImageBitmap(country.getImage());
                country_code = country.getCode();
                phone_code = country.getPin();
                countryCodeTV.setText(country.getPin());
                // Cancelling closes the dialog once the selection has been stored.
                countryDialog.cancel();
            }
        });

        countryDialog.show();
    }

    /**
     * Handles only a successful contact pick; the contact's last phone number is cleaned, its
     * international prefix is matched to a country, and the rest goes into the phone field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_CONTACT && resultCode == Activity.RESULT_OK) {

            Uri contactUri = data.getData();
            // Only the first row of the returned contact is read, for its has-phone flag and its
            // id.
            Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
            cursor.moveToFirst();
            String has_phone = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

            // HAS_PHONE_NUMBER is stored as text here, so the contact has a number only when it
            // equals "1".
            if (has_phone.equals("1")) {
                Cursor phoneCursor = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                // Every number of the contact is read and each overwrites the previous, so the
                // last one returned is used.
                while (phoneCursor.moveToNext()) {
                    selectedPhoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Strips dashes, parentheses and spaces, e.g. "+12 (345) 678-90" becomes
                    // "+123456789 0" without its space, that is "+1234567890".
                    selectedPhoneNumber = selectedPhoneNumber.replaceAll("[-() ]", "");
                }
                phoneCursor.close();
            } else {
                AppConstants.displayErrorDialog(PayBillService.this,
                        "This contact has no phone number");
                // A contact without a number clears the field: the empty string falls into the
                // no-prefix branch below and is written to the phone field.
                selectedPhoneNumber = "";
            }
            countries = new ArrayList<>();
            final DatabaseHelper db = new DatabaseHelper(this);
            db.getReadableDatabase();
            countries = db.getCountry();

            // check if number has code or not. If not: check for user country

            if (selectedPhoneNumber != null){
                // A "00" prefix is matched against each country pin in list order and the first
                // match wins; with no match neither the country nor the phone field is changed.
                if (selectedPhoneNumber.startsWith("00")){
                    for (int i=0; i < countries.size(); i++){ // fetch contact country code
                        if (selectedPhoneNumber.startsWith("00" + countries.get(i).getPin())){
                            countryImage.setImageBitmap(countries.get(i).getImage());
                            country_code = countries.get(i).getCode();
                            phone_code = countries.get(i).getPin();
                            countryCodeTV.setText(countries.get(i).getPin());
                            // Removes "00" plus the pin, e.g. "0012345" with pin "12" leaves
                            // "345".
                            selectedPhoneNumber = selectedPhoneNumber.replaceFirst("00" + countries.get(i).getPin(), "");
                            phoneNumberET.setText( selectedPhoneNumber);
                            i = countries.size();
                        }
                    }
                } else if (selectedPhoneNumber.startsWith("+")){
                    for (int i=0; i<countries.size(); i++){
                        if (selectedPhoneNumber.startsWith("+"+countries.get(i).getPin())){
                            countryImage.setImageBitmap(countries.get(i).getImage());
                            country_code = countries.get(i).getCode();
                            phone_code = countries.get(i).getPin();
                            countryCodeTV.setText(countries.get(i).getPin());
                            // The plus sign is escaped because replaceFirst takes a regular
                            // expression, where a bare "+" is a quantifier.
                            selectedPhoneNumber = selectedPhoneNumber.replaceFirst("\\+"+countries.get(i).getPin(), "");
                            phoneNumberET.setText( selectedPhoneNumber );
                            i = countries.size();
                        }
                    }
                } else { // no country code
                    // A number with no prefix is taken as local to the user's country, which
                    // supplies the flag and code.
                    String user_country = AppConstants.getUserCountry(PayBillService.this);
                    if (user_country != null){
                        user_country.toUpperCase();
                    }

                    for (int i=0; i < countries.size(); i++) {
                        if (countries.get(i).getCode().equalsIgnoreCase(user_country)) {
                            countryImage.setImageBitmap(countries.get(i).getImage());
                            country_code = countries.get(i).getCode();
                            phone_code = countries.get(i).getPin();
                            countryCodeTV.setText(countries.get(i).getPin());
                            phoneNumberET.setText(selectedPhoneNumber);
                            i = countries.size();
                        }
                    }
                }
            }
            // The contact cursor is closed only after all parsing; the phone cursor was closed
            // right after its loop.
            cursor.close();
        }
    }

    /**
     * Reads the phone number, code, amount and account from the views again, checks them in a
     * fixed order, and starts the fee request for the service's category; the first failing check
     * shows its dialog and stops.
     */
    public void checkRequest(){
        String amt;
        // Values are taken from the views, not the fields, so edits typed by hand after a contact
        // or country pick are honoured.
        selectedPhoneNumber = phoneNumberET.getText().toString().trim();
        phone_code = phoneCodeTV.getText().toString().trim();
        amt = amountET.getText().toString().trim();
        String acc = accountET.getText().toString().trim();
        double amount = 0.0;
        try{
            // An unparsable amount is logged and leaves 0.0, which the amount check below rejects,
            // e.g. "abc" gives 0.0 and INVALID_AMOUNT.
            amount = Double.parseDouble(amt);
        } catch(NumberFormatException error) {
            Log.e("Error", error.getMessage());
        }

        // Order matters: country, empty number, number shorter than seven characters, empty
        // amount, then amount below 1.0, e.g. "0.5" passes the empty check but fails the last one.
        if (phone_code.equals(AppConstants.EMPTY_STRING)){
            AppConstants.getInstance().displayErrorDialog(PayBillService.this,
                    AppConstants.INVALID_SELECTED_COUNTRY);
        } else if (selectedPhoneNumber.equals(AppConstants.EMPTY_STRING)){
            AppConstants.getInstance().displayErrorDialog(PayBillService.this,
                    AppConstants.INVALID_PHONE_NUMBER);
        } else if (selectedPhoneNumber.length() < 7){
            AppConstants.getInstance().displayErrorDialog(PayBillService.this,
                    AppConstants.INVALID_PHONE_NUMBER);
        } else if (amt.equals(AppConstants.EMPTY_STRING)){
            AppConstants.getInstance().displayErrorDialog(PayBillService.this,
                    AppConstants.INVALID_AMOUNT);
        } else if (amount < 1.0){
            AppConstants.getInstance().displayErrorDialog(PayBillService.this,
                    AppConstants.INVALID_AMOUNT);
        } else {
            try {
                // Airtime needs no account number, only a payment type.
                if (AppConstants.TYPE_AIRTIME.equalsIgnoreCase(action)) {

                    if (payType.equalsIgnoreCase(AppConstants.EMPTY_STRING)){
                        AppConstants.getInstance().displayErrorDialog(PayBillService.this,
                                AppConstants.INVALID_PAYMENT_TYPE);
                    } else {
                        // The progress dialog shown here is hidden by the fee request's response
                        // handler.
                        AppConstants.showDialog(PayBillService.this);
                        airtimeFeeCheck(selectedServiceID, amount, AppConstants.APP_SOURCE,
                                AppConstants.formatPhoneNumber(selectedPhoneNumber, phone_code), payType);
                    }
                } else if (AppConstants.TYPE_UTILITY.equalsIgnoreCase(action)) {

                    // Utility and internet/TV both need an account number and a payment type.
                    if (acc.equalsIgnoreCase(AppConstants.EMPTY_STRING)){
                        AppConstants.getInstance().displayErrorDialog(PayBillService.this,
                                AppConstants.INVALID_ACC_NUMBER);
                    } else if (payType.equalsIgnoreCase(AppConstants.EMPTY_STRING)){
                        AppConstants.getInstance().displayErrorDialog(PayBillService.this,
                                AppConstants.INVALID_PAYMENT_TYPE);
                    } else {
                        AppConstants.showDialog(PayBillService.this);
                        utilityFeeCheck(selectedServiceID, amount, AppConstants.APP_SOURCE,
                                AppConstants.formatPhoneNumber(selectedPhoneNumber, phone_code), payType, acc);
                    }
                } else if (AppConstants.TYPE_INTERNET_TV.equalsIgnoreCase(action)) {

                    if (acc.equalsIgnoreCase(AppConstants.EMPTY_STRING)){
                        AppConstants.getInstance().displayErrorDialog(PayBillService.this,
                                AppConstants.INVALID_ACC_NUMBER);
                    } else if (payType.equalsIgnoreCase(AppConstants.EMPTY_STRING)){
                        AppConstants.getInstance().displayErrorDialog(PayBillService.this,
                                AppConstants.INVALID_PAYMENT_TYPE);
                    } else {
                        AppConstants.showDialog(PayBillService.this);
                        internetTvFeeCheck(selectedServiceID, amount, AppConstants.APP_SOURCE,
                                AppConstants.formatPhoneNumber(selectedPhoneNumber, phone_code), payType, acc);
                    }
                } else if (AppConstants.TYPE_OTHERS.equalsIgnoreCase(action)) {

                // An "others" service needs an account; its payType is not sent to the fee
                // endpoint but is read again when the confirm page starts.
                Log.d("utility", "other bill check");

                if (acc.equalsIgnoreCase(AppConstants.EMPTY_STRING)){
                    AppConstants.getInstance().displayErrorDialog(PayBillService.this,
                            AppConstants.INVALID_ACC_NUMBER);
                } else if (payType.equalsIgnoreCase(AppConstants.EMPTY_STRING)){
                    AppConstants.getInstance().displayErrorDialog(PayBillService.this,
                            AppConstants.INVALID_PAYMENT_TYPE);

                } else {
                    AppConstants.showDialog(PayBillService.this);
                    othersFeeCheck(selectedServiceID, amount, AppConstants.APP_SOURCE,
                            AppConstants.formatPhoneNumber(selectedPhoneNumber, phone_code), acc);
                }
            } else {
                // A category matching none of the constants is handled like "others", with only
                // the account checked and payType not checked.
                Log.d("utility", "else other bill check");
                    if (acc.equalsIgnoreCase(AppConstants.EMPTY_STRING)){
                        AppConstants.getInstance().displayErrorDialog(PayBillService.this,
                                AppConstants.INVALID_ACC_NUMBER);
                    } else {
                        AppConstants.showDialog(PayBillService.this);
                        othersFeeCheck(selectedServiceID, amount, AppConstants.APP_SOURCE,
                                AppConstants.formatPhoneNumber(selectedPhoneNumber, phone_code), acc);
                    }
                }
            } catch (JSONException e) {
                // A JSONException raised while the fee request is built is printed here.
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for an airtime fee quote; a response whose service status is "up" opens
     * ConfirmPaymentPage with the number, amount, service and payment type, and any other status
     * shows a service-down dialog.
     */
    private void airtimeFeeCheck(final int service_id, final double amount, String source,
                                 final String recipient_phone_number, final String trans_type) throws JSONException {
        ProcessingFeeAPI.checkAirtimeFee(service_id, amount, source, recipient_phone_number,
                trans_type, new Response.Listener<NetworkSearchQueryResponse>() {
            @Override
            public void onResponse(NetworkSearchQueryResponse response) {
                Gson gson = new Gson();
                String service;

                // response.data is read as a JSON object; every key except service_status becomes
                // a display row, e.g. "processing_fee" becomes "PROCESSING FEE" with its value as
                // a string.
                Iterator<String> keys = response.data.keySet().iterator();
                // The static list is replaced before filling, so the confirm page shows only this
                // response's rows.
                ConfirmPaymentPage.keyValuePairs = new ArrayList<>();
                while (keys.hasNext()){
                    String key = keys.next();
                    if (key.equalsIgnoreCase("service_status")){
                        serviceStatus =  response.data.has("service_status") ?
                                gson.fromJson(response.data.get("service_status"), String.class) : "";
                    } else {
                        ConfirmPaymentPage.keyValuePairs.add(
                                new KeyValuePair(""+key.replaceAll("_", " ").toUpperCase(),
                                        response.data.has(key) ?
                                                gson.fromJson(response.data.get(key), String.class) : ""));
                    }
                }

                service = selectedServiceName;

                // The progress dialog from checkRequest is hidden before either outcome is shown.
                AppConstants.hideDialog();
                // The status is compared case-insensitively, so "UP" and "up" both continue.
                if (serviceStatus.equalsIgnoreCase("up")) {

                    Intent intent = new Intent(PayBillService.this, ConfirmPaymentPage.class);
                    intent.putExtra("phone_number", recipient_phone_number);
                    intent.putExtra("amt", amount);
                    intent.putExtra("service", service);
                    intent.putExtra("service_type", service_id);
                    intent.putExtra("action", AppConstants.TYPE_AIRTIME);
                    // Reads the payType field when the response arrives, not the trans_type
                    // parameter that was sent.
                    intent.putExtra("type", payType); // payment type
                    intent.putExtra("phone_code", phone_code);
                    startActivity(intent);
                } else {
                    AppConstants.displayErrorDialog(PayBillService.this, "External "+service+" Service Down. Please Try Again Later");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // displayVolleyError reports the failure; if it throws, the progress dialog is
                    // hidden and the exception printed.
                    AppConstants.displayVolleyError(PayBillService.this, error);
                } catch (Exception e){
                    AppConstants.hideDialog();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as airtimeFeeCheck, but the quote also takes the account number, which is passed
     * on as "acc" with action TYPE_UTILITY.
     */
    private void utilityFeeCheck(final int service_id, final double amount, String source, final String recipient_phone_number,
                                 final String trans_type, final String accNumber) throws JSONException {

        ProcessingFeeAPI.checkUtilityFee(service_id, amount, source, recipient_phone_number, trans_type, accNumber,
                new Response.Listener<NetworkSearchQueryResponse>() {
                    @Override
                    public void onResponse(NetworkSearchQueryResponse response) {
                        Gson gson = new Gson();
                        String service;

                        Iterator<String> keys = response.data.keySet().iterator();
                        ConfirmPaymentPage.keyValuePairs = new ArrayList<>();
                        while (keys.hasNext()){
                            String key = keys.next();
                            if (key.equalsIgnoreCase("service_status")){
                                serviceStatus =  response.data.has("service_status") ?
                                        gson.fromJson(response.data.get("service_status"), String.class) : "";
                            } else {
                                ConfirmPaymentPage.keyValuePairs.add(
                                        new KeyValuePair(""+key.replaceAll("_", " ").toUpperCase(),
                                                response.data.has(key) ?
                                                        gson.fromJson(response.data.get(key), String.class) : ""));
                            }
                        }

                        service = selectedServiceName;

                        AppConstants.hideDialog();
                        if (serviceStatus.equalsIgnoreCase("up")) {

                            Intent intent = new Intent(PayBillService.this, ConfirmPaymentPage.class);
                            intent.putExtra("phone_number", recipient_phone_number);
                            intent.putExtra("amt", amount);
                            intent.putExtra("service", service);
                            intent.putExtra("service_type", service_id);
                            intent.putExtra("action", AppConstants.TYPE_UTILITY);
                            // Here the payment type comes from the trans_type parameter that was
                            // sent with the request.
                            intent.putExtra("type", trans_type); // payment type
                            intent.putExtra("acc", accNumber);
                            intent.putExtra("phone_code", phone_code);
                            startActivity(intent);
                        } else {
                            AppConstants.displayErrorDialog(PayBillService.this, "External "+service+" Service Down. Please Try Again Later");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    AppConstants.displayVolleyError(PayBillService.this, error);
                } catch (Exception e){
                    AppConstants.hideDialog();
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Uses the utility fee endpoint, but tags the confirm page with action TYPE_INTERNET_TV so
     * that page can tell the two apart.
     */
    private void internetTvFeeCheck(final int service_id, final double amount, String source, final String recipient_phone_number,
                                    final String trans_type, final String accNumber) throws JSONException {

        ProcessingFeeAPI.checkUtilityFee(service_id, amount, source, recipient_phone_number, trans_type, accNumber,
                new Response.Listener<NetworkSearchQueryResponse>() {
                    @Override
                    public void onResponse(NetworkSearchQueryResponse response) {
                        Gson gson = new Gson();
                        String service;

                        Iterator<String> keys = response.data.keySet().iterator();
                        ConfirmPaymentPage.keyValuePairs = new ArrayList<>();
                        while (keys.hasNext()){
                            String key = keys.next();
                            if (key.equalsIgnoreCase("service_status")){
                                serviceStatus =  response.data.has("service_status") ?
                                        gson.fromJson(response.data.get("service_status"), String.class) : "";
                            } else {
                                ConfirmPaymentPage.keyValuePairs.add(
                                        new KeyValuePair(""+key.replaceAll("_", " ").toUpperCase(),
                                                response.data.has(key) ?
                                                        gson.fromJson(response.data.get(key), String.class) : ""));
                            }
                        }

                        service = selectedServiceName;

                        AppConstants.hideDialog();
                        if (serviceStatus.equalsIgnoreCase("up")) {

                            Intent intent = new Intent(PayBillService.this, ConfirmPaymentPage.class);
                            intent.putExtra("phone_number", recipient_phone_number);
                            intent.putExtra("amt", amount);
                            intent.putExtra("service", service);
                            intent.putExtra("service_type", service_id);
                            intent.putExtra("action", AppConstants.TYPE_INTERNET_TV);
                            intent.putExtra("type", trans_type); // payment type
                            intent.putExtra("acc", accNumber);
                            intent.putExtra("phone_code", phone_code);
                            startActivity(intent);
                        } else {
                            AppConstants.displayErrorDialog(PayBillService.this, "External "+service+" Service Down. Please Try Again Later");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    AppConstants.displayVolleyError(PayBillService.this, error);
                } catch (Exception e){
                    AppConstants.hideDialog();
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Asks the "others" fee endpoint with the paybill number and no payment type; on "up" the
     * confirm page gets the number as "acc" and the current payType, e.g. "corporate_payment".
     */
    private void othersFeeCheck(final int service_id, final double amount, String source, final String recipient_phone_number,
                                final String paybill_number) throws JSONException {
        ProcessingFeeAPI.checkOthersFee(service_id, amount, source, recipient_phone_number, paybill_number,
                new Response.Listener<NetworkSearchQueryResponse>() {
                    @Override
                    public void onResponse(NetworkSearchQueryResponse response) {
                        Gson gson = new Gson();
                        String service;

                        Iterator<String> keys = response.data.keySet().iterator();
                        ConfirmPaymentPage.keyValuePairs = new ArrayList<>();
                        while (keys.hasNext()){
                            String key = keys.next();
                            if (key.equalsIgnoreCase("service_status")){
                                serviceStatus =  response.data.has("service_status") ?
                                        gson.fromJson(response.data.get("service_status"), String.class) :  "";
                            } else {
                                ConfirmPaymentPage.keyValuePairs.add(
                                        new KeyValuePair(""+key.replaceAll("_", " ").toUpperCase(),
                                                response.data.has(key) ?
                                                        gson.fromJson(response.data.get(key), String.class) : ""));
                            }
                        }

                        service = selectedServiceName;

                        AppConstants.hideDialog();
                        if (serviceStatus.equalsIgnoreCase("up")) {

                            Intent intent = new Intent(PayBillService.this, ConfirmPaymentPage.class);
                            intent.putExtra("phone_number", recipient_phone_number);
                            intent.putExtra("amt", amount);
                            intent.putExtra("service", service);
                            intent.putExtra("service_type", service_id);
                            intent.putExtra("action", AppConstants.TYPE_OTHERS);
                            intent.putExtra("acc", paybill_number);
                            intent.putExtra("phone_code", phone_code);
                            intent.putExtra("type", payType); // payment type
                            startActivity(intent);
                        } else {
                            AppConstants.displayErrorDialog(PayBillService.this,
                                    "External "+service+" Service Down. Please Try Again Later");
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    AppConstants.displayVolleyError(PayBillService.this, error);
                } catch (Exception e){
                    AppConstants.hideDialog();
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Ignores the request code and results and checks READ_CONTACTS again; when granted it opens
     * the contact picker, otherwise it shows the explanation only if the system asks for one.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
        if (ActivityCompat
                .checkSelfPermission(PayBillService.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(PayBillService.this,
                    Manifest.permission.READ_CONTACTS)) {
                AppConstants.displayErrorDialog(PayBillService.this,
                        "Allow permission to get contact");
            }
        } else {
            Intent contactPickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(contactPickIntent, PICK_CONTACT);
        }
    }

    /**
     * Maps the clicked radio button's id to a lower-case payType; any other view leaves payType
     * unchanged.
     */
    private void paymentTypeRadioButtonClicked(View view) {
        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.payBillServicePrepaidRadio:
                // Lower-cased to match the default that onCreate sets.
                payType = AppConstants.TYPE_PREPAID.toLowerCase();
                break;
            case R.id.payBillServicePostpaidRadio:
                payType = AppConstants.TYPE_POSTPAID.toLowerCase();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the visibility of the account field and payment-type radios from the category each time
     * the screen returns: airtime hides the account field, utility shows both, and every other
     * category shows the account field without radios.
     */
    @Override
    protected void onResume(){
        super.onResume();

        if (AppConstants.TYPE_AIRTIME.equalsIgnoreCase(action)){
            accountLayout.setVisibility(View.GONE);
            // The radios stay visible for airtime even though onCreate hides postpaid, so prepaid
            // is the only choice there.
            radioGroup.setVisibility(View.VISIBLE);
        } else if (AppConstants.TYPE_UTILITY.equalsIgnoreCase(action)){
            radioGroup.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.VISIBLE);
        } else {
            accountLayout.setVisibility(View.VISIBLE);
            // Without radios, internet/TV and others cannot change payType here; for internet/TV
            // it stays at the prepaid default.
            radioGroup.setVisibility(View.GONE);
        }

    }

    /**
     * Shows a progress dialog and asks the server about the service; if the service supports
     * voucher airtime it adds a Voucher option and fills the denomination spinner, otherwise it
     * leaves the Direct Topup-only spinner.
     */
    private void checkSupportPackage(int serviceId){
        try {

            AppConstants.showDialog(PayBillService.this);
            ServiceAPI.serviceSearch(serviceId, new Response.Listener<ServiceAPI.SingleServiceResponse>() {
                @Override
                public void onResponse(ServiceAPI.SingleServiceResponse response) {
                    AppConstants.hideDialog();
                    // A null response only hides the dialog and changes nothing.
                    if (response != null){
                        // check if service supports voucher
                        supports_voucher = response.data.provider_supports_voucher_airtime;
                        if (supports_voucher){

                            // Replaced together with the adapter because the spinner listener
                            // indexes dropdownItems by position.
                            dropdownItems = new String[]{"Direct Topup", "Voucher"};
                            dataAdapter = new ArrayAdapter<String>(PayBillService.this,
                                    android.R.layout.simple_spinner_item, dropdownItems);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(dataAdapter);

                            // These denomination strings are what the amount spinner lists and
                            // what gets copied into amountET.
                            voucher_denominations = response.data.voucher_airtime_provider_denominations;
                            amountAdapter = new ArrayAdapter<String>(PayBillService.this,
                                    android.R.layout.simple_spinner_item, voucher_denominations);
                            amountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            amtSpinner.setAdapter(amountAdapter);
                        }
                    }

                    Log.d("Response", String.valueOf(response));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only the progress dialog is hidden, so the Direct
                    // Topup-only spinner remains.
                    AppConstants.hideDialog();
                }
            });


        } catch (JSONException e) {
            // If building the request throws, the progress dialog shown above is hidden again.
            AppConstants.hideDialog();
            e.printStackTrace();
        }
    }
}

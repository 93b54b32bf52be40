/*
 * Runs the account sign-up screen. It gathers names, a date of birth, a business name, a phone
 * number with its country dial code, a four-character PIN and terms consent. checkSignUp checks
 * them, UserAPI.create sends them, and on success the returned user id is saved and
 * OtpVerification opens. The country list comes from the local DatabaseHelper; the stored user
 * country, the country picker dialog and the profile callback all write the shared country_code,
 * phone_code and flag image, while checkSignUp takes the dial code back from the label
 * phoneCodeTV. At start the Truecaller SDK is asked for a profile to prefill the form, and if it
 * is not usable or reports failure the phone number hint picker is launched once instead, its
 * result arriving in onActivityResult.
 */
package com.ralrerex.digiduka.ui.onboard;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.adapters.CountrySearchAdapter;
import com.ralrerex.digiduka.common.widgets_views.InterRegularTextView;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.controller.GoogleApiHelpers;
import com.ralrerex.digiduka.model.api.AuthAPI;
import com.ralrerex.digiduka.model.api.UserAPI;
import com.ralrerex.digiduka.utility.local_static.Country;
import com.ralrerex.digiduka.utility.local_static.DatabaseHelper;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;
import com.truecaller.android.sdk.TruecallerSDK;
import com.truecaller.android.sdk.TruecallerSdkScope;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Signup extends AppCompatActivity {
    /**
     * Values read by checkSignUp and sent to userCreateAccount. phone_code and country_code keep
     * these defaults when no country row matches the stored user country and nothing else sets
     * them. dob stays null until a date that passes the age check is picked, and checkSignUp
     * rejects a null dob.
     */
    private String f_name,l_name,busi_name,phone_number,pin,phone_code = "254", country_code = "KE",dob;
    /**
     * Country rows loaded once in onCreate; the start-up lookup, the picker dialog and the profile
     * callback all search this list for codes and dial codes.
     */
    ArrayList<Country> countries;
    private InterRegularTextView loginBtn,termsAndConTV;
    private Button signUpBtn;
    private EditText firstNameET,lastNameET,businessNameET,phoneNumberET,pinEt,referralET;
    private TextView phoneCodeTV,dobTextView;
    ImageView countryImage,helpBtn;
    LinearLayout selectCountry;
    CheckBox termCheckBox;
    /**
     * Signature data copied from a shared profile, the same kind of values loginTrueCaller sends.
     */
    String truePhone="";
    String trueSignature = "";
    String trueSignAlgorithm = "";
    String truePayload = "";
    boolean isTruecallerSignup = false;
    /**
     * Set once the hint picker has been launched, so the start-up path and the profile failure
     * callback together start it no more than once per activity instance.
     */
    boolean isTrueCallerCallback = false;
    /**
     * Request code that onActivityResult matches to recognise the hint picker's result.
     */
    private static final int RESOLVE_HINT = 123;
    /**
     * birthYear holds the year the date picker opens on; yearStr is the current year as text,
     * parsed by both age checks.
     */
    int birthYear = 0;
    String yearStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_create_account);
        loginBtn = findViewById(R.id.createAccLoginBtn);
        signUpBtn = findViewById(R.id.createAccSignupBtn);
        termsAndConTV = findViewById(R.id.creatAccTermAndCondition);
        phoneNumberET = findViewById(R.id.createAccPhoneNumberEditText);
        phoneCodeTV = findViewById(R.id.createAccCountryCode);
        selectCountry = findViewById(R.id.createAccCountryLayout);
        countryImage = findViewById(R.id.createAccCountryImage);
        helpBtn = findViewById(R.id.signUpHelpBtn);
        firstNameET = findViewById(R.id.createAccFirstName);
        lastNameET = findViewById(R.id.createAccLastName);
        dobTextView = findViewById(R.id.createAccDoB);
        businessNameET = findViewById(R.id.createAccBusinessName);
        pinEt = findViewById(R.id.createAccPin);
        referralET = findViewById(R.id.createAccReferralCodee);
        termCheckBox = findViewById(R.id.createAccAgreeCheckBox);
        // The current year is taken once here, so the age checks use the year at the moment the
        // screen opened.
        final Date today = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        yearStr = simpleDateFormat.format(today);
        // Lets links inside the terms text respond to taps.
        termsAndConTV.setMovementMethod(LinkMovementMethod.getInstance());
        helpBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opens a WhatsApp chat with a prefilled support message; setPackage limits the
                // intent to the WhatsApp app, so startActivity throws when it is missing and the
                // catch shows an error dialog instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=254700000000&text=Hello,%20I%20need%20support%20with%20Digiduka"));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setPackage("com.whatsapp");
                    startActivity(intent);
                }catch (Exception e){
                    Log.e("Whatsapp error",e.getMessage());
                    AppConstants.displayErrorDialog(Signup.this,"Whatsapp not supported");
                }
            }
        });
        countries = new ArrayList<>();
        // The database is opened before mNeedUpdate is checked, and any update runs before
        // getCountry reads the rows.
        DatabaseHelper myDbHelper = new DatabaseHelper(this);
        myDbHelper.getReadableDatabase();
        if (myDbHelper.mNeedUpdate) {
            myDbHelper.updateDataBase();
            Log.d("DB UP","Database updated");
        }
        countries = myDbHelper.getCountry();
        String userCountry = AppConstants.getUserCountry(this);
        if (userCountry != null) {
            userCountry.toUpperCase();
        }
        // Matches the stored user country case-insensitively; a null country never matches,
        // leaving the defaults. The loop does not stop at a match, so with several matching rows
        // the last one sets the flag, codes and label.
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getCode().equalsIgnoreCase(userCountry)) {
                countryImage.setImageBitmap(countries.get(i).getImage());
                country_code = countries.get(i).getCode();
                phone_code = countries.get(i).getPin();
                phoneCodeTV.setText(countries.get(i).getPin());
            }
        }
        // The scope carries sdkCallback, which receives the profile or the failure for the request
        // started below.
        TruecallerSdkScope trueScope = new TruecallerSdkScope.Builder(this, sdkCallback)
                .consentMode(4)
                .consentTitleOption(3)
                .footerType(1)
                .sdkOptions(16)
                .build();
        TruecallerSDK.init(trueScope);
        // When the SDK is usable the profile request starts and its outcome arrives in
        // sdkCallback; otherwise the phone hint picker is the only prefill.
        if(TruecallerSDK.getInstance().isUsable()){
            Log.d("TRUE","Yes there is true caller");
            TruecallerSDK.getInstance().getUserProfile(this);
        }else {
            if(!isTrueCallerCallback){
                requestHint();
                isTrueCallerCallback = true;
            }
        }
        selectCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the searchable country dialog over the full list loaded above.
                getCountries(Signup.this,countries);
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to login without finishing this screen.
                startActivity(new Intent(Signup.this,LoginPhoneNumber.class));
            }
        });
        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog opened here is hidden by each outcome of the request in
                // userCreateAccount. The number goes through AppConstants.formatPhoneNumber with
                // the current dial code; the service country is the fixed "KE" while the chosen
                // country goes as signup_country.
                if (checkSignUp()) {
                    try {
                        AppConstants.showDialog(Signup.this);
                        userCreateAccount(AppConstants.formatPhoneNumber(phone_number,phone_code), "2", AppConstants.APP_SOURCE,pin, f_name, l_name,busi_name,"KE",dob,country_code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dobTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                // Each tap builds a fresh dialog holding a DatePicker; StartDateChangedListener
                // updates the form while the user scrolls, and the OK button confirms.
                final Dialog dialog = new Dialog(Signup.this);
                dialog.setTitle("Select date of birth");
                dialog.setContentView(R.layout.date_picker_dialog);
                dialog.setCancelable(true);
                final DatePicker datePicker = dialog.findViewById(R.id.datePicker);
                // With no date yet the picker opens on its own current date; getMonth() + 1 - 1
                // leaves the zero-based month unchanged.
                if (dobTextView.getText().toString().equals(AppConstants.EMPTY_STRING)) {
                    birthYear = datePicker.getYear();
                    datePicker.init(birthYear, datePicker.getMonth() + 1 -1, datePicker.getDayOfMonth(), new Signup.StartDateChangedListener());
                } else {
                    // The shown date is day-month-year
                    String[] splitDob = dobTextView.getText().toString().split("-");
                    // Splitting "5-1-Y" gives day 5, month 1 and year Y; the month is turned back
                    // to zero-based for init.
                    birthYear = Integer.parseInt(splitDob[2]);
                    int dobMonth = Integer.parseInt(splitDob[1]);
                    int dobDay = Integer.parseInt(splitDob[0]);
                    datePicker.init(birthYear, dobMonth -1, dobDay, new Signup.StartDateChangedListener());
                }

                Button dateOk = dialog.findViewById(R.id.dateOk);
                dateOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Age counts whole calendar years only: with current year Y, birth
                            // year Y-18 gives 18 and is accepted even before the birthday, while
                            // Y-17 gives 17, shows the toast and leaves the dialog open.
                            int currentYear = Integer.parseInt(yearStr);
                            int pickYear = datePicker.getYear();
                            int age = currentYear - pickYear;
                            if (age > 17) {
                                // DatePicker months are zero-based, hence the + 1: picker month 0,
                                // day 5, year Y shows "5-1-Y" and stores dob as "Y-1-5", with no
                                // zero padding in either.
                                String shownDate = datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear();
                                dob = datePicker.getYear()  + "-" + (datePicker.getMonth() + 1)  + "-" + datePicker.getDayOfMonth();
                                dobTextView.setText(shownDate);
                                dialog.cancel();
                            } else {
                                AppConstants.getToastCenter(Signup.this, AppConstants.INVALID_DATE_OF_BIRTH+" Minimum age required is 18.");
                            }
                        } catch (Exception e) {
                            // A parse failure, such as a non-numeric yearStr, is logged and the
                            // dialog closed without setting dob.
                            Log.e("DATEPICKER", e.getMessage());
                            dialog.cancel();
                        }
                    }
                });
                dialog.show();
            }
        });
    }
    /**
     * Reads every field into the shared strings and checks them in a fixed order, showing a dialog
     * for the first problem only and returning false; true lets the sign-up button call
     * userCreateAccount. The dial code is taken from the label, so whatever was last written to
     * phoneCodeTV is what gets sent.
     */
    private boolean checkSignUp() {
        f_name = firstNameET.getText().toString().trim();
        l_name = lastNameET.getText().toString().trim();
        busi_name = businessNameET.getText().toString().trim();
        phone_number = phoneNumberET.getText().toString().trim();
        phone_code = phoneCodeTV.getText().toString().trim();
        pin = pinEt.getText().toString().trim();
        // The referral code is saved to preferences before any check, so it is stored even when
        // validation fails; an empty field saves an empty string.
        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_SIGN_UP_REFERRAL_CODE,""+referralET.getText().toString());
        if (f_name.equals(AppConstants.EMPTY_STRING)) {
            AppConstants.getInstance().displayErrorDialog(this, AppConstants.INVALID_FIRST_NAME);
            return false;
        } else if (l_name.equals(AppConstants.EMPTY_STRING)) {
            AppConstants.getInstance().displayErrorDialog(this, AppConstants.INVALID_LAST_NAME);
            return false;
        }else if (dob == null || dob.equals(AppConstants.EMPTY_STRING)) {
            AppConstants.getInstance().displayErrorDialog(this, AppConstants.INVALID_DATE_OF_BIRTH);
            return false;
        }else if (busi_name.equals(AppConstants.EMPTY_STRING)) {
            AppConstants.getInstance().displayErrorDialog(this, AppConstants.INVALID_BUSINESS_NAME);
            return false;
        } else if (phone_number.equals(AppConstants.EMPTY_STRING)) {
            AppConstants.getInstance().displayErrorDialog(this, AppConstants.INVALID_PHONE_NUMBER);
            return false;
        } else if (phone_code.equals(AppConstants.EMPTY_STRING) || country_code.equals(AppConstants.EMPTY_STRING)) {
            AppConstants.getInstance().displayErrorDialog(this, AppConstants.INVALID_SELECTED_COUNTRY);
            return false;
        } else if (pin.equals(AppConstants.EMPTY_STRING)) {
            AppConstants.getInstance().displayErrorDialog(this, AppConstants.INVALID_PIN);
            return false;
        } else if (pin.length() != 4) {
            AppConstants.getInstance().displayErrorDialog(this, AppConstants.INVALID_PIN+" Pin must be four(4) digit");
            return false;
        } else if (!termCheckBox.isChecked()) {
            AppConstants.getInstance().displayErrorDialog(this, AppConstants.INVALID_TERMS_CONDITION);
            return false;
        }
        return true;
    }
    /**
     * Shows the country list in a dialog whose search box filters the adapter as the user types;
     * choosing a row sets the flag image, country_code, phone_code and label, then closes the
     * dialog. ctx is used only to build the adapter.
     */
    private void getCountries(Context ctx, ArrayList<Country> countries) {
        final Dialog dialog;
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.select_country_activity);
        dialog.setCancelable(true);
        final SearchView searchView = dialog.findViewById(R.id.countrySearch);
        ListView listView = dialog.findViewById(R.id.countryListView);
        final CountrySearchAdapter countryAdapter = new CountrySearchAdapter(ctx, countries);
        listView.setAdapter(countryAdapter);
        searchView.setSubmitButtonEnabled(false);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("Search");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing more, since filtering already happens on each change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false lets the SearchView apply its default handling as well.
                countryAdapter.getFilter().filter(newText);
                return false;
            }
        });
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The item is read from the adapter view, so the position refers to the filtered
                // list, not to the full countries list.
                Country country = (Country) adapterView.getItemAtPosition(position);
                countryImage.setImageBitmap(country.getImage());
                country_code = country.getCode();
                phone_code = country.getPin();
                phoneCodeTV.setText(country.getPin());
                dialog.cancel();
            }
        });
        dialog.show();
    }
    /**
     * Receives the outcome of the profile request made in onCreate: success prefills the form,
     * failure falls back to the hint picker.
     */
    private final ITrueCallback sdkCallback = new ITrueCallback() {
        @Override
        public void onSuccessProfileShared(@NonNull final TrueProfile trueProfile) {
            // Any exception while filling the form is logged and the rest of the prefill is
            // skipped.
            try {
                for(int j = 0;j<countries.size();j++){
                    if(countries.get(j).getCode().equalsIgnoreCase("")){
                        countryImage.setImageBitmap(countries.get(j).getImage());
                        country_code = countries.get(j).getCode();
                        phone_code = countries.get(j).getPin();
                        phoneCodeTV.setText(countries.get(j).getCode());
                    }
                }
            // Profile names and company overwrite whatever the user had typed.
            firstNameET.setText(trueProfile.firstName);
            lastNameET.setText(trueProfile.lastName);
            businessNameET.setText(trueProfile.companyName);

            // Without a phone number only the names and company are prefilled and the signature
            // fields stay empty.
            String phoneNumber = trueProfile.phoneNumber;
            if(phoneNumber != null){
                truePhone = phoneNumber;
                trueSignature = trueProfile.signature;
                trueSignAlgorithm = trueProfile.signatureAlgorithm;
                truePayload = trueProfile.payload;
                isTruecallerSignup = true;
                // The number's international prefix is compared with each country's dial code. The
                // first row whose "00" or "+" prefix fits sets the flag and phone_code and has
                // that prefix stripped from the number, and setting i to the list size ends the
                // loop. For example "00" + D + R with dial code D leaves R. country_code is not
                // changed by these branches.
                if(phoneNumber.startsWith("00")){
                for(int i = 0;i<countries.size();i++){
                    String dialCode = countries.get(i).getPin();
                    String prefix = "00"+dialCode;
                    if(phoneNumber.startsWith(prefix)){
                        countryImage.setImageBitmap(countries.get(i).getImage());
                        phone_code = countries.get(i).getPin();
                        phoneNumber = phoneNumber.replaceFirst(prefix,"");
                        i = countries.size();
                    }
                }
                } else if(phoneNumber.startsWith("+")){
                    for(int i = 0;i<countries.size();i++){
                        String dialCode = countries.get(i).getPin();
                        String prefix = "+"+dialCode;
                        if(phoneNumber.startsWith(prefix)){
                            countryImage.setImageBitmap(countries.get(i).getImage());
                            phone_code = countries.get(i).getPin();
                            // The plus sign is escaped because replaceFirst treats its first
                            // argument as a regular expression.
                            phoneNumber = phoneNumber.replaceFirst("\\+"+dialCode,"");
                            i = countries.size();
                        }
                    }
                }else {
                    // A number with no international prefix is kept whole, and the stored user
                    // country chooses the dial code and flag.
                    String userCountry = AppConstants.getUserCountry(Signup.this).toUpperCase();
                    if(userCountry != null){
                        userCountry.toUpperCase();
                    }
                    for(int i = 0;i<countries.size();i++){
                        if(countries.get(i).getCode().equalsIgnoreCase(userCountry)){
                            countryImage.setImageBitmap(countries.get(i).getImage());
                            phone_code = countries.get(i).getPin();
                            i = countries.size();
                        }
                    }

                }
                // The number is shown without its dial code, which goes to the code label that
                // checkSignUp reads, as for a number from the hint picker.
                phoneCodeTV.setText(phone_code);
                phoneNumberET.setText(phoneNumber);
            }
            }catch (Exception e){
                Log.d("TRUE ERROR",e.getMessage());
            }
        }
        @Override
        public void onFailureProfileShared(@NonNull final TrueError trueError) {
            // Falls back to the phone hint picker unless it has already been launched.
            if(!isTrueCallerCallback){
                requestHint();
                isTrueCallerCallback = true;
            }
            Log.d("TRUE CALLER",trueError.toString());
        }
        @Override
        public void onVerificationRequired() {
        }
    };
    /**
     * Builds a Google API client tied to this activity's lifecycle by enableAutoManage, asks for a
     * phone-number-only hint picker with a cancel button, and starts it for a result under
     * RESOLVE_HINT; a connection failure is only logged.
     */
    private void requestHint() {
        GoogleApiClient apiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addApi(Auth.CREDENTIALS_API)
                .enableAutoManage(this, GoogleApiHelpers.getSafeAutoManageId(), new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Log.e("confailed","Client connection failed: " + connectionResult.getErrorMessage());
                    }
                })
                .build();
        HintRequest hintRequest = new HintRequest.Builder()
                .setEmailAddressIdentifierSupported(false)
                .setPhoneNumberIdentifierSupported(true)
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .build())
                .build();
        CredentialsOptions options = new CredentialsOptions.Builder()
                .forceEnableSaveDialog()
                .build();
        // The picker's choice comes back in onActivityResult; if sending the intent fails, the
        // failure is logged and the number field stays as it was.
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(apiClient, hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(), RESOLVE_HINT, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            Log.e("phone error",e.getMessage());
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A chosen hint gives the number as the credential id. replaceAll removes every "+"
            // plus the current phone_code, so with phone_code D, "+" + D + R becomes R, while a
            // number from another country keeps its prefix.
            if(requestCode==RESOLVE_HINT) {
                if(resultCode==RESULT_OK) {
                    Log.d("phone result",data.toString());
                    if (data != null){
                        Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                        if (credential != null){
                            String phone = credential.getId();
                            String dialCodePattern = "\\+"+phone_code;
                            phone = phone.replaceAll(dialCodePattern,"");
                            phoneNumberET.setText(phone);
                        }
                    }
                }
            }
        // Every result, including the hint picker's, is also handed to the Truecaller SDK with
        // this activity; any exception in this method is logged.
        TruecallerSDK.getInstance().onActivityResultObtained(this, resultCode, data);
        }catch (Exception e){
            Log.e("LOGIN",e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this activity together with the activities below it in the task that share
        // its affinity, instead of returning to an earlier screen.
        finishAffinity();
    }

    /**
     * Sends the profile signature, algorithm and payload to AuthAPI.trueCallerLogin; on success
     * the user data is stored, and the saved auth token is cleared before the new one is written.
     */
    private  void loginTrueCaller(String signature,String algorithm,String payload){
        try {
            AuthAPI.trueCallerLogin(signature, algorithm, payload,
                    new Response.Listener<UserAPI.UserResponse>() {
                        @Override
                        public void onResponse(UserAPI.UserResponse response) {
                            try {
                                UserAPI.set(response.data);
                                ApplicationController.getInstance().clearSelectedPrefs(AppConstants.PREFERENCE_AUTH_TOKEN);
                                ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN, response.data.getToken());
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppConstants.hideDialog();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
        } catch (JSONException e) {

        }
    }
    /**
     * Sends the sign-up fields through UserAPI.create, and both listeners hide the progress dialog
     * shown by the sign-up button. On success the user_id entry of the response data is parsed
     * into a string with Gson and replaces the stored user id. OtpVerification then opens with
     * this screen still on the stack.
     */
    private void userCreateAccount(String phone_number, String role, String signup_source, String pin, String first_name, String last_name,String business_name,String service_country,String date_of_birth,String signup_country) throws JSONException {

        try {
            UserAPI.create(phone_number, role, signup_source, pin, first_name, last_name,business_name,service_country,date_of_birth,signup_country,
                    new Response.Listener<AuthAPI.LoginResponse>() {
                @Override
                public void onResponse(AuthAPI.LoginResponse response) {
                    try {
                        String userId = new Gson().fromJson(response.data.get("user_id"), String.class);
                        ApplicationController.getInstance().clearSelectedPrefs(AppConstants.PREFERENCE_USER_ID);
                        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_USER_ID,userId);
                        AppConstants.hideDialog();
                        Intent go_to = new Intent(Signup.this, OtpVerification.class);
                        startActivity(go_to);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppConstants.hideDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppConstants.hideDialog();
                    try {
                        // With no connection the internet message is shown. Otherwise a response
                        // body is expected as JSON holding an error object with a message, and
                        // that message is shown. An error without a network response shows nothing
                        // more, and a body that fails to parse is only printed.
                        if (error instanceof NoConnectionError) {
                            AppConstants.getInstance().displayErrorDialog(Signup.this, ""+AppConstants.INTERNET_ERROR_MSG);
                        }  else {
                            if (error.networkResponse != null) {
                                String responseBody = new String(error.networkResponse.data);
                                JSONObject errorJson = new JSONObject(responseBody).getJSONObject("error");
                                AppConstants.hideDialog();
                                AppConstants.getInstance().displayErrorDialog(Signup.this, ""+errorJson.getString("message"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            // If building the request throws, the progress dialog is still hidden.
            AppConstants.hideDialog();
        }
    }
    /**
     * The listener attached by init on each date dialog. It writes the text and dob on every
     * scroll that passes the same whole-year age check as the OK button, so dob may already be set
     * when the dialog is dismissed without OK. A change that fails the check leaves the previous
     * values.
     */
    class StartDateChangedListener implements DatePicker.OnDateChangedListener {
        @Override
        public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            try {
                int currentYear = Integer.parseInt(yearStr);
                int age = currentYear - year;
                if (age > 17) {
                    String shownDate = dayOfMonth + "-" + (monthOfYear +1)  + "-" + year;
                    dobTextView.setText(shownDate);
                    dob = year  + "-" + (monthOfYear +1)  + "-" + dayOfMonth;
                }
            } catch (Exception e) {
                Log.e("DATEPICKER", e.getMessage());
                return;
            }
        }
    }

}

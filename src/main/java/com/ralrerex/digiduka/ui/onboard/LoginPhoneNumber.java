/*
 * Runs the phone-number sign-in screen. On creation it loads the country list from the local
 * database, preselects the device's country, and starts the Truecaller SDK; if that SDK can't be
 * used, it opens the Google phone-number hint picker to prefill the field instead. A manual login
 * validates the typed number, posts it to the auth API, stores the returned user id and opens the
 * OTP screen. A Truecaller login posts the signed profile, stores the user and token, then sends
 * wallet and monthly-stat requests whose callbacks share a countdown and a failure flag to decide
 * when to open the main screen. The fields phone_code and country_code are written by the
 * preselect loop, the country picker and the Truecaller callback, and are read when the login
 * request is built.
 */
package com.ralrerex.digiduka.ui.onboard;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.adapters.CountrySearchAdapter;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.controller.GoogleApiHelpers;
import com.ralrerex.digiduka.model.api.AuthAPI;
import com.ralrerex.digiduka.model.api.TransactionAPI;
import com.ralrerex.digiduka.model.api.UserAPI;
import com.ralrerex.digiduka.model.api.WalletAPI;
import com.ralrerex.digiduka.model.object_class.Wallet;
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
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;
import com.truecaller.android.sdk.TruecallerSDK;
import com.truecaller.android.sdk.TruecallerSdkScope;

import java.util.ArrayList;

import org.json.JSONException;

public class LoginPhoneNumber extends AppCompatActivity {
        ImageView countryImage, helpBtn;
        LinearLayout selectCountry;
        Button loginBtn;
        ArrayList<Country> countries;
        TextView countryCodeTV, loginPass, signUpBtn;
        EditText phoneNumberET;
        /**
         * Request code that onActivityResult compares against to recognise the hint picker's
         * result; results with any other code only reach the Truecaller SDK.
         */
        private static final int RESOLVE_HINT = 123;
        /**
         * Guards the hint picker so it is launched at most once per activity instance, whether
         * from onCreate or from the Truecaller failure callback.
         */
        boolean isTrueCallerCallback = false;
        /**
         * Countdown shared by every callback in callOtherMethods: each error, each stat success
         * and each wallet in a successful wallet response subtracts one. For example, a response
         * with two wallets followed by a stat success goes 3, 2, 1, 0, and the stat callback then
         * opens the dashboard.
         */
        private int numberOfRequestsToMake = 3;
        /**
         * Set by any error callback in callOtherMethods and never reset here, so once a request
         * fails, reaching zero only logs instead of navigating.
         */
        private boolean hasRequestFailed = false;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.fragment_login_phonenumber);
            // The view ids must exist in fragment_login_phonenumber, or the later listener and
            // setText calls fail on null views.
            selectCountry = findViewById(R.id.loginPhoneNumberCountryLayout);
            countryImage = findViewById(R.id.loginPhoneNumberCountryImage);
            loginBtn = findViewById(R.id.loginPhoneLoginBtn);
            loginPass = findViewById(R.id.loginPhoneLoginPasswordBtn);
            signUpBtn = findViewById(R.id.loginPhoneSignUpBtn);
            phoneNumberET = findViewById(R.id.loginPhoneNumberEditText);
            countryCodeTV = findViewById(R.id.loginPhoneCountryCodeTextView);
            helpBtn = findViewById(R.id.signInHelpBtn);


            //Retrieve country list from database
            countries = new ArrayList<>();
        // The database is opened and, when the helper's static mNeedUpdate flag is set, updated
        // before getCountry reads the rows, so the list comes from the updated copy.
        DatabaseHelper db_helper = new DatabaseHelper(this);

            db_helper.getReadableDatabase();
            if (DatabaseHelper.mNeedUpdate) {
                db_helper.updateDataBase();
                Log.d("DB UP", "Database updated");
            }
            countries = db_helper.getCountry();

        // A null country stays null, and equalsIgnoreCase(null) returns false, so the loop below
        // then preselects nothing and the code label keeps its layout text.
        String userCountry = AppConstants.getUserCountry(this);
        if (userCountry!=null)
            userCountry = userCountry.toUpperCase();

            // There is no break, so if several rows share the code, the last match sets the flag,
            // country_code, phone_code and the label.
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).getCode().equalsIgnoreCase(userCountry)) {
                    countryImage.setImageBitmap(countries.get(i).getImage());
                    country_code = countries.get(i).getCode();
                    phone_code = countries.get(i).getPin();
                    countryCodeTV.setText(countries.get(i).getPin());
                }
            }

            //check if TrueCaller is installed and work on it
        TruecallerSdkScope trueScope = new TruecallerSdkScope.Builder(this, sdkCallback)
                .consentMode(4)
                .consentTitleOption(3)
                .footerType(1)
                .sdkOptions(16)
                .build();
        // init must run before getInstance so the scope and sdkCallback are registered. When
        // usable, getUserProfile starts the Truecaller flow, whose result reaches sdkCallback
        // through onActivityResultObtained in onActivityResult.
        TruecallerSDK.init(trueScope);
            if (TruecallerSDK.getInstance().isUsable()) {
                Log.d("TRUE", "Yes there is true caller");
                TruecallerSDK.getInstance().getUserProfile(LoginPhoneNumber.this);
            } else if (!isTrueCallerCallback) {
                requestHint();
                isTrueCallerCallback = true;
            }

            // Opens the searchable country dialog over the list loaded above; a selection there
            // overwrites the preselected country.
            selectCountry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getCountries(LoginPhoneNumber.this, countries);
                }
            });

            helpBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // setPackage limits the intent to the messaging app, so if that app is
                        // missing startActivity throws ActivityNotFoundException, which the catch
                        // turns into an error dialog.
                        String url = "https://api.whatsapp.com/send?phone=254700000000&text=Hello,%20I%20need%20support%20with%20Digiduka";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        i.addCategory(Intent.CATEGORY_BROWSABLE);
                        i.setPackage("com.whatsapp");
                        startActivity(i);
                    } catch (Exception e) {
                        Log.e("Whatsapp error", e.getMessage());
                        AppConstants.displayErrorDialog(LoginPhoneNumber.this, "Whatsapp not supported");
                    }
                }
            });

            // The boolean returned by checkRequest is ignored here; the outcome is shown through
            // dialogs instead.
            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkRequest();
                }
            });

            signUpBtn.setOnClickListener(view -> {
                startActivity(new Intent(LoginPhoneNumber.this, Signup.class));
            });
        }

        /**
         * Reads the number and code from the views, not the fields, then checks in order: empty
         * code, empty number, fewer than 8 characters. Each failure shows a dialog and returns
         * false. For example, "1234567" (7 characters) is rejected and "12345678" passes. On
         * success it shows the progress dialog and sends the formatted number with country_code;
         * true means the request was issued, not that login succeeded.
         */
        public boolean checkRequest() {
            phone_number = phoneNumberET.getText().toString().trim();
            phone_code = countryCodeTV.getText().toString().trim();
            if (phone_code.equals(AppConstants.EMPTY_STRING)) {
                AppConstants.getInstance();
                AppConstants.displayErrorDialog(this, AppConstants.INVALID_SELECTED_COUNTRY);
                return false;
            }
            if (phone_number.equals(AppConstants.EMPTY_STRING)) {
                AppConstants.getInstance();
                AppConstants.displayErrorDialog(this, AppConstants.INVALID_PHONE_NUMBER);
                return false;
            }
            if (phone_number.length() < 8) {
                AppConstants.getInstance();
                AppConstants.displayErrorDialog(this, AppConstants.INVALID_PHONE_NUMBER);
                return false;
            }
            try {
                AppConstants.showDialog(this);
                userPhoneNumberLogin(AppConstants.formatPhoneNumber(phone_number, phone_code), country_code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }

        /**
         * Shared screen state: checkRequest overwrites phone_number and phone_code from the views,
         * while the preselect loop, the picker and the Truecaller callback set phone_code and
         * country_code.
         */
        String phone_number = "", phone_code = "", country_code = "", formattedPhoneNumber = "";

        /**
         * Parses with libphonenumber, using defaultCountry as the region for numbers written
         * without a leading +, and returns the national format. For example, "+1 650-253-0000"
         * with "US" gives "(650) 253-0000". Input that fails to parse is returned unchanged.
         */
        public String cleanPhoneNumber(String phoneNumber, String defaultCountry) {
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                PhoneNumber pNumber = phoneUtil.parse(phoneNumber, defaultCountry);
                return phoneUtil.format(pNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            } catch (NumberParseException e) {
                //the phone number was invalid (e.g. too short)
            }
            return phoneNumber;
        }

        /**
         * Starts MainActivity without finishing this activity, then hides the shared progress
         * dialog.
         */
        private void moveToDashboard() {
            startActivity(new Intent(LoginPhoneNumber.this, MainActivity.class));
            AppConstants.hideDialog();
        }

        /**
         * Sends the wallet and transaction-stat requests at the same time. Because either may
         * answer first, both decrement numberOfRequestsToMake, and whichever callback brings it to
         * zero decides between the dashboard and the error dialog.
         */
        private void callOtherMethods() throws JSONException {
            WalletAPI.wallet(new Response.Listener<WalletAPI.WalletResponse>() {
                @Override
                public void onResponse(WalletAPI.WalletResponse response) {
                    // Every wallet is stored through WalletAPI.set and counted separately, so the
                    // countdown depends on how many wallets are returned; an empty list stores and
                    // counts nothing.
                    for (Wallet wallet : response.data) {
                        WalletAPI.set(wallet);
                        numberOfRequestsToMake--;
                        if (numberOfRequestsToMake <= 0) {
                            if (!hasRequestFailed) moveToDashboard();
                            else {
                                Log.d("OTP_ERROR", "At least one request failed before wallet");
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        Log.d("OTP_ERROR", String.valueOf(error.getMessage()));
                        numberOfRequestsToMake--;
                        hasRequestFailed = true;
                        // Only the callback that brings the count to exactly zero hides the
                        // progress dialog and shows the errors; earlier failures just set the
                        // flag.
                        if (numberOfRequestsToMake == 0) {
                            AppConstants.hideDialog();
                            AppConstants.displayErrorDialog(LoginPhoneNumber.this, AppConstants.DEFAULT_ERROR_MSG);
                            Log.d("OTP_ERROR", "The last request failed on wallet");
                            AppConstants.displayVolleyError(LoginPhoneNumber.this, error);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Requests statistics from the first day of the current month to today, both converted
            // with changeToAPIDate before sending.
            TransactionAPI.transactionStat(AppConstants.changeToAPIDate(AppConstants.getFirstDayOfMonth()), AppConstants.changeToAPIDate(AppConstants.getCurrentDate()), new Response.Listener<TransactionAPI.TransactionStatResponse>() {
                @Override
                public void onResponse(TransactionAPI.TransactionStatResponse response) {
                    TransactionAPI.setTransactionStat(response.data);
                    numberOfRequestsToMake--;
                    // Unlike the wallet callback, this compares with == 0, so only an exact zero
                    // here opens the dashboard.
                    if (numberOfRequestsToMake == 0) {
                        if (!hasRequestFailed) moveToDashboard();
                        else {
                            Log.d("OTP_ERROR", "At least one request failed before transactionStat");
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        Log.d("OTP_ERROR", String.valueOf(error.getMessage()));
                        numberOfRequestsToMake--;
                        hasRequestFailed = true;
                        if (numberOfRequestsToMake == 0) {
                            AppConstants.hideDialog();
                            AppConstants.displayErrorDialog(LoginPhoneNumber.this, AppConstants.DEFAULT_ERROR_MSG);
                            Log.d("OTP_ERROR", "The last request failed on transactionStat");
                            AppConstants.displayVolleyError(LoginPhoneNumber.this, error);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Posts the signature, algorithm and payload from the Truecaller profile. On success it
         * stores the user, queues the follow-up requests, then replaces the saved auth token with
         * the one in the response, in that order.
         */
        private void loginTrueCaller(String signature, String signature_algorithm, String payload) {
            try {
                AuthAPI.trueCallerLogin(signature, signature_algorithm, payload, new Response.Listener<UserAPI.UserResponse>() {
                    @Override
                    public void onResponse(UserAPI.UserResponse response) {
                        try {
                            UserAPI.set(response.data);
                            LoginPhoneNumber.this.callOtherMethods();
                            ApplicationController.getInstance().clearSelectedPrefs(AppConstants.PREFERENCE_AUTH_TOKEN);
                            ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN, response.data.getToken());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The progress dialog is hidden once the response is handled, whether or
                        // not storing the user or token threw.
                        AppConstants.hideDialog();
                    }
                }, new Response.ErrorListener() {
                    // If displaying the Volley error itself throws, the catch still hides the
                    // progress dialog.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            AppConstants.displayVolleyError(LoginPhoneNumber.this, error);
                        } catch (Exception e) {
                            AppConstants.hideDialog();
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                AppConstants.hideDialog();
            }
        }

        /**
         * On success it reads user_id from the response, replaces the stored user id and opens
         * OtpVerification. A parse or storage failure shows the default error instead. Every path
         * ends with hideDialog.
         */
        private void userPhoneNumberLogin(String phone_number, String service_country) throws JSONException {
            try {
                AuthAPI.loginPhoneNumber(phone_number, service_country, new Response.Listener<AuthAPI.LoginResponse>() {
                    @Override
                    public void onResponse(AuthAPI.LoginResponse response) {
                        try {
                            // Gson turns the JSON element into its string form; if the user_id key
                            // is absent, get returns null and fromJson returns null, which is then
                            // stored.
                            String userId = new Gson().fromJson(response.data.get("user_id"), String.class);


                            // The old id is cleared before the new one is written, so the
                            // preference holds only the id from this response.
                            ApplicationController.getInstance().clearSelectedPrefs(AppConstants.PREFERENCE_USER_ID);
                            ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_USER_ID, userId);
                            AppConstants.hideDialog();
                            Intent i = new Intent(LoginPhoneNumber.this, OtpVerification.class);
                            startActivity(i);

                        } catch (Exception e) {
                            AppConstants.hideDialog();
                            AppConstants.displayErrorDialog(LoginPhoneNumber.this, AppConstants.DEFAULT_ERROR_MSG);
                            e.printStackTrace();
                        }
                        AppConstants.hideDialog();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            AppConstants.displayVolleyError(LoginPhoneNumber.this, error);
                        } catch (Exception e) {
                            AppConstants.hideDialog();
                            e.printStackTrace();
                        }
                        AppConstants.hideDialog();
                    }
                });
            } catch (JSONException e) {
            }
        }

        /**
         * Builds a dialog with a search box over a list backed by CountrySearchAdapter. Typing
         * passes the query to the adapter's Filter, and submit returns true, so pressing enter
         * does nothing more.
         */
        private void getCountries(Context context, ArrayList<Country> countries) {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.select_country_activity);
            dialog.setCancelable(true);
            SearchView searchView = dialog.findViewById(R.id.countrySearch);
            ListView countriesList = dialog.findViewById(R.id.countryListView);
            CountrySearchAdapter countryAdapter = new CountrySearchAdapter(context, countries);
            countriesList.setAdapter(countryAdapter);

            searchView.setSubmitButtonEnabled(false);
            searchView.setIconifiedByDefault(false);
            searchView.setQueryHint("Search");

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    countryAdapter.getFilter().filter(s);
                    return false;
                }

            });

            countriesList.setTextFilterEnabled(true);

            countriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItemAtPosition reads from the adapter behind the list, so the item
                    // matches the row the user sees after filtering rather than its index in the
                    // unfiltered list.
                    Country country = (Country) parent.getItemAtPosition(position);
                    countryImage.setImageBitmap(country.getImage());
                    country_code = country.getCode();
                    phone_code = country.getPin();
                    countryCodeTV.setText(country.getPin());
                    // Selecting sets the flag, country_code, phone_code and label together, so
                    // checkRequest later reads a code that matches the shown country.
                    dialog.cancel();
                }
            });
            dialog.show();
        }

        /**
         * finishAffinity closes this activity and the activities below it in the task that share
         * its affinity, so back leaves the app flow instead of returning to an earlier screen.
         */
        @Override
        public void onBackPressed() {
            finishAffinity();
        }

        /**
         * The GoogleApiClient is auto-managed by this activity, so its connection follows the
         * activity lifecycle. The hint request asks only for phone numbers and shows a cancel
         * button, and the picker is launched for a result under RESOLVE_HINT. A
         * SendIntentException is only logged.
         */
        private void requestHint() {
            GoogleApiClient apiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addApi(Auth.CREDENTIALS_API)
                    .enableAutoManage(this, GoogleApiHelpers.getSafeAutoManageId(),
                            new GoogleApiClient.OnConnectionFailedListener() {
                                @Override
                                public void onConnectionFailed(ConnectionResult connectionResult) {
                                    Log.e("confailed", "Client connection failed: " + connectionResult.getErrorMessage());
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
            PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(apiClient, hintRequest);
            try {
                startIntentSenderForResult(intent.getIntentSender(), RESOLVE_HINT, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                Log.e("phone error", e.getMessage());
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);
            try {
                // The picked credential's id is the phone number in international form. The regex
                // removes "+" plus the current phone_code, so with code "254", "+254712345678"
                // becomes "712345678" before it is put in the field.
                if (requestCode == RESOLVE_HINT) {
                    if (resultCode == RESULT_OK) {
                        Log.d("phone result", intent.toString());
                        if (intent != null) {
                            Credential credential = intent.getParcelableExtra("com.google.android.gms.credentials.Credential");
                            if (credential != null) {
                                String phoneNumber = credential.getId();
                                String prefix = "\\+" + phone_code;
                                // replaceAll removes every match of the prefix, not only a leading
                                // one.
                                phoneNumber = phoneNumber.replaceAll(prefix, "");
                                phoneNumberET.setText(phoneNumber);
                            }
                        }
                    }
                }
                // Every result, including the hint picker's, is forwarded to the Truecaller SDK,
                // which delivers its profile result to sdkCallback.
                TruecallerSDK.getInstance().onActivityResultObtained(this, resultCode, intent);

            } catch (Exception ex) {
                // Any exception in result handling, including from the SDK hand-off, is only
                // logged.
                Log.e("LOGIN", ex.getMessage());
            }
        }

        /**
         * Receives Truecaller outcomes. Success sets the country from the number's prefix and logs
         * in with the signed profile, while failure falls back to the hint picker.
         */
        private final ITrueCallback sdkCallback = new ITrueCallback() {

            @Override
            public void onSuccessProfileShared(final TrueProfile trueProfile) {
                try {

                    for (int i = 0; i < countries.size(); i++) {
                        if (countries.get(i).getCode().equalsIgnoreCase("")) {
                            countryImage.setImageBitmap(countries.get(i).getImage());
                            country_code = countries.get(i).getCode();
                            phone_code = countries.get(i).getPin();
                            countryCodeTV.setText(countries.get(i).getCode());
                        }
                    }
                    String phoneNumber = trueProfile.phoneNumber;

                    if (phoneNumber != null) {
                        // For numbers starting "00", the first country whose pin follows "00" sets
                        // the flag and the leading "00" is dropped; setting i to size ends the
                        // loop after that match.
                        if (phoneNumber.startsWith("00")) {
                            for (int i = 0; i < countries.size(); i++) {
                                String prefix = "00" + countries.get(i).getPin();
                                if (phoneNumber.startsWith(prefix)) {
                                    countryImage.setImageBitmap(countries.get(i).getImage());
                                    countries.get(i).getPin();
                                    phoneNumber = phoneNumber.replaceFirst("00", "");
                                    i = countries.size();
                                }
                            }
                        } else if (phoneNumber.startsWith("+")) {
                            // For "+" numbers, the first matching pin sets the flag and
                            // phone_code. For example, "+254712345678" matches pin "254", giving
                            // phone_code "254".
                            for (int i = 0; i < countries.size(); i++) {
                                String prefix = "+" + countries.get(i).getPin();
                                if (phoneNumber.startsWith(prefix)) {
                                    countryImage.setImageBitmap(countries.get(i).getImage());
                                    phone_code = countries.get(i).getPin();
                                    phoneNumber = phoneNumber.replaceFirst("\\+", "");
                                    i = countries.size();
                                }
                            }
                        } else {
                            // With no international prefix, the device country chooses the flag
                            // and phone_code, as onCreate does.
                            String userCountry = AppConstants.getUserCountry(LoginPhoneNumber.this);
                            if (userCountry != null)
                                userCountry = userCountry.toUpperCase();
                            for (int i = 0; i < countries.size(); i++) {
                                if (countries.get(i).getCode().equalsIgnoreCase(userCountry)) {
                                    countryImage.setImageBitmap(countries.get(i).getImage());
                                    phone_code = countries.get(i).getPin();
                                    i = countries.size();
                                }
                            }
                        }
                        // The backend login uses only the signed payload, signature and algorithm;
                        // the number parsed above only updates the flag and code shown on screen.
                        loginTrueCaller(trueProfile.signature, trueProfile.signatureAlgorithm, trueProfile.payload);
                    } else {
                        // A profile without a phone number triggers no backend call; the user is
                        // told to log in manually.
                        AppConstants.getToastCenter(LoginPhoneNumber.this, "Truecaller not properly configure, you can login manually");
                    }
                } catch (Exception ex) {
                    Log.d("TRUE ERROR", ex.getMessage());
                }
            }

            @Override
            public void onFailureProfileShared(final TrueError trueError) {
                // Falls back to the hint picker unless it was already launched, sharing the same
                // once-only flag as onCreate.
                if (!isTrueCallerCallback) {
                    requestHint();
                    isTrueCallerCallback = true;
                }
                Log.d("TRUE CALLER", trueError.toString());
            }

            @Override
            public void onVerificationRequired() {
            }
        };
    }

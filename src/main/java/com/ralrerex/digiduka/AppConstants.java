/*
 * Holds app-wide keys, user-facing messages, timeouts and endpoint bases as mutable statics, plus
 * static helpers that show dialogs and toasts, normalise phone numbers, convert date strings
 * between formats and report Volley errors. initModeDependentConstants picks a base URL from the
 * private SYSTEM_MODE and copies it into API_URL, so getImageUrl yields only the prefix until that
 * method has run. One static progressDialog is shared by showDialog and hideDialog, and
 * displayVolleyError hides it before reporting anything. The transaction result dialogs are built
 * on ActivityLifecycleCollector's current activity rather than a passed Context, and they route
 * onward to MainActivity, AddSendMoney or PayBillService through intent extras.
 */
package com.ralrerex.digiduka;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.common.CustomProgressDialog;
import com.ralrerex.digiduka.controller.ActivityLifecycleCollector;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.TransactionAPI;
import com.ralrerex.digiduka.ui.payment.AddSendMoney;
import com.ralrerex.digiduka.ui.payment.ConfirmPaymentPage;
import com.ralrerex.digiduka.ui.payment.PayBillService;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConstants {
    /**
     * Fixed at LIVE and read only by initModeDependentConstants, where any value other than LIVE
     * selects the development base instead.
     */
    private static final Mode SYSTEM_MODE = Mode.LIVE;
    public static boolean DEBUG_APP = true;
    /**
     * Starts empty and is filled only by initModeDependentConstants, so code that reads it before
     * that call gets "".
     */
    public static String INIT_URL = "";
    public static String FALLBACK_URL = "";
    /**
     * Overwritten with INIT_URL on every call to initModeDependentConstants, which discards any
     * value assigned earlier.
     */
    public static String API_URL = "";
    /**
     * Starts empty, so unless it is assigned, getImageUrl returns API_URL unchanged.
     */
    public static String IMAGE_URL_PREFIX = "";

    //BASE URLS
    public static String DEFAULT_COUNTRY = "KE";
    public static String TILL_HELP =
            "http://help.example/en/articles/how-to-receive-money-from-your-customers-using-your-till";
    public static String REFERRAL_HELP =
            "https://help.example/en/articles/referral-coupon-codes";
    public static String TERMS_OF_USE_URL = "https://www.example/terms";
    public static String PRIVACY_POLICY_URL = "https://www.example/privacy-policy";
    public static String FEES_AND_COMMISSIONS_URL = "https://vendor.example/fees_and_commissions";

    //RESPONSE CODES
    public static String RESPONSE_CODE_200 = "200";
    public static String RESPONSE_CODE_201 = "201";
    public static String RESPONSE_CODE_400 = "400";
    public static String RESPONSE_CODE_500 = "500";

    //IDs
    public static String PREFERENCE_DIGIDUKA = "DIGIDUKA";
    public static String PREFERENCE_DEVICE_UID = "PREFERENCE_DEVICE_UID";
    public static String LAST_USER_INTERACTION_TIME = "LAST_USER_INTERACTION_TIME";
    public static String PREFERENCE_USER_ID = "PREFERENCE_USER_ID";
    public static String PREFERENCE_FULL_NAME = "PREFERENCE_FULL_NAME";
    public static String PREFERENCE_EMAIL = "PREFERENCE_EMAIL";
    public static String PREFERENCE_PHONE_NUMBER = "PREFERENCE_PHONE_NUMBER";
    public static String PREFERENCE_BUSINESS_NAME = "PREFERENCE_BUSINESS_NAME";
    public static String PREFERENCE_AUTH_TOKEN = "PREFERENCE_AUTHORISE_TOKEN";
    public static String PREFERENCE_USER_ROLE = "PREFERENCE_USER_ROLE";
    public static String PREFERENCE_FIRST_LAUNCH = "PREFERENCE_FIRST_LAUNCH";
    public static String PREFERENCE_TILL_NUMBER = "PREFERENCE_TILL_NUMBER";
    public static String PREFERENCE_KYC_IMAGE = "PREFERENCE_KYC_IMAGE";
    public static String PREFERENCE_PRINTER_SETTINGS = "PREFERENCE_PRINTER_SETTINGS";
    public static String PREFERENCE_PRINTER_NAME = "PREFERENCE_PRINTER_NAME";
    public static String PREFERENCE_PRINTER_ADDRESS = "PREFERENCE_PRINTER_ADDRESS";
    public static String PREFERENCE_TRANSACTION_ID = "PREFERENCE_TRANSACTION_ID";
    public static String PREFERENCE_SHOW_WALLET = "PREFERENCE_SHOW_WALLET";
    public static String PREFERENCE_SHOW_COMMISSION = "PREFERENCE_SHOW_COMMISSION";
    public static String PREFERENCE_SIGN_UP_REFERRAL_CODE =
            "PREFERENCE_SIGN_UP_REFERRAL_CODE";
    public static String PREFERENCE_KYC_STATUS = "PREFERENCE_KYC_STATUS";
    public static String PREFERENCE_KYC_TYPE = "PREFERENCE_KYC_TYPE";
    public static String PREFERENCE_KYC_ADD_STATUS = "PREFERENCE_KYC_ADD_STATUS";
    public static String PREFERENCE_KYC_ADD_TYPE = "PREFERENCE_KYC_ADD_TYPE";
    public static String PREFERENCE_REVIEW_APP = "PREFERENCE_REVIEW_APP";

    /**
     * Plain text shown to users, unlike the key-like values above it.
     */
    public static String INVALID_NUMBER = "Invalid number";
    /**
     * Evaluated once, when the class initialises, as "ANDROID-" followed by the OS release string.
     */
    public static String APP_ID = "ANDROID-" + Build.VERSION.RELEASE;
    public static String API_VERSION = "2";
    public static String APP_VERSION = "2";
    /**
     * By value the order is SHORT 5000 < MID 10000 < LONG 20000 < TIMEOUT 25000 < EXTRA_LONG
     * 120000, so the default TIMEOUT is longer than LONG_TIMEOUT.
     */
    public static int TIMEOUT = 25000;
    public static int MID_TIMEOUT = 10000;
    public static int LONG_TIMEOUT = 20000;
    public static int EXTRA_LONG_TIMEOUT = 120000;
    public static int SHORT_TIMEOUT = 5000;
    // Name of the SQL database that will be created in device
    public static String DATABASE_NAME = "digiduka.db";

    // Database version
    public static int DATABASE_VERSION = 12;
    public static String DATABASE_VERSION_STRING = "DATABASE_VERSION";

    /**
     * Evaluates to 1024 * 1024 * 10 = 10,485,760, which is 10 MiB when read as bytes, and it fits
     * easily in an int.
     */
    public static int DISK_IMAGE_CACHE_SIZE = 1024 * 1024 * 10;
    /**
     * PNG is lossless, and Bitmap.compress ignores the quality hint for lossless formats, so the
     * value 100 below has no effect while this format stays PNG.
     */
    public static Bitmap.CompressFormat DISK_IMAGE_CACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    public static int DISK_IMAGE_CACHE_QUALITY = 100;
    public static String APP_NAME = "Digiduka";
    /**
     * Two distinct source tags: APP_SOURCE is the kiosk value and APP_SOURCE_REGISTER the customer
     * value, so callers must pick the one that fits their request.
     */
    public static String APP_SOURCE = "kiosk_app";
    public static String APP_SOURCE_REGISTER = "customer_app";
    /**
     * displayVolleyError shows this message as a toast for NoConnectionError and falls back to
     * DEFAULT_ERROR_MSG when the server error has no message.
     */
    public static String INTERNET_ERROR_MSG = "Please check your internet connection and try again";
    public static String DEFAULT_ERROR_MSG = "Sorry we are unable to complete your request. Please try again later";
    public static String SSL_ERROR_MSG = "We are unable to verify the server certificate. Please contact customer support for assistance";
    public static String INVALID_PHONE_NUMBER = "Invalid phone number.";
    public static String INVALID_SELECTED_COUNTRY = "Invalid selected country.";
    public static String INVALID_OTP = "Invalid OTP number.";
    public static String INVALID_FIRST_NAME = "Invalid first name.";
    public static String INVALID_LAST_NAME = "Invalid last name.";
    public static String INVALID_DATE_OF_BIRTH = "Invalid date of birth.";
    public static String INVALID_BUSINESS_NAME = "Invalid business name.";
    public static String INVALID_PIN = "Invalid account PIN.";
    public static String INVALID_ACC_TYPE = "Invalid account type.";
    public static String INVALID_ACC_NUMBER = "Invalid account number.";
    public static String INVALID_TERMS_CONDITION = "You must accept our privacy policy, terms and conditions.";
    public static String INVALID_PAY_TYPE = "Invalid service, please select a valid payment type";
    public static String INVALID_AMOUNT = "Invalid amount, please enter a valid amount";
    public static String INVALID_PAYMENT_TYPE = "Invalid payment type selected";
    public static String READ_WRITE_PERMISSION_ERROR = "You must allow READ/WRITE permission to download";
    /**
     * showErrorResponse compares transID against this value, ignoring case, to decide whether a
     * retry has a transaction to reopen.
     */
    public static String EMPTY_STRING = "";
    public static String USER_FIRST_NAME = "USER_FIRST_NAME";
    public static String USER_LAST_NAME = "USER_LAST_NAME";
    public static String USER_DOB = "USER_DOB";
    public static String USER_BUSINESS_NAME = "USER_BUSINESS_NAME";
    public static String USER_PIN = "USER_PIN";
    public static String USER_PHONE_NUMBER = "USER_PHONE_NUMBER";
    public static String USER_PHONE_CODE = "USER_PHONE_CODE";
    public static String USER_COUNTRY_CODE = "USER_COUNTRY_CODE";

    //TRANSACTION TYPES
    public static String SEND_MONEY = "Send Money";
    public static String ADD_MONEY = "Add Money";
    public static String TYPE_AIRTIME = "airtime";
    public static String TYPE_UTILITY = "utilities";
    public static String TYPE_INTERNET_TV = "internet_tv";
    public static String TYPE_OTHERS = "others";
    public static String TYPE_PREPAID = "Prepaid";
    public static String TYPE_POSTPAID = "Postpaid";

    //TRANSACTION TITLES
    public static String TITLE_PHONE_NUMBER = "Phone Number";
    public static String TITLE_PAYMENT_TYPE = "Payment Type";
    public static String TITLE_ACCOUNT_NUMBER = "Account Number";
    public static String TITLE_TOTAL_CHARGE = "TOTAL CHARGE";
    public static String CASH_INFLOW = "inward";
    public static String CASH_OUTFLOW = "outward";
    public static String STATUS_SUCCESSFUL = "successful";
    public static String STATUS_FAILED = "failed";
    public static final String DOWNLOAD_IMAGE = "downloaded_url_images";
    public static final String COMM_STRUCT = "commission_structure";
    public static final String DOWNLOAD_FEES_PDF = "download_fees_&_commissions_pdf";
    /**
     * The only progress dialog these helpers track; it holds a reference to the Activity it was
     * built with until hideDialog or the next showDialog clears it.
     */
    private static CustomProgressDialog progressDialog;

    /**
     * Returns a fresh object on each call and keeps no singleton; it exists so callers can reach
     * the instance methods displayErrorDialogWithAction and isNetworkAvailable.
     */
    public static AppConstants getInstance() {
        return new AppConstants();
    }

    /**
     * Must run before any network code reads INIT_URL or API_URL; calling it again simply
     * reassigns both fields to the same values.
     */
    public static void initModeDependentConstants() {
        if (SYSTEM_MODE.equals(Mode.LIVE)) {
            INIT_URL = "https://api.example/v1/";
        } else {
            INIT_URL = "https://dev-api.example/v1/";
        }
        API_URL = AppConstants.INIT_URL;
    }

    /**
     * Concatenates at call time, so it reflects whatever API_URL and IMAGE_URL_PREFIX hold at that
     * moment.
     */
    public static String getImageUrl() {
        return AppConstants.API_URL + AppConstants.IMAGE_URL_PREFIX;
    }

    /**
     * The dialog is cancelable, so Back or a touch outside closes it as well as the button; no
     * callback runs either way.
     */
    public static void displaySuccessDialog(Context context, String msg) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dailog_success_message);
        dialog.setCancelable(true);
        TextView tvMsg = dialog.findViewById(R.id.dialogSuccessMessageTV);
        tvMsg.setText(msg);
        Button submitBtn = dialog.findViewById(R.id.dialogSuccessSubmitBtn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Not cancelable, so the button is the only way to close it, which makes the action run on
     * every dismissal; a null action throws NullPointerException on the click, after the dialog
     * has already closed.
     */
    public static void displaySuccessDialogWithAction(Context context,
                                                      String msg,
                                                      final Runnable action) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dailog_success_message);
        dialog.setCancelable(false);
        TextView tvMsg = dialog.findViewById(R.id.dialogSuccessMessageTV);
        tvMsg.setText(msg);
        Button submitBtn = dialog.findViewById(R.id.dialogSuccessSubmitBtn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Runs after cancel, so anything the action shows, such as another dialog or an
                // activity, is not covered by this one.
                action.run();
            }
        });
        dialog.show();
    }

    /**
     * Same structure as displaySuccessDialog but uses the error layout and its view ids;
     * cancelable, with no callback.
     */
    public static void displayErrorDialog(Context context, String msg) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dailog_error_message);
        dialog.setCancelable(true);
        TextView tvMsg = dialog.findViewById(R.id.dialogErrorMessageTV);
        tvMsg.setText(msg);
        Button submitBtn = dialog.findViewById(R.id.dialogErrorSubmitBtn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Unlike its siblings this is an instance method, so it must be called through getInstance();
     * it is not cancelable, so the action runs exactly once per button click.
     */
    public void displayErrorDialogWithAction(Context context, String msg, final Runnable action) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dailog_error_message);
        dialog.setCancelable(false);
        TextView tvMsg = dialog.findViewById(R.id.dialogErrorMessageTV);
        tvMsg.setText(msg);
        Button submitBtn = dialog.findViewById(R.id.dialogErrorSubmitBtn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                action.run();

            }
        });

        dialog.show();
    }

    /**
     * Always hides the shared progress dialog first. NoConnectionError gives a toast, a 401
     * response logs the user out through ApplicationController, and any other response body is
     * parsed as JSON for error.message. When networkResponse is null and the error is not
     * NoConnectionError, nothing further is shown.
     */
    public static void displayVolleyError(Context context, VolleyError error) throws JSONException {
        hideDialog();
        if (error instanceof NoConnectionError) {
            AppConstants.getToastCenter(context, AppConstants.INTERNET_ERROR_MSG);
        } else if (error.networkResponse != null) {
            if (error.networkResponse.statusCode == 401) { //if unauthorized
                ApplicationController.getInstance().systemLogout(context);
            } else {
                // Decodes the body with the platform default charset, which is UTF-8 on Android.
                String response = new String(error.networkResponse.data);
                // Throws JSONException to the caller if the body is not JSON or has no "error"
                // object; in that case no dialog is shown.
                JSONObject jsonError = new JSONObject(response).getJSONObject("error");
                String msg = jsonError.has("message") ? jsonError.getString("message") :
                        AppConstants.DEFAULT_ERROR_MSG;
                AppConstants.displayErrorDialog(context, msg);
            }
        }
    }

    /**
     * Not cancelable: Yes closes the dialog and then runs the action, while No only closes it, so
     * the action runs only on an explicit Yes.
     */
    public static void displayConfirmDialog(Context context,
                                            String msg,
                                            final Runnable action) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dailog_confirm_message);
        dialog.setCancelable(false);
        TextView tvMsg = dialog.findViewById(R.id.dialogConfirmMessageTV);
        tvMsg.setText(msg);
        Button submitBtn = dialog.findViewById(R.id.dialogConfirmYesBtn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                action.run();
            }
        });
        Button noBtn = dialog.findViewById(R.id.dialogConfirmNoBtn);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Returns the number without a leading plus sign and with country code prefixed. The branch
     * order matters: "00" must be tested before "0". With code "254": "00254712" becomes "254712",
     * "+254712" becomes "254712", "0712" becomes "254712", "254712" stays as it is, and "712"
     * becomes "254712". A null phoneNumber throws NullPointerException, and an empty one returns
     * just the code.
     */
    public static String formatPhoneNumber(String phoneNumber, String code) {
        String targetString = null;
        if (phoneNumber.startsWith("00")) {
            // Inputs starting with "00" or "+" are treated as already international, so code is
            // not added to them.
            targetString = phoneNumber.replaceFirst("00", "");
        } else if (phoneNumber.startsWith("+")) {
            // The plus sign is escaped because replaceFirst takes a regex and a bare "+" is a
            // quantifier.
            targetString = phoneNumber.replaceFirst("\\+", "");
        } else if (phoneNumber.startsWith("0")) {
            // replaceFirst removes the first "0" it finds, which is the leading one because this
            // branch only runs when the string starts with "0".
            targetString = code + phoneNumber.replaceFirst("0", "");
        } else if (phoneNumber.startsWith(code)) {
            targetString = phoneNumber;
        } else {
            targetString = code + phoneNumber;
        }
        return targetString;
    }

    /**
     * Dismisses any dialog already tracked before showing a new one, so at most one progress
     * dialog from these helpers is on screen and hideDialog always closes the latest.
     */
    public static void showDialog(Activity activity) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new CustomProgressDialog(activity);
        progressDialog.show();
    }

    /**
     * Same replacement rule as the overload above, but the dialog is built with a message.
     */
    public static void showDialog(Activity activity, String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new CustomProgressDialog(activity, message);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog is tracked, so callers can call it unconditionally; setting the
     * field to null releases the Activity reference.
     */
    public static void hideDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows a short toast centred on screen with zero offsets and returns nothing.
     */
    public static void getToastCenter(Context ctx, String msg) {
        Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Instance method, reached through getInstance(). It returns false when there is no active
     * network at all, and true only when the active network reports it is connected.
     */
    public boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Prefers the SIM country and returns it in lower case. If that is unavailable and the phone
     * is not CDMA, it falls back to the network country in upper case, so callers comparing with
     * DEFAULT_COUNTRY ("KE") must ignore case. It returns "Error" if any exception is thrown, and
     * null when neither source gives a two-letter code.
     */
    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.ENGLISH);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toUpperCase(Locale.ENGLISH);
                }
            }
        } catch (Exception e) {
            return "Error";
        }
        return null;
    }

    /**
     * Input uses "yyyy-MM-dd HH:mm" and output uses time, AM/PM, two spaces, then "dd MMM yyyy",
     * both in the default locale. Returns "" on a parse failure. A null input throws
     * NullPointerException.
     */
    public static String changeStringFormat(String dateText) {
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
        // failing, and text after the matched pattern is ignored.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        String formatted = "";
        try {
            date = format.parse(dateText);
            // hh is the 12-hour clock from 01 to 12 and aa is the AM/PM marker, so 14:30 becomes
            // "02:30PM" and 00:15 becomes "12:15AM".
            SimpleDateFormat newFormat = new SimpleDateFormat("hh:mmaa  dd MMM yyyy");

            formatted = newFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatted;
    }

    /**
     * Takes the same input pattern as changeStringFormat but keeps only the date part as "dd MMM
     * yyyy"; it returns "" when parsing fails, and a null input throws NullPointerException from
     * parse.
     */
    public static String changeStringDate(String dateText) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        String formatted = "";
        try {
            date = format.parse(dateText);
            SimpleDateFormat newFormat = new SimpleDateFormat("dd MMM yyyy");

            formatted = newFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatted;
    }

    /**
     * Formats today's date as "dd-MM-yyyy" in the default locale and time zone, logs it under the
     * tag DATE, and returns it.
     */
    public static String getCurrentDate() {
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String formattedDate = sdf.format(date);
        Log.d("DATE", formattedDate);
        return formattedDate;
    }

    /**
     * Depends on getCurrentDate returning "dd-MM-yyyy": after the split, parts[1] is the month and
     * parts[2] the year, so "17-08-yyyy" becomes "01-08-yyyy".
     */
    public static String getFirstDayOfMonth() {
        String currentDate = getCurrentDate();
        String[] parts = currentDate.split("-");
        return "01-" + parts[1] + "-" + parts[2];
    }

    /**
     * Inverse of getCurrentDate's pattern: "dd-MM-yyyy" becomes "yyyy-MM-dd", so
     * changeToAPIDate(getFirstDayOfMonth()) gives the month's first day in API form. It returns ""
     * on a parse failure.
     */
    public static String changeToAPIDate(String dateText) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        Date date = null;
        String formatted = "";
        try {
            date = format.parse(dateText);
            SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
            formatted = newFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatted;
    }

    /**
     * The input is read as GMT because of the time zone set below, while the output formatter uses
     * the device's default zone, so the clock shifts; for example 09:00 in the input shows as
     * "12:00PM" on a device at UTC+3. 'T' and 'Z' are matched as literal characters.
     */
    public static String changeFromAPIDate(String dateText) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = null;
        String formatted = "";
        try {
            date = format.parse(dateText);
            SimpleDateFormat newFormat = new SimpleDateFormat("hh:mmaa  dd MMM yyyy");
            formatted = newFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatted;
    }

    /**
     * The single M accepts a month of one or two digits when parsing, so "05-3-yyyy" and
     * "05-03-yyyy" both become "05 Mar yyyy" in an English locale. It returns "" on a parse
     * failure.
     */
    public static String changeToStringDate(String dateText) {
        SimpleDateFormat format = new SimpleDateFormat("dd-M-yyyy");
        Date date = null;
        String formatted = "";
        try {
            date = format.parse(dateText);
            SimpleDateFormat newFormat = new SimpleDateFormat("dd MMM yyyy");
            formatted = newFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatted;
    }

    /**
     * Inverse of changeToStringDate's output. The month abbreviation is parsed in the default
     * locale, so "Mar" matches only where that locale uses it; on a failure the method returns "",
     * and on success the result is "yyyy-MM-dd".
     */
    public static String changeFromStringDate(String dateText) {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
        Date date = null;
        String formatted = "";
        try {
            date = format.parse(dateText);
            SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
            formatted = newFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatted;
    }

    /**
     * Returns now minus days with the time of day kept. For example, getDay(7) is exactly one
     * week back, and a negative value moves forward. Adding to DAY_OF_MONTH rolls across month and
     * year boundaries.
     */
    public static Date getDay(int days) {

        Calendar calendar = Calendar.getInstance();

        calendar.add(Calendar.DAY_OF_MONTH, -days);

        return calendar.getTime();

    }

    /**
     * Builds a non-cancelable dialog on the current activity. View Details opens MainActivity with
     * a TRANS marker and the TRANS_ID extra, while Close may open MainActivity with a SERVICE
     * marker and then dismisses the dialog. transID is captured by the listeners, so it must stay
     * effectively final.
     */
    public static void showSuccessResponse(String transID, String transMSG) {
        final Dialog dialog = new Dialog(ActivityLifecycleCollector.getCurrentActivity());
        dialog.setContentView(R.layout.dialog_success_pop_layout);
        dialog.setCancelable(false);
        Button viewDetails = dialog.findViewById(R.id.successPopViewDetails);
        Button close = dialog.findViewById(R.id.successPopClose);
        TextView tvTitle = dialog.findViewById(R.id.successPopTitle);
        TextView tvMsg = dialog.findViewById(R.id.successPopMessage);
        tvMsg.setText(transMSG);
        viewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The current activity is looked up again at click time, so the intent starts from
                // whichever activity is in front when the button is pressed.
                Intent toReceipt = new Intent(ActivityLifecycleCollector.getCurrentActivity(), MainActivity.class);
                toReceipt.putExtra("TRANS", "TRANS");
                toReceipt.putExtra("TRANS_ID", transID);
                ActivityLifecycleCollector.getCurrentActivity().startActivity(toReceipt);


            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates only when the foreground activity is a ConfirmPaymentPage; from any
                // other screen Close just dismisses the dialog.
                if (ActivityLifecycleCollector.getCurrentActivity() instanceof ConfirmPaymentPage) {
                    Intent service = new Intent(ActivityLifecycleCollector.getCurrentActivity(), MainActivity.class);
                    service.putExtra("SERVICE", "SERVICE");
                    ActivityLifecycleCollector.getCurrentActivity().startActivity(service);


                } else if (ActivityLifecycleCollector.getCurrentActivity() == new ConfirmPaymentPage()) {
                    Intent service = new Intent(ActivityLifecycleCollector.getCurrentActivity(), MainActivity.class);
                    service.putExtra("SERVICE", "SERVICE");
                    ActivityLifecycleCollector.getCurrentActivity().startActivity(service);
                } else if (ActivityLifecycleCollector.getCurrentActivity() == new ConfirmPaymentPage()) {
                    Intent service = new Intent(ActivityLifecycleCollector.getCurrentActivity(), MainActivity.class);
                    service.putExtra("SERVICE", "SERVICE");
                    ActivityLifecycleCollector.getCurrentActivity().startActivity(service);

                } else if (ActivityLifecycleCollector.getCurrentActivity() == new ConfirmPaymentPage()) {
                    Intent wallet = new Intent(ActivityLifecycleCollector.getCurrentActivity(), MainActivity.class);
                    wallet.putExtra("WALLET", "WALLET");
                    ActivityLifecycleCollector.getCurrentActivity().startActivity(wallet);

                } else if (ActivityLifecycleCollector.getCurrentActivity() == new ConfirmPaymentPage()) {
                    Intent activator = new Intent(ActivityLifecycleCollector.getCurrentActivity(), MainActivity.class);
                    activator.putExtra("ACTIVATOR", "ACTIVATOR");
                    ActivityLifecycleCollector.getCurrentActivity().startActivity(activator);

                }

                // Runs after any navigation, so the dialog is always dismissed when Close is
                // pressed.
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Okay only dismisses the dialog. Retry reopens the flow only when transID is non-null and
     * non-empty: Add Money and Send Money, matched ignoring case, go to AddSendMoney with TRANS_ID
     * and key, and any other payType goes to PayBillService. A null payType with a non-empty
     * transID throws on the click.
     */
    public static void showErrorResponse(String transID, String payType, String transMSG) {


        final Dialog dialog = new Dialog(ActivityLifecycleCollector.getCurrentActivity());
        dialog.setContentView(R.layout.dialog_failed_pop_layout);
        dialog.setCancelable(false);
        Button cancelTransaction = dialog.findViewById(R.id.failedPopOkayBtn);
        Button retryTransaction = dialog.findViewById(R.id.failedPopRetryBtn);
        TextView tvTitle = dialog.findViewById(R.id.failedPopTitle);
        TextView tvMsg = dialog.findViewById(R.id.failedPopMessage);
        tvMsg.setText(transMSG);

        cancelTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        retryTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (transID != null && !transID.equalsIgnoreCase(AppConstants.EMPTY_STRING)) {
                    if (payType.equalsIgnoreCase(AppConstants.ADD_MONEY)) {
                        Intent addMoney = new Intent(ActivityLifecycleCollector.getCurrentActivity(), AddSendMoney.class);
                        addMoney.putExtra("TRANS_ID", transID);
                        addMoney.putExtra("key", AppConstants.ADD_MONEY);
                        ActivityLifecycleCollector.getCurrentActivity().startActivity(addMoney);

                    } else if (payType.equalsIgnoreCase(AppConstants.SEND_MONEY)) {
                        Intent sendMoney = new Intent(ActivityLifecycleCollector.getCurrentActivity(), AddSendMoney.class);
                        sendMoney.putExtra("TRANS_ID", transID);
                        sendMoney.putExtra("key", AppConstants.SEND_MONEY);
                        ActivityLifecycleCollector.getCurrentActivity().startActivity(sendMoney);
                    } else {

                        Intent payBill = new Intent(ActivityLifecycleCollector.getCurrentActivity(), PayBillService.class);
                        payBill.putExtra("TRANS_ID", transID);
                        // Fetches the stored request for transID at click time and calls
                        // getService_id on the result directly, so it expects such a request to
                        // exist.
                        payBill.putExtra("id", TransactionAPI.getTransactionRequestById(transID)
                                .getService_id());
                        ActivityLifecycleCollector.getCurrentActivity().startActivity(payBill);

                    }

                }
                // Runs whether or not a retry was started, so Retry with an empty transID simply
                // closes the dialog.
                dialog.cancel();
            }
        });
        dialog.show();

    }

    /**
     * Private, so SYSTEM_MODE can only be chosen inside this class; the two values map to the live
     * and development bases in initModeDependentConstants.
     */
    private enum Mode {LIVE, SANDBOX}

    /**
     * Encodes the bitmap as PNG into memory and returns the encoded bytes; a null bitmap throws
     * NullPointerException, and the quality argument is ignored because PNG is lossless.
     */
    public static byte[] getByteImageFromBitmap(Bitmap bmp) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}

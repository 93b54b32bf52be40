/*
 * Application subclass that starts the app's services once per process and holds its shared
 * preferences and database helper. onCreate loads the mode-dependent constants, runs initialize,
 * then registers ActivityLifecycleCollector's callbacks. initialize sets up Intercom, OneSignal,
 * Printooth and the network controller, opens the ORMLite helper, and resets selected preferences
 * when the stored database version differs. The rest of the app reaches it through getInstance for
 * typed preference reads and writes, the database helper, app version queries and logout.
 */
package com.ralrerex.digiduka.controller;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.model.network.NetworkController;
import com.ralrerex.digiduka.ui.onboard.LoginPhoneNumber;
import com.ralrerex.digiduka.utility.local_dynamic.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mazenrashed.printooth.Printooth;
import com.onesignal.OneSignal;

import io.intercom.android.sdk.Intercom;

import java.util.Date;
import java.util.Map;

public class ApplicationController extends Application {

    /**
     * Assigned partway through initialize. getInstance returns null before that, and for good if
     * an earlier step throws, since onCreate only logs the exception.
     */
    private static ApplicationController sInstance;
    private DatabaseHelper mDatabaseHelper = null;
    private SharedPreferences preferences;
    private String userId;
    /**
     * Sets the network controller's authorization token to an empty string; stored preferences are
     * not touched.
     */
    public static synchronized void reset() {
        NetworkController.getInstance().setAuthorizationToken("");
    }
    public static Activity currentActivity;
    private Context mCurrentActivity = null;

    private Class baseActivityClass;

    @Override
    public void onCreate() {
      super.onCreate();
      // Constants are set up first because initialize reads them. An exception anywhere in this
      // block skips the remaining steps, including registering the lifecycle callbacks.
      try {

          AppConstants.initModeDependentConstants();
          initialize();
          registerActivityLifecycleCallbacks(ActivityLifecycleCollector.getActivityLifecycleCallbacks());
          if (AppConstants.DEBUG_APP){
              Log.d("HASH STRING", new AppSignatureHelper(this).getAppSignatures().get(0));
          }
        }catch (Exception e){
        Log.e("APP CLASS ERROR", e.getMessage());
      }
    }

    void initialize() {
        // preferences must be set before any getPreferencesFor call, since those read through it.
        preferences = getSharedPreferences(AppConstants.PREFERENCE_DIGIDUKA, MODE_PRIVATE);
        userId = getPreferencesFor(AppConstants.PREFERENCE_USER_ID);

        //Intercome initialisation
        Intercom.initialize(this, "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID");

        //OneSignal Initialisation
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(new OneSignalNotificationOpenedHandler(getApplicationContext()))
                .setNotificationReceivedHandler(new OneSignalNotificationReceivedHandler(getApplicationContext()))
                .init();

        Log.d("OTP_LOG", "OneSignal Initialized");

        //Printooth initialisation
        Printooth.INSTANCE.init(this);

        Log.d("HASH STRING", new AppSignatureHelper(this).getAppSignatures().get(0));


        sInstance = this;
        NetworkController.initialize(this);
        mDatabaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        preferences = getSharedPreferences(AppConstants.PREFERENCE_DIGIDUKA, MODE_PRIVATE);
        // -1 is the default when no version was saved. Example: a stored 3 against
        // DATABASE_VERSION 4 clears the selected keys, then 4 is written so the next start skips
        // the clear.
        int databaseVersion = preferences.getInt(AppConstants.DATABASE_VERSION_STRING, -1);
        if (databaseVersion != AppConstants.DATABASE_VERSION) {
            clearSelectedPrefs();
        }
        setPreferencesFor(AppConstants.DATABASE_VERSION_STRING, AppConstants.DATABASE_VERSION);

        NetworkController.initialize(mCurrentActivity);
    }

    public static synchronized ApplicationController getInstance() {

        return sInstance;
    }

    /**
     * Removes only the keys shouldReset accepts: the device UID and the last-interaction time,
     * matched ignoring case. Removals go through editors, not through the map being iterated.
     */
    public void clearSelectedPrefs() {
        Map<String, ?> keys = preferences.getAll();
        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            String key = entry.getKey();
            if (shouldReset(key)) {
                preferences.edit().remove(key).apply();
            }
        }
    }

    /**
     * Writes an empty string and then removes the key, leaving it absent; getPreferencesFor(key)
     * then returns its empty default.
     */
    public void clearSelectedPrefs(String key) {
        setPreferencesFor(key, "");
        preferences.edit().remove(key).apply();
    }

    /**
     * Removes a fixed list of keys one at a time. The database version key is not among them, so
     * this does not trigger the version-based reset on the next start.
     */
    public void clearAllPrefs(){
        clearSelectedPrefs(AppConstants.PREFERENCE_DIGIDUKA);
        clearSelectedPrefs(AppConstants.PREFERENCE_DEVICE_UID);
        clearSelectedPrefs(AppConstants.LAST_USER_INTERACTION_TIME);
        clearSelectedPrefs(AppConstants.PREFERENCE_USER_ID);
        clearSelectedPrefs(AppConstants.PREFERENCE_FULL_NAME);
        clearSelectedPrefs(AppConstants.PREFERENCE_PHONE_NUMBER);
        clearSelectedPrefs(AppConstants.PREFERENCE_BUSINESS_NAME);
        clearSelectedPrefs(AppConstants.PREFERENCE_AUTH_TOKEN);
        clearSelectedPrefs(AppConstants.PREFERENCE_TILL_NUMBER);
        clearSelectedPrefs(AppConstants.PREFERENCE_KYC_IMAGE);
        clearSelectedPrefs(AppConstants.PREFERENCE_PRINTER_SETTINGS);
        clearSelectedPrefs(AppConstants.PREFERENCE_PRINTER_NAME);
        clearSelectedPrefs(AppConstants.PREFERENCE_PRINTER_ADDRESS);
        clearSelectedPrefs(AppConstants.PREFERENCE_TRANSACTION_ID);
        clearSelectedPrefs(AppConstants.PREFERENCE_SHOW_WALLET);
        clearSelectedPrefs(AppConstants.PREFERENCE_SHOW_COMMISSION);
        clearSelectedPrefs(AppConstants.PREFERENCE_SIGN_UP_REFERRAL_CODE);
        clearSelectedPrefs(AppConstants.PREFERENCE_KYC_STATUS);
        clearSelectedPrefs(AppConstants.PREFERENCE_KYC_TYPE);
        clearSelectedPrefs(AppConstants.PREFERENCE_KYC_ADD_STATUS);
        clearSelectedPrefs(AppConstants.PREFERENCE_KYC_ADD_TYPE);
        clearSelectedPrefs(AppConstants.PREFERENCE_USER_ROLE);
    }

    private boolean shouldReset(String key) {
        return key.equalsIgnoreCase(AppConstants.PREFERENCE_DEVICE_UID)
                || key.equalsIgnoreCase(AppConstants.LAST_USER_INTERACTION_TIME);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Reads from ActivityLifecycleCollector, which gives the most recently created live activity,
     * not the context stored by setCurrentActivity.
     */
    public Context getAppCurrentActivity() {
        return ActivityLifecycleCollector.getCurrentActivity();
    }

    public void setCurrentActivity(Context currentActivity) {
        this.mCurrentActivity = currentActivity;
    }

    /**
     * Stored as epoch milliseconds through the Date overload of setPreferencesFor.
     */
    public void setLastUserInteraction() {
        setPreferencesFor(AppConstants.LAST_USER_INTERACTION_TIME, new Date());
    }

    /**
     * With no stored value the default is the current time, so an absent entry reads as an
     * interaction just now.
     */
    public Date getLastUserInteraction() {
        return getPreferencesFor(AppConstants.LAST_USER_INTERACTION_TIME, new Date());
    }

    /**
     * Acquires the helper again, lazily, after cleanupDatabaseHelper has released it.
     */
    public DatabaseHelper getDatabaseHelper() {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return mDatabaseHelper;
    }

    /**
     * Each OpenHelperManager.getHelper needs a matching releaseHelper. Nulling the field lets
     * getDatabaseHelper acquire a new one.
     */
    public void cleanupDatabaseHelper() {
        if (mDatabaseHelper != null) {
            OpenHelperManager.releaseHelper();
            mDatabaseHelper = null;
        }
    }

    public String getAppVersion() {
        PackageInfo pInfo;
        // Returned as is when the package lookup fails.
        String appVersion = "Unknown version";
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    public int getAppVersionNumber() {
        PackageInfo pInfo;
        // -999 marks a failed package lookup.
        int appVersion = -999;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    public void setPreferencesFor(String preferenceKey, String value) {
        SharedPreferences.Editor preferencesEditor = getPreferences().edit();
        preferencesEditor.putString(preferenceKey, value);
        preferencesEditor.apply();

        // Only debug builds log this, and the log line includes the value.
        if (AppConstants.DEBUG_APP){
            Log.e("PREFERENCE", "Preference set for " + preferenceKey + " = " + value);
        }
    }

    public void setPreferencesFor(String preferenceKey, Date value) {
        SharedPreferences.Editor preferencesEditor = getPreferences().edit();
        preferencesEditor.putLong(preferenceKey, value.getTime());
        preferencesEditor.apply();
    }

    public void setPreferencesFor(String preferenceKey, boolean value) {
        SharedPreferences.Editor preferencesEditor = getPreferences().edit();
        preferencesEditor.putBoolean(preferenceKey, value);
        preferencesEditor.apply();
    }

    public void setPreferencesFor(String preferenceKey, int value) {
        SharedPreferences.Editor preferencesEditor = getPreferences().edit();
        preferencesEditor.putInt(preferenceKey, value);
        preferencesEditor.apply();
    }

    public String getPreferencesFor(String preferenceKey) {
        return getPreferences().getString(preferenceKey, "");
    }

    public boolean getPreferencesFor(String preferenceKey, boolean defaultValue) {
        return getPreferences().getBoolean(preferenceKey, defaultValue);
    }

    public String getPreferencesFor(String preferenceKey, String defaultValue) {
        return getPreferences().getString(preferenceKey, defaultValue);
    }

    public Date getPreferencesFor(String preferenceKey, Date defaultValue) {
        // The default Date is turned into milliseconds, so an absent key gives back a new Date
        // equal to it.
        long millis = getPreferences().getLong(preferenceKey, defaultValue.getTime());
        return new Date(millis);
    }

    /**
     * Clears stored keys and the local database, logs out of Intercom, opens the login screen and
     * then calls AppConstants.hideDialog, in that order. The intent is started from this
     * Application rather than from the context argument, so FLAG_ACTIVITY_NEW_TASK is needed.
     */
    public void systemLogout(Context context){

        ApplicationController.getInstance().clearAllPrefs();
        ApplicationController.getInstance().getDatabaseHelper().resetDatabase();

        Intercom.client().logout();

        Intent loginIntent=new Intent(context, LoginPhoneNumber.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginIntent);

        AppConstants.hideDialog();

    }
}

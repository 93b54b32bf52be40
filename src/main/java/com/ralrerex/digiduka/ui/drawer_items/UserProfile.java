/*
 * Shows the signed-in user's profile in editable fields and sends edits back to the server. On
 * creation the views are bound and fetchDetails fills them from the user cached in UserAPI, picks
 * the flag image for the signup country from a local country database, and locks fields whose KYC
 * checks have passed. The update button checks three required names, shows a progress dialog and
 * calls updateProfile. On success the reply replaces the cached user and fetchDetails runs again,
 * so the form shows the server's copy.
 */
package com.ralrerex.digiduka.ui.drawer_items;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.UserAPI;
import com.ralrerex.digiduka.model.object_class.KycClass;
import com.ralrerex.digiduka.model.object_class.User;
import com.ralrerex.digiduka.utility.local_static.Country;
import com.ralrerex.digiduka.utility.local_static.DatabaseHelper;
import com.github.ivbaranov.mli.MaterialLetterIcon;

import java.util.ArrayList;

import org.json.JSONException;

public class UserProfile extends AppCompatActivity {

    ImageView countryImage, backImage;
    MaterialLetterIcon letterIcon;
    EditText firstNameET, lastNameET, emailET, businessNameET, phoneNumberET, addressET, descriptionET;
    Button updateBtn;
    /**
     * Snapshot of UserAPI.get() taken by fetchDetails; it is replaced after each successful
     * update.
     */
    User userProfile;
    /**
     * Country rows read from the local database, each matched by code against the signup country
     * to pick a flag.
     */
    ArrayList<Country> countries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        countryImage = findViewById(R.id.userProfileCountryImage);
        backImage = findViewById(R.id.userProfileBackBtn);
        letterIcon = findViewById(R.id.userProfileLetterIcon);
        firstNameET = findViewById(R.id.userProfileFirstName);
        lastNameET = findViewById(R.id.userProfileLastName);
        emailET = findViewById(R.id.userProfileEmail);
        businessNameET = findViewById(R.id.userProfileBusinessName);
        phoneNumberET = findViewById(R.id.userProfilePhoneNumber);
        addressET = findViewById(R.id.userProfilesAddress);
        descriptionET = findViewById(R.id.userProfilesDescription);
        updateBtn = findViewById(R.id.userProfilesUpdateBtn);
        // A null key listener keeps the phone number visible but read-only; updateProfile does not
        // send a phone number at all.
        phoneNumberET.setKeyListener(null);
        // Must come after every findViewById above, because fetchDetails writes straight into
        // these views.
        fetchDetails();

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String firstName = firstNameET.getText().toString();
                String lastName = lastNameET.getText().toString();
                String businessName = businessNameET.getText().toString();
                String email = emailET.getText().toString();
                String address = addressET.getText().toString();
                String description = descriptionET.getText().toString();

                // Only first name, last name and business name are checked against
                // AppConstants.EMPTY_STRING, in that order, and the first match shows its error
                // and sends nothing; email, address and description are sent as typed.
                if (firstName.equals(AppConstants.EMPTY_STRING)) {
                    AppConstants.getInstance();
                    AppConstants.displayErrorDialog(UserProfile.this, AppConstants.INVALID_FIRST_NAME);
                } else if (lastName.equals(AppConstants.EMPTY_STRING)) {
                    AppConstants.getInstance();
                    AppConstants.displayErrorDialog(UserProfile.this, AppConstants.INVALID_LAST_NAME);
                } else if (businessName.equals(AppConstants.EMPTY_STRING)) {
                    AppConstants.getInstance();
                    AppConstants.displayErrorDialog(UserProfile.this, AppConstants.INVALID_BUSINESS_NAME);
                } else{
                    // The user id is read from preferences at click time rather than stored on the
                    // activity.
                    String user_id = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_USER_ID);
                    try{
                        // The dialog is shown before the request starts; updateProfile's success
                        // listener hides it.
                        AppConstants.showDialog(UserProfile.this);
                        updateProfile(user_id, firstName, lastName, email, businessName, address, description);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //setting the already fetched details
    private void fetchDetails(){
        // Reads the cached user only; no network request is made here.
        userProfile = UserAPI.get();
        countries = new ArrayList<Country>();
        DatabaseHelper myDb = new DatabaseHelper(UserProfile.this);
        myDb.getReadableDatabase(); //used to create database
        // check if the database needs an update
        if (myDb.mNeedUpdate) {
            myDb.updateDataBase();
            Log.d("DB UP","Database updated");
        }
        countries = myDb.getCountry();

        letterIcon.setVisibility(View.VISIBLE);
        // With initials on and an initials count of 2, a first name starting with A and a last
        // name starting with B show as "AB".
        letterIcon.setLetter(userProfile.getFirst_name() + " " + userProfile.getLast_name());
        letterIcon.setInitials(true);
        letterIcon.setInitialsNumber(2);
        letterIcon.setLetterSize(30);
        if(userProfile != null){
            // Each null field becomes empty text, so the field never shows the word "null".
            firstNameET.setText((userProfile.getFirst_name() != null) ? userProfile.getFirst_name() : "");
            lastNameET.setText((userProfile.getLast_name() != null) ? userProfile.getLast_name() : "");
            emailET.setText((userProfile.getEmail() != null) ? userProfile.getEmail() : "");
            businessNameET.setText((userProfile.getBusiness_name() != null) ? userProfile.getBusiness_name() : "");
            phoneNumberET.setText((userProfile.getPhone_number() != null) ? userProfile.getPhone_number() : "");
            addressET.setText((userProfile.getAddress() != null) ? userProfile.getAddress() : "");
            descriptionET.setText((userProfile.getDescription() != null) ? userProfile.getDescription() : "");

            // Matching uses equalsIgnoreCase, so case never affects the match. The loop does not
            // stop at a hit, so if several rows share a code the last one's image is used. With no
            // match the layout's own image stays.
            String signup_country = UserAPI.get().getSignup_country().toUpperCase();
            int countrySize = countries.size();
            for(int i =0; i<countrySize; i++){
                if(countries.get(i).getCode().equalsIgnoreCase(signup_country)) {
                    countryImage.setImageBitmap(countries.get(i).getImage());
                }
            }
            firstNameET.setText((userProfile != null) ? userProfile.getFirst_name() : "");

            // KYC flags lock fields: identity locks both names, address locks the address and
            // business locks the business name. Locked fields are still sent on update with the
            // values shown. A null KycClass leaves every field editable.
            KycClass kycClass = userProfile.getKyc();
            if(kycClass != null){
                Log.d("Profile_test","ID - "+kycClass.isIdentity_verification());
                if(kycClass.isIdentity_verification()){
                    // Clearing the key listener stops typing; disabling also blocks focus and
                    // gives the disabled look.
                    firstNameET.setKeyListener(null);
                    firstNameET.setEnabled(false);
                    lastNameET.setKeyListener(null);
                    lastNameET.setEnabled(false);
                }
                if(kycClass.isAddress_verification()){
                    addressET.setKeyListener(null);
                    addressET.setEnabled(false);
                }
                if(kycClass.isBusiness_verification()){
                    businessNameET.setKeyListener(null);
                    businessNameET.setEnabled(false);
                }
            }

        }
    }

    /**
     * Sends the form values through UserAPI.update_user_profile with two Volley listeners. The
     * error listener passes the error to AppConstants.displayVolleyError and calls hideDialog only
     * if that call throws.
     */
    private void updateProfile(String userId, String fname, String lname, String email, String busName, String address, String description) throws JSONException {
        UserAPI.update_user_profile(userId, fname, lname, email, busName, address, description, new Response.Listener<UserAPI.UserResponse>() {
            @Override
            public void onResponse(UserAPI.UserResponse response) {
                // The cache must be set before fetchDetails, because fetchDetails reads
                // UserAPI.get() to refill the form and the KYC locks.
                UserAPI.set(response.data);
                fetchDetails();
                AppConstants.hideDialog();
                AppConstants.displaySuccessDialog(UserProfile.this, "User profile updated successfully.");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    AppConstants.displayVolleyError(UserProfile.this, error);
                } catch (Exception e) {
                    AppConstants.hideDialog();
                    e.printStackTrace();
                }
            }
        });
    }
}

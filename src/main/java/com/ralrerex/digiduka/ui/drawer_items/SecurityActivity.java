/*
 * Lets the logged-in user change their PIN, or reset it using their stored phone number and a date
 * of birth. onCreate fills and locks the phone field, records the current year in yearStr and
 * wires every button. The date of birth comes from a DatePicker dialog. Both its OK button and
 * StartDateChangedListener accept only birth years more than 17 below yearStr, and they write two
 * forms: day-month-year into dobTextView for display, and year-month-day into dob for resetPin.
 * updatePin and resetPin send Volley requests through UserAPI, and each of their callbacks closes
 * the progress dialog that the click handler opened.
 */
package com.ralrerex.digiduka.ui.drawer_items;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.UserAPI;
import com.ralrerex.digiduka.model.network.NetworkSearchQueryResponse;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityActivity extends AppCompatActivity {
    EditText oldPinET, newPinET, confirmPinET;
    Button updatePinBtn;
    TextView dobTextView;
    EditText resetPhoneNumber;
    Button resetPinBtn;
    ImageView backBtn;
    String phone_code, country_code;
    /**
     * Set each time the date dialog opens, either from the picker's current date or from the year
     * parsed out of dobTextView.
     */
    int birthYear = 0;
    /**
     * Current year as a four-digit string, set once in onCreate and parsed by both age checks.
     */
    String yearStr = "";
    /**
     * Year-month-day date sent by resetPin; it stays empty until a qualifying date is picked, and
     * the reset validation rejects an empty value.
     */
    String dob = "";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);

        backBtn = findViewById(R.id.securityActBackBtn);

        oldPinET = findViewById(R.id.securityOldPin);
        newPinET = findViewById(R.id.securityNewPin);
        confirmPinET = findViewById(R.id.securityConfirmPin);
        updatePinBtn = findViewById(R.id.securityUpdatePinBtn);
        dobTextView = findViewById(R.id.securityActDoB);
        resetPhoneNumber = findViewById(R.id.securityActPhoneNumber);
        resetPinBtn = findViewById(R.id.securityActResetPinBtn);

        // The number comes from the stored user and the field is disabled, so a reset always uses
        // that number.
        resetPhoneNumber.setText(UserAPI.get().getPhone_number());
        resetPhoneNumber.setEnabled(false);

        java.util.Date date = java.util.Calendar.getInstance().getTime();
        // Formatting with the "yyyy" pattern gives only the year, which is all the age checks
        // compare.
        yearStr = new SimpleDateFormat("yyyy", java.util.Locale.getDefault()).format(date);
        dobTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // custom dialog
                Dialog dialog = new Dialog(SecurityActivity.this);
                dialog.setTitle("Select date of birth");
                dialog.setContentView(R.layout.date_picker_dialog);
                dialog.setCancelable(true);

                final DatePicker dp = dialog.findViewById(R.id.datePicker);
                // An empty text box leaves the picker on its own current date; (getMonth() + 1) -
                // 1 is the same zero-based month.
                if (dobTextView.getText().toString().equals(AppConstants.EMPTY_STRING)) {
                    birthYear = dp.getYear();
                    // init also attaches StartDateChangedListener, so scrolling the picker updates
                    // the text and dob before OK is pressed.
                    dp.init(birthYear, (dp.getMonth() + 1) - 1, dp.getDayOfMonth(), new StartDateChangedListener());
                } else {
                    // get from textbox (shown as day-month-year)
                    String[] dateParts = dobTextView.getText().toString().split("-");
                    birthYear = Integer.parseInt(dateParts[2]);
                    int birthMonth = Integer.parseInt(dateParts[1]);
                    int birthDay = Integer.parseInt(dateParts[0]);

                    //set the date from the user date
                    dp.init(birthYear, birthMonth - 1, birthDay, new StartDateChangedListener());
                }

                Button btOk = dialog.findViewById(R.id.dateOk);
                btOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Only years are compared: if the current year is Y, birth year Y-18
                            // gives 18 and passes, while Y-17 gives 17 and fails, whatever the
                            // month and day.
                            int diff = Integer.parseInt(yearStr) - dp.getYear();
                            if (diff > 17) {
                                // The month is shifted by one because DatePicker months are
                                // zero-based; the display and request forms differ only in field
                                // order.
                                String dob_text = dp.getDayOfMonth() + "-" + (dp.getMonth() + 1) + "-" + dp.getYear();
                                dob = dp.getYear() + "-" + (dp.getMonth() + 1) + "-" + dp.getDayOfMonth();
                                dobTextView.setText(dob_text);
                                dialog.cancel();
                            } else {
                                //show error
                                AppConstants.getToastCenter(SecurityActivity.this, AppConstants.INVALID_DATE_OF_BIRTH + " Minimum age required is 18.");
                            }
                        } catch (Exception ex) {
                            // If yearStr fails to parse, the error is logged and the dialog closed
                            // without changing the date.
                            Log.e("DATEPICKER", ex.getMessage());
                            dialog.cancel();
                        }
                    }
                });

                dialog.show();
            }
        });

        updatePinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String old_pin = oldPinET.getText().toString().trim();
                String new_pin = newPinET.getText().toString().trim();
                String confirm_pin = confirmPinET.getText().toString().trim();

                // Field Validations
                if(old_pin.equals(AppConstants.EMPTY_STRING)){
                    AppConstants.getInstance().displayErrorDialog(SecurityActivity.this,"Invalid old pin");
                } else if (new_pin.equals(AppConstants.EMPTY_STRING)) {
                    AppConstants.getInstance().displayErrorDialog(SecurityActivity.this,"Invalid new pin");
                } else if (confirm_pin.equals(AppConstants.EMPTY_STRING)) {
                    AppConstants.getInstance().displayErrorDialog(SecurityActivity.this,"Invalid confirm pin");
                } else if (!new_pin.equals(confirm_pin)) {
                    AppConstants.getInstance().displayErrorDialog(SecurityActivity.this,"Confirm pin must match the new pin");
                } else {
                    try {
                        // display dialog.
                        AppConstants.showDialog(SecurityActivity.this);

                        // Get user id from local storage.
                        String user_id = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_USER_ID);

                        // update user pin.
                        updatePin(old_pin, new_pin, user_id);

                    } catch (JSONException e){
                        e.printStackTrace();
                    }

                    // Reset input fields after update pin.
                    oldPinET.setText("");
                    newPinET.setText("");
                    confirmPinET.setText("");
                }

            }
        });

        resetPinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone_number = resetPhoneNumber.getText().toString().trim();

                // Field Validations
                if(dob.equals(AppConstants.EMPTY_STRING)){
                    AppConstants.getInstance().displayErrorDialog(SecurityActivity.this,"Invalid user date of birth");
                } else if (phone_number.equals(AppConstants.EMPTY_STRING)) {
                    AppConstants.getInstance().displayErrorDialog(SecurityActivity.this,"Invalid user phone number");
                } else if (phone_number.length() < 8) {
                    AppConstants.getInstance().displayErrorDialog(SecurityActivity.this,AppConstants.INVALID_PHONE_NUMBER);
                } else {
                    try {
                        // display dialog.
                        AppConstants.showDialog(SecurityActivity.this);

                        // Reset user pin.
                        resetPin(phone_number, dob);

                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }

            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Runs on every picker change, but writes the text and dob only when the year passes the same
     * 18-year check, so an under-age scroll leaves the last accepted date in place.
     */
    class StartDateChangedListener implements DatePicker.OnDateChangedListener{
        public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
            try {
                int diff = Integer.parseInt(yearStr) - year;
                if (diff > 17) {
                    dobTextView.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                    dob = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                }
            } catch (Exception ex) {
                Log.e("DATEPICKER", ex.getMessage());
            }
        }
    }

    /**
     * On success the stored user is replaced by response.data before the success dialog is shown;
     * on error the progress dialog is closed first and the error is displayed by
     * displayVolleyError.
     */
    private void updatePin(String old_pin, String new_pin, String user_id) throws JSONException {
        try {
            UserAPI.update_pin(old_pin, new_pin, user_id,  new Response.Listener<UserAPI.UserResponse>() {
                @Override
                public void onResponse(UserAPI.UserResponse response) {

                    // update user details.
                    UserAPI.set(response.data);

                    AppConstants.hideDialog();

                    AppConstants.displaySuccessDialog(SecurityActivity.this,"Pin updated successfully.");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppConstants.hideDialog();
                    try {
                        AppConstants.displayVolleyError(SecurityActivity.this, error);
                    }catch (Exception e){
                        // If displaying the error throws, the dialog is hidden again and the
                        // exception printed.
                        AppConstants.hideDialog();
                        e.printStackTrace();
                    }


                }
            });

        } catch (JSONException e){

        }

    }

    /**
     * The phone number is the one taken from the disabled field. On success the stored user id is
     * replaced with the one returned for that number.
     */
    private void resetPin(String phone_number, String birthdate) throws JSONException {
        try {
            UserAPI.reset_pin(phone_number, birthdate,  new Response.Listener<NetworkSearchQueryResponse>() {
                @Override
                public void onResponse(NetworkSearchQueryResponse response) {

                    // Get reset pin user id.
                    String user_id = new Gson().fromJson(response.data.get("user_id"), String.class);

                    // remove existing user id.
                    ApplicationController.getInstance().clearSelectedPrefs(AppConstants.PREFERENCE_USER_ID);

                    // store user id.
                    ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_USER_ID, user_id);

                    AppConstants.hideDialog();

                    AppConstants.displaySuccessDialog(SecurityActivity.this,"Pin updated successfully.");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // parse error.
                    try {
                        // A missing connection gives a fixed message; otherwise the body, when
                        // there is one, is expected as JSON with an "error" object holding a
                        // "message".
                        if (error instanceof NoConnectionError) {
                            AppConstants.getInstance().displayErrorDialog(SecurityActivity.this, AppConstants.INTERNET_ERROR_MSG);
                        } else {
                            // With no network response no error dialog is shown, but the final
                            // hideDialog still closes the progress dialog.
                            if (error.networkResponse != null) {
                                //Convert byte[] data into a string.
                                String responseBody = new String(error.networkResponse.data);
                                JSONObject data = new JSONObject(responseBody);
                                JSONObject errorObject = data.getJSONObject("error");
                                AppConstants.hideDialog();
                                AppConstants.getInstance().displayErrorDialog(SecurityActivity.this, errorObject.getString("message"));
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        AppConstants.hideDialog();
                    }
                    // Runs on every error path, so the progress dialog is closed even after an
                    // exception.
                    AppConstants.hideDialog();
                }
            });

        } catch (JSONException e){

        }

    }

}

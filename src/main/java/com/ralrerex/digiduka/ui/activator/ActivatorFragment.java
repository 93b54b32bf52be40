/*
 * Shows an activator dashboard. It has a paged list of registered users for a date range, three
 * summary stat tiles, and dialogs to pick dates, view stat details and add a user by phone number
 * and country code. onViewCreated first shows what UserAPI.getRegisteredUsers returns, then asks
 * getAllRegisteredUsers for page 1 of the range from the first of the month to today. Server
 * responses, date changes and the scroll-to-bottom pager all share registeredUsers, USERS_PAGE,
 * USERS_TOTAL_PAGES, first_search and loading. A date change resets them to page 1, and the pager
 * asks for the next page only while loading is true and more pages remain. The add-user dialog
 * loads countries from DatabaseHelper and preselects the device's country, then checkRequest
 * validates the input before addActivatorUser sends it.
 */
package com.ralrerex.digiduka.ui.activator;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.adapters.CountrySearchAdapter;
import com.ralrerex.digiduka.adapters.RegisteredUsersAdapter;
import com.ralrerex.digiduka.adapters.TransReceiptAdapter;
import com.ralrerex.digiduka.model.api.UserAPI;
import com.ralrerex.digiduka.model.api.WalletAPI;
import com.ralrerex.digiduka.model.network.NetworkSearchQueryResponse;
import com.ralrerex.digiduka.model.object_class.KeyValuePair;
import com.ralrerex.digiduka.model.object_class.RegisteredUser;
import com.ralrerex.digiduka.model.object_class.RegisteredUserStat;
import com.ralrerex.digiduka.model.object_class.UserStat;
import com.ralrerex.digiduka.utility.local_static.Country;
import com.ralrerex.digiduka.utility.local_static.DatabaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class ActivatorFragment extends Fragment {

    // VIEWS.
    ImageView drawerIcon,countryImage;
    /**
     * Shows the single day held in dateString. It is separate from the from/to range, and changing
     * it sends no request.
     */
    TextView datePickerTV;
    RecyclerView recyclerView;
    /**
     * selectCountry is looked up inside the add-user dialog each time that dialog opens, so it is
     * null until the first open.
     */
    LinearLayout emptyLayout,statsLinearLayout,selectCountry;
    ProgressBar progressBar;
    ProgressBar progressBarCenter;
    /**
     * Belongs to the add-user dialog and is reassigned each time the dialog opens; checkRequest
     * reads it, so it must only run while that dialog exists.
     */
    EditText phoneNumberET;
    Spinner spinner;

    /**
     * Written by the spinner listener below; making a selection does not trigger a request by
     * itself.
     */
    String selectedSpinner = "";
    /**
     * Day-month-year text, split on '-' with the day first when the single-date picker opens.
     */
    String dateString = "";
    /**
     * This list is replaced, not only changed, by date resets and by first responses. Page 1
     * therefore builds a new adapter around the current object, while later pages are appended in
     * place and only need notifyDataSetChanged.
     */
    ArrayList<RegisteredUser> registeredUsers = new ArrayList<>();
    RegisteredUsersAdapter registeredUsersAdapter;
    /**
     * Totals for the current range. They feed the stat tiles, and the details dialog reads them at
     * tap time.
     */
    RegisteredUserStat registeredUserStat = new RegisteredUserStat();
    /**
     * Prefix put before the GVT total in both the tiles and the details dialog.
     */
    String currency = "";
    /**
     * True until the first response after screen load or a date change. That response replaces the
     * list and stats and is stored with UserAPI.setRegisteredUser; later responses only append
     * rows.
     */
    boolean first_search = true;
    /**
     * The range bounds are day-month-year strings. The pickers split them on '-' with the day
     * first, the end picker parses the start with dd-MM-yyyy, and changeToAPIDate converts both
     * before each request.
     */
    String startDateString;
    TextView summaryDateFrom;
    TextView summaryDateTo;
    String endDateString;
    TextView viewAllTv;
    /**
     * Reloaded from the country table each time the add-user dialog opens, and shared with the
     * searchable country picker.
     */
    ArrayList<Country> countries;

    // ALL USERS
    private boolean loading = true;
    /**
     * Rows asked for per request; the same value is sent for every page of a range.
     */
    int page_limit = 10;
    int USERS_TOTAL = 0;
    /**
     * USERS_PAGE is the page last requested or received. USERS_TOTAL_PAGES is the server's page
     * count, and the scroll listener stops asking once USERS_PAGE reaches it.
     */
    int USERS_PAGE = 1;
    int USERS_TOTAL_PAGES = 0;
    /**
     * Replaced whenever page 1 arrives; the scroll listener always reads whichever manager is
     * current.
     */
    LinearLayoutManager manager;
    /**
     * Filled by the scroll listener from manager each time the list reaches its bottom.
     */
    int pastVisiblesItems = 0;
    int visibleItemCount = 0;
    int totalItemCount = 0;

    // ADD USER DIALOG VIEWS
    String phone_number = "";
    /**
     * Set by the preselection loop or by the country picker. checkRequest re-reads phone_code from
     * countryCodeTV, so the shown pin is the value that gets sent.
     */
    String phone_code = "";
    String country_code = "";
    TextView countryCodeTV;
    /**
     * Built again on each tap of the add icon; a successful checkRequest cancels it.
     */
    Dialog userDialog;
    ImageView helpIconBtn,newUserIconBtn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the root view itself.
        return inflater.inflate(R.layout.fragment_activator, container, false);
    }

    /**
     * Wires the whole screen. init must come first because every later step touches the views it
     * finds.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // INITIALIZE VIEWS.
        init(view);
        // The centre spinner stays up until the first server response, which hides it in either
        // outcome.
        progressBar.setVisibility(View.GONE);
        progressBarCenter.setVisibility(View.VISIBLE);
        // GET FROM AND TO DATES AND SET TEXT.
        startDateString = AppConstants.getFirstDayOfMonth();
        endDateString = AppConstants.getCurrentDate();
        summaryDateFrom.setText(AppConstants.changeToStringDate(startDateString));
        summaryDateTo.setText(AppConstants.changeToStringDate(endDateString));
        // Read once; a currency change only shows up after the view is created again.
        currency = WalletAPI.get().getCurrency();
        // Shows whatever UserAPI holds straight away, before the request below returns. onResponse
        // hands each first result to UserAPI.setRegisteredUser.
        UserAPI.RegisteredUsersResponse registeredUsersResponse = UserAPI.getRegisteredUsers();
        this.registeredUsers = registeredUsersResponse.data;
        this.registeredUserStat = registeredUsersResponse.count;
        updateStat(registeredUserStat);
        // This adapter wraps the list object assigned just above; page 1 of the request replaces
        // both adapter and manager.
        registeredUsersAdapter = new RegisteredUsersAdapter(getActivity(), this.registeredUsers);
        recyclerView.setAdapter(registeredUsersAdapter);
        manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);

        try {
            // Runs with USERS_PAGE 1 and first_search true, so its response replaces both the list
            // and the stat tiles.
            getAllRegisteredUsers(startDateString, endDateString, page_limit, USERS_PAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the bottom bar is hidden here; the centre one waits for the response.
        progressBar.setVisibility(View.GONE);

        // SHOW NAVIGATION DRAWER.
        drawerIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the toggle when the fragment is detached. MainActivity.drawer is a static
                // field shared with the activity.
                if( getActivity() != null ) {
                    if( MainActivity.drawer.isOpen()) {
                        MainActivity.drawer.close();
                    }
                    else {
                        MainActivity.drawer.open();
                    }
                }
            }
        });
        // DATE TEXTVIEW. INITIALY IT SHOWS CURRENT DATE.
        String todaysDate = AppConstants.getCurrentDate();
        // The single-date label starts at today, formatted by changeToStringDate.
        datePickerTV.setText( AppConstants.changeToStringDate(todaysDate));
        dateString = AppConstants.getCurrentDate();
        updateStat(registeredUserStat);

        // Builds the same three labels as the tiles. It reads registeredUserStat when tapped, so
        // it always reflects the latest first-page response.
        viewAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<KeyValuePair> details = new ArrayList<>();
                details.add(new KeyValuePair("Total No. of Signups", registeredUserStat.getNo_of_signups()+""));

                details.add(new KeyValuePair("Total GVT",currency + registeredUserStat.getTotal_gtv()));

                details.add(new KeyValuePair("Topups above 300",registeredUserStat.getNo_of_topups_above_300()+""));

                showDetails(getActivity(),details);
            }
        });
        // SPINNER HANDLE CLICKS.
        final String dropdownItems[] = {"All Users", "Last 7 days" ,"This Month","This Year"};
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>( getActivity() , android.R.layout.simple_spinner_item , dropdownItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        // Only stores a filter value in selectedSpinner; nothing is reloaded here.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if( dropdownItems[position].equalsIgnoreCase("All")) {
                        selectedSpinner = "";
                    } else if( dropdownItems[position].equalsIgnoreCase("Incoming") ) {
                        selectedSpinner = "inward";
                    } else if( dropdownItems[position].equalsIgnoreCase("Outgoing")) {
                        selectedSpinner = "outward";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Opens AppConstants.REFERRAL_HELP in any app that handles a browsable ACTION_VIEW intent.
        helpIconBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                browserIntent.setData(Uri.parse(AppConstants.REFERRAL_HELP));
                startActivity(browserIntent);
            }
        });

        // Builds a new add-user dialog on each tap. It cannot be dismissed by touching outside, so
        // only cancelBtn or a valid submit closes it. The shared fields are repointed at this
        // dialog's views.
        newUserIconBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userDialog = new Dialog(getActivity());
                userDialog.setContentView(R.layout.add_activator_user);
                userDialog.setCancelable(false);
                countryCodeTV = userDialog.findViewById(R.id.activatorAccCountryCode);
                phoneNumberET = userDialog.findViewById(R.id.activatorAccPhoneNumberEditText);
                selectCountry = userDialog.findViewById(R.id.activatorAccCountryLayout);
                countryImage = userDialog.findViewById(R.id.activatorAccCountryImage);
                Button accVerifyAddBtn = userDialog.findViewById(R.id.addBtn);
                countries = new ArrayList<>();
                ImageView cancelBtn = userDialog.findViewById(R.id.cancelBtn);

                // Opens the database and applies a pending update when DatabaseHelper.mNeedUpdate
                // is set, before the country table is read.
                DatabaseHelper myDbHelper = new DatabaseHelper(getActivity());
                myDbHelper.getReadableDatabase();
                // CHECK FOR DATABASE UPDATES.
                if( DatabaseHelper.mNeedUpdate) {
                    myDbHelper.updateDataBase();
                    Log.d( "DB UP" , "Database updated");
                }

                countries = myDbHelper.getCountry();
                // Upper-cases the device country code, though the match below ignores case anyway.
                // If the code is null, equalsIgnoreCase is false for every row, so no country is
                // preselected and the country fields keep their previous values.
                String code = AppConstants.getUserCountry(getActivity());
                if( code != null ) {
                    code = code.toUpperCase();
                }
                // The loop does not stop at a match, so if two rows share a code the last one
                // wins.
                for(int i=0; i<countries.size(); i++) {
                    if( countries.get(i).getCode().equalsIgnoreCase(code)) {
                        countryImage.setImageBitmap(countries.get(i).getImage());
                        country_code = countries.get(i).getCode();
                        phone_code = countries.get(i).getPin();
                        countryCodeTV.setText(countries.get(i).getPin());
                    }
                }

                // Opens the searchable picker over the same countries list; a pick overwrites the
                // flag, pin and codes.
                selectCountry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getCountries(getActivity(),countries);
                    }
                });

                // Any exception from validation or sending is swallowed here, so a failure leaves
                // the dialog open with no message.
                accVerifyAddBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            checkRequest();
                        } catch (Exception e) {

                        }
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        userDialog.cancel();
                    }
                });
                userDialog.show();

            }
        });

        /*
            START DATE PICKER.
         */
        summaryDateFrom.setOnClickListener(new View.OnClickListener() {
            // Start-date picker. It is capped at today and preset from startDateString.
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.setTitle("Select start date");
                dialog.setContentView(R.layout.date_picker_dialog);
                dialog.setCancelable(true);

                final DatePicker datePicker = dialog.findViewById(R.id.datePicker);
                // No start date after today can be picked.
                datePicker.setMaxDate(new Date().getTime());

                // DEFAULT DATES.
                String startDateParts[] = startDateString.split("-");
                // Reads day, month and year from positions 0, 1 and 2. If a part is not a number,
                // that part stays 0 and the picker opens on whatever those values give.
                int day = 0;
                int month = 0;
                int year = 0;
                try {
                    year = Integer.parseInt(startDateParts[2]);
                    month = Integer.parseInt(startDateParts[1]);
                    day = Integer.parseInt(startDateParts[0]);
                } catch (NumberFormatException numberFormatException) {

                }

                // DatePicker months are zero-based, so a stored month of 3 opens as picker month
                // 2. The listener updates the label live before OK is pressed.
                datePicker.init(year, month-1, day, new StartDateChangedListener());

                Button dateOkButton = dialog.findViewById(R.id.dateOk);

                dateOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Written without zero padding: picker month 0 becomes "1" and day 5 stays
                        // "5".
                        startDateString = datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear();
                        summaryDateFrom.setText( AppConstants.changeToStringDate(startDateString));
                        // Clearing first also empties the list the current adapter holds, so the
                        // adapter is told at once. Paging restarts at page 1, and first_search
                        // makes the response replace the list and the stats.
                        registeredUsers.clear();
                        registeredUsersAdapter.notifyDataSetChanged();
                        registeredUsers = new ArrayList<>();
                        USERS_PAGE = 1;
                        first_search = true;
                        try {
                            // Shows a blocking progress dialog, which both request callbacks hide.
                            AppConstants.showDialog(getActivity());
                            getAllRegisteredUsers(startDateString, endDateString, page_limit, USERS_PAGE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The picker closes at once; the list refills when the response arrives.
                        dialog.cancel();
                    }
                });

                dialog.show();
            }
        });

        /*
            END DATE PICKER.
         */
        summaryDateTo.setOnClickListener(new View.OnClickListener() {
            // End-date picker, bounded from the chosen start date up to today.
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.setTitle("Select end date");
                dialog.setContentView(R.layout.date_picker_dialog);
                dialog.setCancelable(true);

                final DatePicker datePicker = dialog.findViewById(R.id.datePicker);
                // INCASE THE DATE IS LESS THAN STARTDATE.
                // SimpleDateFormat ignores the number of pattern letters when parsing digits
                // between separators, so the unpadded strings written by the OK handlers still
                // parse.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                Date startDate = null;
                try {
                    startDate = sdf.parse(startDateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The minimum date comes from the parsed start, so the end can never be set before
                // it.
                long startMillis = startDate.getTime();

                // setMinDate is called before init, so the preset date is checked against the new
                // bounds.
                datePicker.setMinDate( startMillis  );
                datePicker.setMaxDate(new Date().getTime());

                // DEFAULT DATES.
                String endDateParts[] = endDateString.split("-");
                int day = 0;
                int month = 0;
                int year = 0;
                try {
                    year = Integer.parseInt(endDateParts[2]);
                    month = Integer.parseInt(endDateParts[1]);
                    day = Integer.parseInt(endDateParts[0]);
                }
                catch (NumberFormatException numberFormatException) {

                }

                // Same zero-based month shift as the start picker, with live label updates.
                datePicker.init(year, month-1, day, new EndDateChangedListener());

                Button dateOkButton = dialog.findViewById(R.id.dateOk);

                dateOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the same unpadded format and the same reset as the start picker, so
                        // the list refills from page 1 of the new range.
                        endDateString = datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear();
                        summaryDateTo.setText( AppConstants.changeToStringDate(endDateString));
                        registeredUsers.clear();
                        registeredUsersAdapter.notifyDataSetChanged();
                        registeredUsers = new ArrayList<>();
                        USERS_PAGE = 1;
                        first_search = true;
                        try {
                            AppConstants.showDialog(getActivity());
                            getAllRegisteredUsers(startDateString, endDateString, page_limit, USERS_PAGE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.cancel();
                    }
                });

                dialog.show();
            }
        });

        datePickerTV.setOnClickListener(new View.OnClickListener() {
            // Picker for the single day only. It changes dateString and its label and sends no
            // request.
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity() );
                dialog.setTitle("Select date");
                dialog.setContentView(R.layout.date_picker_dialog);
                dialog.setCancelable(true);

                final DatePicker datePicker = dialog.findViewById(R.id.datePicker);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date today = null;
                try {
                    today = sdf.parse(AppConstants.getCurrentDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                today.getTime();

                // DEFAULT DATES.
                String dateParts[] = dateString.split("-");
                // Split day-first, like the range pickers; a non-numeric part stays 0.
                int day = 0;
                int month = 0;
                int year = 0;
                try {
                    year = Integer.parseInt(dateParts[2]);
                    month = Integer.parseInt(dateParts[1]);
                    day = Integer.parseInt(dateParts[0]);
                } catch (NumberFormatException numberFormatException) {

                }

                // With no change listener, the label only changes when OK is pressed.
                datePicker.init(year, month-1, day, null);

                Button dateOkButton = dialog.findViewById(R.id.dateOk);

                dateOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dateString = datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear();
                        datePickerTV.setText(AppConstants.changeToStringDate(dateString));
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });


        // Loads further pages when the user drags to the end of the list.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false only when the list cannot move further down,
                // which is the bottom.
                if( !recyclerView.canScrollVertically(1) ) {
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    if (loading) {
                        // For example, with 10 rows, the first visible at position 6 and 4
                        // visible, 6 + 4 >= 10, so the next page is due.
                        if( visibleItemCount + pastVisiblesItems >= totalItemCount )
                        {
                            // With page 2 of 3 loaded it asks for page 3; at page 3 of 3 it asks
                            // for nothing.
                            if( USERS_PAGE < USERS_TOTAL_PAGES ) {
                                // Closed before the request so that further scroll events cannot
                                // request the same page again. onResponse and onErrorResponse
                                // reopen it.
                                loading = false;
                                progressBar.setVisibility(View.VISIBLE);
                                try {
                                    // The pre-increment stores the new page before the call.
                                    // onResponse then overwrites it with the server's page, and
                                    // onErrorResponse sets it back.
                                    getAllRegisteredUsers(startDateString, endDateString, page_limit, ++USERS_PAGE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });






    }

    /**
     * Finds the fragment's own views. Dialog views are found separately, each time a dialog opens.
     */
    private void init(View v) {
        drawerIcon = v.findViewById(R.id.homeFragDrawerIcon);
        newUserIconBtn = v.findViewById(R.id.activatorFragAddIcon);
        helpIconBtn = v.findViewById(R.id.activatorFragHelpIcon);
        spinner = v.findViewById(R.id.activatorFragSpinner);
        datePickerTV = v.findViewById(R.id.activatorFragDate);
        recyclerView = v.findViewById(R.id.activatorFragmentRecyclerView);
        emptyLayout = v.findViewById(R.id.activatorFragmentNoTransLayout);
        progressBar = v.findViewById(R.id.activatorFragCenterProgress);
        statsLinearLayout = v.findViewById(R.id.userStatsLinearLayout);
        progressBar = v.findViewById(R.id.activatorFragBottomProgress);
        progressBarCenter = v.findViewById(R.id.activatorFragCenterProgress);
        summaryDateFrom = v.findViewById(R.id.activatorFromDateTv);
        summaryDateTo = v.findViewById(R.id.activatorToDateTv);
        viewAllTv = v.findViewById(R.id.viewAllAccountSummary);

    }



    /*
        GET ALL REGISTERED USERS.
     */
    public void getAllRegisteredUsers(String startDate,String endDate,int limit,int page_number) {
        // Converts both dates with changeToAPIDate and asks UserAPI.signupStats for one page, with
        // an empty string as the extra filter. A JSONException while building the request is only
        // printed, and no callback then runs.
        try {
            String fromDate = AppConstants.changeToAPIDate(startDate);
            String toDate = AppConstants.changeToAPIDate(endDate);

            UserAPI.signupStats(fromDate, toDate, limit, page_number,"", new Response.Listener<UserAPI.RegisteredUsersResponse>() {
                @Override
                public void onResponse(UserAPI.RegisteredUsersResponse response) {
                    // The server's page and page count replace the local counters, so paging
                    // follows what the server reports.
                    USERS_PAGE = response.count.getPage();
                    USERS_TOTAL = response.count.getTotalPages();
                    USERS_TOTAL_PAGES = response.count.getTotalPages();
                    // Page 1 starts from an empty list object.
                    if( USERS_PAGE == 1 ) {
                        registeredUsers.clear();
                        registeredUsers = new ArrayList<>();
                    }
                    // A first response takes response.data as the list and refreshes the tiles.
                    // Later pages are appended, so two pages of 10 give 20 rows.
                    if( first_search ) {
                        UserAPI.setRegisteredUser(response);
                        registeredUsers = response.data;
                        registeredUserStat = response.count;
                        updateStat(registeredUserStat);
                        first_search = false;
                    } else {
                        registeredUsers.addAll(response.data);
                    }

                    // An empty result swaps the list for the empty-state layout and stops both
                    // spinners.
                    if (registeredUsers.size() < 1) {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        progressBarCenter.setVisibility(View.INVISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        // Page 1 needs a new adapter because registeredUsers is a different object
                        // from the one the old adapter holds. Later pages add to that same object,
                        // so a notify is enough.
                        if( USERS_PAGE == 1 ) {
                            registeredUsersAdapter = new RegisteredUsersAdapter(getActivity(), registeredUsers);
                            recyclerView.setAdapter(registeredUsersAdapter);
                            manager = new LinearLayoutManager(getActivity());
                            recyclerView.setLayoutManager(manager);
                        } else {
                            registeredUsersAdapter.notifyDataSetChanged();
                        }
                        progressBar.setVisibility(View.GONE);
                        progressBarCenter.setVisibility(View.INVISIBLE);
                    }
                    // Reopens paging for the scroll listener and closes the blocking dialog a date
                    // change may have shown.
                    loading = true;
                    AppConstants.hideDialog();
                }


            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Hides the blocking dialog first, then reports the error through
                    // AppConstants.displayVolleyError.
                    AppConstants.hideDialog();
                    try {
                        AppConstants.displayVolleyError(getActivity(), error);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    progressBar.setVisibility(View.GONE);
                    progressBarCenter.setVisibility(View.INVISIBLE);
                    // The failed page was not loaded, so the next scroll asks for it again.
                    USERS_PAGE = page_number - 1;
                    loading = true;
                }
            });
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Writes raw day-month-year text while the wheel moves; OK replaces it with the
     * changeToStringDate form.
     */
    class StartDateChangedListener implements DatePicker.OnDateChangedListener {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            summaryDateFrom.setText(dayOfMonth + "-" + (monthOfYear+1) + "-" + year);
        }
    }

    class EndDateChangedListener implements DatePicker.OnDateChangedListener {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            summaryDateTo.setText(dayOfMonth + "-" + (monthOfYear+1) + "-" + year);
        }
    }





    /**
     * Removes the old tiles first so that repeated calls do not stack them, then adds three tiles
     * in a fixed order.
     */
    private void updateStat(RegisteredUserStat regStat) {
        statsLinearLayout.removeAllViews();
        ArrayList<UserStat> userStats = new ArrayList<>();
        UserStat userStat = new UserStat(regStat.getNo_of_signups()+"","Total No. of Signups");
        userStats.add(userStat);

        userStat = new UserStat(currency + regStat.getTotal_gtv(),"Total GVT");
        userStats.add(userStat);

        userStat = new UserStat(regStat.getNo_of_topups_above_300()+"","Topups above 300");
        userStats.add(userStat);
        // Tiles get view ids 1, 2 and 3 in the order they are added.
        int tileId = 1;
        for (UserStat item : userStats) {
            addUserSummary(statsLinearLayout,tileId,item);
            tileId++;
        }
    }


    /**
     * Inflates each tile with no parent and then adds it to layout. Any failure only logs when
     * AppConstants.DEBUG_APP is set, so that tile is skipped.
     */
    private void addUserSummary(LinearLayout layout,int id,UserStat userStat) {
        try {

            View tile = getLayoutInflater().inflate(R.layout.single_user_stat_grid, null);
            tile.setId(id);
            TextView amtTv = tile.findViewById(R.id.userStatAmt);
            TextView descTv = tile.findViewById(R.id.userStatDesc);
            amtTv.setText(userStat.getAmt());
            descTv.setText(userStat.getDesc());
            layout.addView(tile);

        } catch (Exception e) {
            if (AppConstants.DEBUG_APP) {
                Log.e("ERROR",e.getMessage());
            }
        }
    }

    /**
     * Lists the given label and value pairs through TransReceiptAdapter; OK or a touch outside
     * closes the dialog.
     */
    private void showDetails(Context context,ArrayList<KeyValuePair> keyValuePairArrayList) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.details_activiator_stats);
        dialog.setCancelable(true);

        ListView listView = dialog.findViewById(R.id.activatorStatDetailsList);
        Button okBtn = dialog.findViewById(R.id.okayBtn);
        TransReceiptAdapter transReceiptAdapter = new TransReceiptAdapter(context,keyValuePairArrayList);
        listView.setAdapter(transReceiptAdapter);

        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Searchable country list. Each keystroke filters the adapter, and a submit is consumed and
     * does nothing further.
     */
    private void getCountries(Context context, ArrayList<Country> countries) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.select_country_activity);
        dialog.setCancelable(true);
        SearchView mySearch = dialog.findViewById(R.id.countrySearch);
        ListView myList = dialog.findViewById(R.id.countryListView);
        final CountrySearchAdapter adt = new CountrySearchAdapter(context,countries);
        myList.setAdapter(adt);
        mySearch.setSubmitButtonEnabled(false);
        mySearch.setIconifiedByDefault(false);
        mySearch.setQueryHint("Search");
        mySearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adt.getFilter().filter(newText);
                return false;
            }
        });
        myList.setTextFilterEnabled(true);
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the row through the AdapterView, so a position within the filtered list
                // still maps to the right country.
                Country country = (Country) adapterView.getItemAtPosition(i);
                countryImage.setImageBitmap(country.getImage());
                country_code = country.getCode();
                phone_code = country.getPin();
                countryCodeTV.setText(country.getPin());
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Checks run in order: country pin, empty number, then length. A 7-character number fails the
     * last check and shows INVALID_PHONE_NUMBER. The dialog stays open on any failure.
     */
    private boolean checkRequest() {
        phone_number = phoneNumberET.getText().toString().trim();
        phone_code = countryCodeTV.getText().toString().trim();
        if( phone_code.equals(AppConstants.EMPTY_STRING) ) {
            AppConstants.getInstance().displayErrorDialog(getActivity(),AppConstants.INVALID_SELECTED_COUNTRY);
            return false;
        }

        if( phone_number.equals(AppConstants.EMPTY_STRING) ) {
            AppConstants.getInstance().displayErrorDialog(getActivity(),AppConstants.INVALID_PHONE_NUMBER);
            return false;
        }

        if( phone_number.length() < 8 ) {
            AppConstants.getInstance().displayErrorDialog(getActivity(),AppConstants.INVALID_PHONE_NUMBER);
            return false;
        }
        // Only after validation passes is the field cleared, the dialog closed and the blocking
        // progress shown.
        phoneNumberET.setText("");
        userDialog.cancel();
        try {
            AppConstants.showDialog(getActivity());
            // AppConstants.formatPhoneNumber joins the number with the pin before sending, along
            // with country_code.
            addActivatorUser(AppConstants.formatPhoneNumber(phone_number,phone_code),country_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Sends the number through UserAPI.addActivatorUser. Both callbacks hide the progress dialog
     * that checkRequest showed; success shows a confirmation and failure logs the error and
     * displays it.
     */
    private void addActivatorUser(String phone_number,String country_code) throws JSONException {
        UserAPI.addActivatorUser(phone_number,new Response.Listener<NetworkSearchQueryResponse>() {
            @Override
            public void onResponse(NetworkSearchQueryResponse response) {
                AppConstants.hideDialog();
                AppConstants.displaySuccessDialog(getActivity(),"Activator user added successfully");
            }


        }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            AppConstants.hideDialog();
                Log.e("ERROR", error.toString());
                try {
                    AppConstants.displayVolleyError(getActivity(), error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    });
}

}

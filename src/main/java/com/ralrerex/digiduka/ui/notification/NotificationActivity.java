/*
 * Shows a paged list of notifications fetched through NotificationAPI.search. onCreate requests
 * page 1, and a scroll listener requests the next page when the list reaches its bottom and the
 * last response reported more pages. The success callback in getAllNotification reads page, total
 * and totalPages from the response's count object and appends the data to notifyClasses. The first
 * response also builds the adapter and layout manager; later responses only notify the adapter.
 * The loading flag is cleared before a scroll-triggered request and set again in both callbacks,
 * so scrolling does not start a second request while one it started is pending.
 */
package com.ralrerex.digiduka.ui.notification;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.adapters.NotificationAdapter;
import com.ralrerex.digiduka.model.api.NotificationAPI;
import com.ralrerex.digiduka.model.object_class.NotifyClass;
import com.google.gson.Gson;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;

import org.json.JSONException;

public class NotificationActivity extends AppCompatActivity {

    NotificationAdapter notificationAdapter;
    ArrayList<NotifyClass> notifyClasses;
    LinearLayout emptyNotificationLayout;
    ProgressBar progressBar;
    ProgressBar progressBarCenter;
    RecyclerView recyclerView;
    ImageView backBtn, settingBtn;

    LinearLayoutManager manager;
    /**
     * Read from manager on each scroll event that reaches the bottom, and used only in the
     * next-page check.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;

    /**
     * Stays true until the first successful response, which creates the adapter and sets manager;
     * until then manager is unset.
     */
    boolean first_search = true;

    /**
     * Gate for the scroll listener: cleared when it requests a page, and set back to true in both
     * the success and the error callback.
     */
    private boolean loading  = true;

    /**
     * Page size passed as the limit of every request.
     */
    int page_limit = 10;
    /**
     * Page counters are overwritten from each response's count object; NOTIFICATIONS_PAGE starts at
     * 1 for the first request, and a failed request sets it back to the page before the one asked.
     */
    int NOTIFICATIONS_TOTAL     = 0;
    int NOTIFICATIONS_PAGE      = 1;
    int NOTIFICATIONS_TOTAL_PAGES = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        progressBar = findViewById(R.id.notificationBottomProgress);
        progressBarCenter = findViewById(R.id.notificationCenterProgress);
        emptyNotificationLayout = findViewById(R.id.notificationNoTransLayout);
        recyclerView = findViewById(R.id.notiClassRecycleView);
        backBtn = findViewById(R.id.notiClassBackBtn);
        settingBtn = findViewById(R.id.notiActSettingBtn);
        ImageView helpIcon = findViewById(R.id.activityHelpBtn);

        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the Intercom help center only when a network is available; otherwise it
                // shows the app's internet error dialog.
                if(AppConstants.getInstance().isNetworkAvailable(NotificationActivity.this)){
                    Intercom.client().displayHelpCenter();
                }else{
                    AppConstants.getInstance().displayErrorDialog(NotificationActivity.this, AppConstants.INTERNET_ERROR_MSG);
                }
            }
        });

        progressBar.setVisibility(View.GONE);
        progressBarCenter.setVisibility(View.VISIBLE);
        notifyClasses = new ArrayList<>();

        // getAllNotification hands its results to listeners, so the center progress bar made
        // visible above stays shown until a callback hides it.
        try {
            AppConstants.showDialog(NotificationActivity.this);
            getAllNotification("app", page_limit, NOTIFICATIONS_PAGE);
            AppConstants.hideDialog();
        } catch (JSONException e) { e.printStackTrace(); }

        // Load the next page once the list is scrolled to its bottom
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false once the list cannot move further down.
                if (!recyclerView.canScrollVertically(1)) {
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();

                    if(loading) {
                        // Example: with a page size of 10, a first response reporting totalPages 3
                        // and the list at its bottom, 6 visible items plus first position 4 is at
                        // least 10, and page 1 is below 3. Page 2 is then requested, because the
                        // pre-increment stores 2 before the call.
                        if(visibleItemCount + pastVisiblesItems >= totalItemCount && NOTIFICATIONS_PAGE < NOTIFICATIONS_TOTAL_PAGES){
                            loading = false;
                            progressBar.setVisibility(View.VISIBLE);
                            try {
                                getAllNotification("app", page_limit, ++NOTIFICATIONS_PAGE);
                            } catch (JSONException e) { e.printStackTrace(); }
                        }
                    }
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(NotificationActivity.this, NotificationSetting.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getAllNotification(String filter_screen, int limit, int page_number) throws JSONException {
        NotificationAPI.search(filter_screen, limit, page_number,
            new Response.Listener<NotificationAPI.NotificationResponse>() {
                @Override
                public void onResponse(NotificationAPI.NotificationResponse response) {
                    Gson gson = new Gson();
                    // The page number from the response overwrites the value the scroll listener
                    // incremented.
                    NOTIFICATIONS_PAGE = gson.fromJson(response.count.get("page"), Integer.class);
                    NOTIFICATIONS_TOTAL = gson.fromJson(response.count.get("total"), Integer.class);
                    NOTIFICATIONS_TOTAL_PAGES = gson.fromJson(response.count.get("totalPages"), Integer.class);

                    // A page-1 response starts the list afresh instead of appending to earlier
                    // items.
                    if(NOTIFICATIONS_PAGE == 1){
                        notifyClasses.clear();
                        notifyClasses = new ArrayList<>();
                    }

                    // Only the first response is passed to NotificationAPI.set. It binds the
                    // adapter to notifyClasses and attaches the layout manager that the scroll
                    // listener reads.
                    if(first_search){
                        Log.v("TEST", "First time of call");
                        NotificationAPI.set(response);
                        notifyClasses.addAll(response.data);
                        notificationAdapter = new NotificationAdapter(NotificationActivity.this, notifyClasses);
                        recyclerView.setAdapter(notificationAdapter);
                        manager = new LinearLayoutManager(NotificationActivity.this);
                        recyclerView.setLayoutManager(manager);
                        first_search = false;
                    } else {
                        Log.v("TEST", "Not the First time of call");
                        // Later pages are appended to the same list the adapter already holds, so
                        // a full refresh notification is enough.
                        notifyClasses.addAll(response.data);
                        notificationAdapter.notifyDataSetChanged();
                    }

                    // An empty result shows the empty-state layout in place of the RecyclerView;
                    // both branches hide both progress bars.
                    if(notifyClasses.size()<1){
                        recyclerView.setVisibility(View.GONE);
                        emptyNotificationLayout.setVisibility(View.VISIBLE);
                        progressBarCenter.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }else{
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyNotificationLayout.setVisibility(View.GONE);
                        progressBarCenter.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                    // Re-arms the scroll listener so the next bottom-reached event can request
                    // another page.
                    loading = true;
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // If showing the Volley error throws, the dialog is hidden instead and the
                    // exception is printed.
                    try {
                        AppConstants.displayVolleyError(NotificationActivity.this, error);
                    }catch (Exception e){
                        AppConstants.hideDialog();
                        e.printStackTrace();
                    }
                    progressBarCenter.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // Re-enabled on error too, and the failed page was not loaded, so a later
                    // scroll to the bottom requests it again.
                    NOTIFICATIONS_PAGE = page_number - 1;
                    loading = true;
                }
            });
    }
}

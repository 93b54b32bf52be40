/*
 * Service that checks a pending payment's outcome every five seconds on the main thread's Handler.
 * Each run reads the stored transaction ID and stops the service when it is empty. Otherwise it
 * calls ConfirmPaymentPage.pollingResponse and schedules itself again, stopping anyway after six
 * polls. Elsewhere the ID is cleared once an outcome is known, which ends the loop at its next
 * run.
 */
package com.ralrerex.digiduka.model.api;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.ui.payment.ConfirmPaymentPage;

import org.json.JSONException;

public class PollingAPI extends Service {

    /**
     * 5000 ms between polls.
     */
    public static final long DEFAULT_SYNC_INTERVAL = 1000 * 5;

    Context context;


    private Handler handler;

    /**
     * Counts polls: starting at 1 and stopping above 6 allows six polls, about 25 seconds from
     * first to last. A new start command does not reset it.
     */
    int counter = 1;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while the loop runs restarts that loop instead of adding a second one.
        if (handler == null)
            handler = new Handler();
        handler.removeCallbacks(runnableService);
        handler.post(runnableService);
        // START_STICKY lets the system recreate the service after killing it; a recreated instance
        // starts its count at 1 again.
        return START_STICKY;
    }


    private Runnable runnableService = new Runnable() {
        @Override
        public void run() {
            if (counter > 6) {
                stopSelf();
                return;
            }

            String transactionId = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_TRANSACTION_ID, "");
            Log.d("POLLING TEST", "Polling Transaction ID = " + transactionId);
            if (transactionId.equalsIgnoreCase(AppConstants.EMPTY_STRING)) {
                Log.d("POLLING TEST", "STopped Polling ");
                stopSelf();
                return;
            }

            try {

                // A JSONException from the poll is printed, and the loop still schedules the next
                // run.
                ConfirmPaymentPage.pollingResponse();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            handler.postDelayed(runnableService, DEFAULT_SYNC_INTERVAL);
            counter++;
        }
    };

    @Override
    public void onDestroy() {
        // Removing pending runs keeps a poll from firing after the service is gone.
        handler.removeCallbacks(runnableService);
        stopSelf();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}

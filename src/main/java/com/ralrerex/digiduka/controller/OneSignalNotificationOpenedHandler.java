/*
 * Handles taps on OneSignal notifications by reading an optional transaction_id from the payload's
 * extra data and starting an activity from the stored context. When an ID is present it opens
 * MainActivity with that ID as extras; otherwise it opens NotificationActivity.
 */
package com.ralrerex.digiduka.controller;

import android.content.Context;
import android.content.Intent;

import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.ui.notification.NotificationActivity;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    /**
     * ApplicationController passes the application context here, not an activity.
     */
    Context ctx;

    public OneSignalNotificationOpenedHandler(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;

        // Stays empty when the payload or the key is missing or unreadable, which sends the tap to
        // NotificationActivity.
        String transactionId ="";
        try{
            if (data != null && data.has("transaction_id")) transactionId = data.getString("transaction_id");
        }catch (JSONException e){
            e.printStackTrace();
        }


        Intent intent;

        if (transactionId.equals("")){
            intent = new Intent(ctx,NotificationActivity.class);
            // NEW_TASK is required when starting from a non-activity context. REORDER_TO_FRONT
            // brings an existing instance of the activity forward instead of stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            ctx.startActivity(intent);
        }else {
            intent = new Intent(ctx,MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Example: transaction_id "T1" yields the extras TRANS="TRANS" and TRANS_ID="T1".
            intent.putExtra("TRANS","TRANS");
            intent.putExtra("TRANS_ID",transactionId);
            ctx.startActivity(intent);
        }

    }
}

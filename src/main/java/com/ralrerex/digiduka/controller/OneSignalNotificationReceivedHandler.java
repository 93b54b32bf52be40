/*
 * Reacts to a push notification that arrives while the app is in the foreground. The payload's
 * extra data supplies a transaction ID, a message and a status, which are held in fields. When the
 * ID is set and the app package is running, the transaction is looked up. A dialog is shown only
 * if a stored transaction ID exists and the transaction is still pending. A status containing
 * "successful" gives a success dialog; one containing "failed" gives a failure dialog with a
 * retry. Both paths clear the stored ID first, which also ends PollingAPI's loop, and exceptions
 * are caught and logged.
 */
package com.ralrerex.digiduka.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.model.api.TransactionAPI;
import com.ralrerex.digiduka.model.object_class.AppRunningClass;
import com.ralrerex.digiduka.model.object_class.TransactionRequestClass;
import com.ralrerex.digiduka.ui.payment.AddSendMoney;
import com.ralrerex.digiduka.ui.payment.ConfirmPaymentPage;
import com.ralrerex.digiduka.ui.payment.PayBillService;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    /**
     * Callback to implement in your app to handle when a notification is
     * received while your app is running in the foreground
     */

    String transID = "", transMSG = "", serviceStatus = "";
    /**
     * Context supplied at construction; it is used for the running-app check at the start of
     * handling.
     */
    Context ctx;

    public OneSignalNotificationReceivedHandler(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void notificationReceived(OSNotification notification) {
        try {

            // additionalData holds the custom key/value pairs sent with the notification, separate
            // from its title and body.
            JSONObject data = notification.payload.additionalData;

            Log.d("NOTI DATA", data.toString());

            if (data != null) {
                try {
                    // Each key is read only if present, and a missing key resets its field to the
                    // empty string, so a value from the previous notification is not carried over.
                    if (data.has("transaction_id"))
                        transID = data.getString("transaction_id");
                    else
                        transID = "";
                    if (data.has("message"))
                        transMSG = data.getString("message");
                    else
                        transMSG = "";
                    if (data.has("status"))
                        serviceStatus = data.getString("status");
                    else
                        serviceStatus = "";

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String authToken = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN);

            // The result is unused; the auth token does not gate the handling below
            if (ctx != null) {
                authToken.equals("");
            }

            // Handling needs a non-empty transaction ID and the app's own package running;
            // otherwise the method does nothing further.
            if (!transID.equals("") && AppRunningClass.isAppRunning(ctx, "com.ralrerex.digiduka")) {

                try {
                    // Kept per notification: the dialog buttons read this copy, not the field that
                    // the next notification overwrites.
                    final String transID = this.transID;
                    // Looks up the transaction named by the notification; its payment type later
                    // decides which screen Retry opens.
                    final TransactionRequestClass transactionRequest = TransactionAPI.getTransactionRequestById(transID);
                    final String payType = transactionRequest.getPaymentType();
                    // The stored ID is the one saved while a payment awaits its outcome; here it
                    // is only logged.
                    String storedTransID = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_TRANSACTION_ID);
                    // A dialog appears only when a payment is awaiting its outcome (stored ID not
                    // empty) and the looked-up transaction is still pending. The status is
                    // compared without regard to case, so "PENDING" and "Pending" both pass. A
                    // settled transaction, or a second notification after the stored ID was
                    // cleared, falls through to the log line below.
                    if (transactionRequest != null && !ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_TRANSACTION_ID).equalsIgnoreCase(AppConstants.EMPTY_STRING)
                            && transactionRequest.getStatus().toLowerCase().equalsIgnoreCase("pending")) {

                        // Matching is by substring, so a status such as "payment successful" also
                        // counts; the success test runs before the failure test.
                        if (serviceStatus.contains("successful")) {
                            // Only the in-memory transaction object is updated here.
                            transactionRequest.setStatus("successful");
                            Log.d("NOTI DATA successful ", serviceStatus + " --- " + storedTransID);

                            // Clearing the stored ID stops PollingAPI at its next run and makes
                            // any later notification for this payment fail the check above, so the
                            // dialog appears once.
                            ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_TRANSACTION_ID, "");

                            // The dialog is attached to whichever activity is in front rather than
                            // to ctx, since a Dialog needs an activity window to show.
                            final Dialog dialog = new Dialog(ActivityLifecycleCollector.getCurrentActivity());
                            dialog.setContentView(R.layout.dialog_success_pop_layout);
                            // Not cancelable, so back press and outside touches cannot dismiss it;
                            // only its two buttons close it.
                            dialog.setCancelable(false);

                            Button successPopViewDetails = dialog.findViewById(R.id.successPopViewDetails);
                            Button successPopClose = dialog.findViewById(R.id.successPopClose);
                            TextView successPopTitle = dialog.findViewById(R.id.successPopTitle);
                            TextView successPopMessage = dialog.findViewById(R.id.successPopMessage);

                            successPopMessage.setText(transMSG);


                            // View details closes the dialog and opens MainActivity with the TRANS
                            // marker and this notification's transaction ID.
                            successPopViewDetails.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.cancel();
                                    Intent receiptIntent = new Intent(ActivityLifecycleCollector.getCurrentActivity(), MainActivity.class);
                                    receiptIntent.putExtra("TRANS", "TRANS");
                                    receiptIntent.putExtra("TRANS_ID", transID);
                                    ActivityLifecycleCollector.getCurrentActivity().startActivity(receiptIntent);
                                }
                            });

                            // Close opens MainActivity with the SERVICE marker when the front
                            // activity is a ConfirmPaymentPage, and in every case dismisses the
                            // dialog.
                            successPopClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (ActivityLifecycleCollector.getCurrentActivity() instanceof ConfirmPaymentPage) {
                                        Intent intent = new Intent(ActivityLifecycleCollector.getCurrentActivity(), MainActivity.class);
                                        intent.putExtra("SERVICE", "SERVICE");
                                        ActivityLifecycleCollector.getCurrentActivity().startActivity(intent);
                                    } else if (ActivityLifecycleCollector.getCurrentActivity() == new ConfirmPaymentPage()) {
                                        Intent intent = new Intent(ActivityLifecycleCollector.getCurrentActivity(), MainActivity.class);
                                        intent.putExtra("SERVICE", "SERVICE");
                                        ActivityLifecycleCollector.getCurrentActivity().startActivity(intent);
                                    } else if (ActivityLifecycleCollector.getCurrentActivity() == new ConfirmPaymentPage()) {
                                        Intent intent = new Intent(ActivityLifecycleCollector.getCurrentActivity(), MainActivity.class);
                                        intent.putExtra("SERVICE", "SERVICE");
                                        ActivityLifecycleCollector.getCurrentActivity().startActivity(intent);
                                    } else if (ActivityLifecycleCollector.getCurrentActivity() == new ConfirmPaymentPage()) {
                                        Intent intent = new Intent(ActivityLifecycleCollector.getCurrentActivity(), MainActivity.class);
                                        intent.putExtra("WALLET", "WALLET");
                                        ActivityLifecycleCollector.getCurrentActivity().startActivity(intent);
                                    }
                                    dialog.cancel();
                                }
                            });
                            dialog.show();
                        } else if (serviceStatus != null && serviceStatus.contains("failed") && payType != null) {
                            transactionRequest.setStatus("failed");
                            Log.d("NOTI DATA failed ", serviceStatus + " --- " + storedTransID);

                            // Cleared as on success, with the same effect on polling and on repeat
                            // notifications.
                            ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_TRANSACTION_ID, "");

                            // Same non-cancelable, activity-bound dialog as the success case,
                            // using the failure layout.
                            final Dialog dialog = new Dialog(ActivityLifecycleCollector.getCurrentActivity());
                            dialog.setContentView(R.layout.dialog_failed_pop_layout);
                            dialog.setCancelable(false);

                            Button failedPopOkayBtn = dialog.findViewById(R.id.failedPopOkayBtn);
                            Button failedPopRetryBtn = dialog.findViewById(R.id.failedPopRetryBtn);
                            TextView failedPopTitle = dialog.findViewById(R.id.failedPopTitle);
                            TextView failedPopMessage = dialog.findViewById(R.id.failedPopMessage);

                            failedPopMessage.setText(transMSG);

                            // Okay only dismisses the dialog; no screen is reopened.
                            failedPopOkayBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.cancel();
                                }
                            });

                            // Retry reopens the entry screen for the same transaction ID. Add and
                            // send money go to AddSendMoney with the matching key; every other
                            // type goes to PayBillService with the service id of a freshly fetched
                            // transaction, or of the one fetched above if that fetch fails.
                            failedPopRetryBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (transID != null & !transID.equalsIgnoreCase(AppConstants.EMPTY_STRING)) {
                                        // Payment types are compared case-insensitively against
                                        // the ADD_MONEY and SEND_MONEY constants; both go to
                                        // AddSendMoney, with the key extra carrying which of the
                                        // two it is.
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
                                            TransactionRequestClass latestRequest = transactionRequest;
                                            try {
                                                latestRequest = TransactionAPI.getTransactionRequestById(transID);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            Intent payBill = new Intent(ActivityLifecycleCollector.getCurrentActivity(), PayBillService.class);

                                            payBill.putExtra("TRANS_ID", transID);

                                            // PayBillService receives the service id under the key
                                            // "id", along with the transaction ID.
                                            payBill.putExtra("id", latestRequest.getService_id());

                                            ActivityLifecycleCollector.getCurrentActivity().startActivity(payBill);

                                        }
                                    }
                                    // The dialog is dismissed whether or not a screen was
                                    // launched, for example when the ID is empty.
                                    dialog.cancel();
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        // Reached when no payment is awaiting an outcome or the transaction is no
                        // longer pending.
                        Log.d("POLLING TEST", "Cannot show notification");

                    }

                } catch (Exception e) {
                    // Any exception from the lookup or from building the dialogs lands here and is
                    // logged.
                    Log.e("noti_receive_error", e.getMessage());
                }

            }
        } catch (Exception e) {
            // Outer guard: a malformed payload or a failed preference read is only printed, so
            // exceptions do not leave the callback.
            e.printStackTrace();
        }
    }
}

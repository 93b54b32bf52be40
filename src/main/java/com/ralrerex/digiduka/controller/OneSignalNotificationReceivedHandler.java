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

/**
 * Handles notifications that arrive while the app is in the foreground. It reads transaction
 * fields from the payload and, for a transaction that is still pending and whose ID is still
 * stored, shows a success or failure dialog over the current activity.
 */
public class OneSignalNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    /**
     * Callback to implement in your app to handle when a notification is
     * received while your app is running in the foreground
     */

    String transID = "", transMSG = "", serviceStatus = "";
    /**
     * Context given at construction. It is used only for the app-running check, not for building
     * the dialogs.
     */
    Context ctx;

    public OneSignalNotificationReceivedHandler(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Any exception is caught and logged below, so a malformed payload never propagates back into
     * the OneSignal callback.
     */
    @Override
    public void notificationReceived(OSNotification notification) {
        try {

            JSONObject data = notification.payload.additionalData;

            Log.d("NOTI DATA", data.toString());

            if (data != null) {
                // Each field is reset to "" when its key is absent, so values from an earlier
                // notification do not carry over into this one.
                try {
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

            String status = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN);

            // The result is unused; the auth token does not gate the handling below
            if (ctx != null) {
                status.equals("");
            }

            // Handling continues only when the payload carried a transaction ID and the app
            // process is running.
            if (!transID.equals("") && AppRunningClass.isAppRunning(ctx, "com.ralrerex.digiduka")) {

                try {
                    // Kept per notification: the dialog buttons read this copy, not the field that
                    // the next notification overwrites.
                    final String transID = this.transID;
                    final TransactionRequestClass getTransactionRequestById = TransactionAPI.getTransactionRequestById(transID);
                    final String payType = getTransactionRequestById.getPaymentType();
                    String transIDcurrent = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_TRANSACTION_ID);
                    // A dialog is shown only while a transaction ID is still stored in preferences
                    // and the fetched transaction is still pending. Either dialog clears the
                    // stored ID, so a repeated notification for the same transaction falls to the
                    // log branch instead.
                    if (getTransactionRequestById != null && !ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_TRANSACTION_ID).equalsIgnoreCase(AppConstants.EMPTY_STRING)
                            && getTransactionRequestById.getStatus().toLowerCase().equalsIgnoreCase("pending")) {

                        // The match uses contains, so any status text that includes "successful"
                        // counts. Success is tested first, so a status that also contains "failed"
                        // is treated as success.
                        if (serviceStatus.contains("successful")) {
                            getTransactionRequestById.setStatus("successful");
                            Log.d("NOTI DATA successful ", serviceStatus + " --- " + transIDcurrent);

                            // Clearing the stored ID also ends PollingAPI, which stops once this
                            // preference is empty.
                            ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_TRANSACTION_ID, "");

                            // The dialog is attached to whichever activity is current, not to ctx.
                            // It is not cancelable, so the user must press one of its buttons.
                            final Dialog dialog = new Dialog(ActivityLifecycleCollector.getCurrentActivity());
                            dialog.setContentView(R.layout.dialog_success_pop_layout);
                            dialog.setCancelable(false);

                            Button success_pop_view_details = (Button) dialog.findViewById(R.id.successPopViewDetails);
                            Button success_pop_close = (Button) dialog.findViewById(R.id.successPopClose);
                            TextView success_pop_title = (TextView) dialog.findViewById(R.id.successPopTitle);
                            TextView success_pop_message = (TextView) dialog.findViewById(R.id.successPopMessage);

                            success_pop_message.setText(transMSG);


                            // Opens MainActivity with the TRANS flag and this transaction's ID.
                            success_pop_view_details.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.cancel();
                                    Intent dTransactionsInten = new Intent(ActivityLifecycleCollector.getCurrentActivity(), MainActivity.class);
                                    dTransactionsInten.putExtra("TRANS", "TRANS");
                                    dTransactionsInten.putExtra("TRANS_ID", transID);
                                    ActivityLifecycleCollector.getCurrentActivity().startActivity(dTransactionsInten);
                                }
                            });

                            success_pop_close.setOnClickListener(new View.OnClickListener() {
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
                            getTransactionRequestById.setStatus("failed");
                            Log.d("NOTI DATA failed ", serviceStatus + " --- " + transIDcurrent);

                            ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_TRANSACTION_ID, "");

                            final Dialog dialog = new Dialog(ActivityLifecycleCollector.getCurrentActivity());
                            dialog.setContentView(R.layout.dialog_failed_pop_layout);
                            dialog.setCancelable(false);

                            Button failed_pop_okay_pay_btn = (Button) dialog.findViewById(R.id.failedPopOkayBtn);
                            Button failed_pop_retry_btn = (Button) dialog.findViewById(R.id.failedPopRetryBtn);
                            TextView failed_pop_title = (TextView) dialog.findViewById(R.id.failedPopTitle);
                            TextView failed_pop_title_message = (TextView) dialog.findViewById(R.id.failedPopMessage);

                            failed_pop_title_message.setText(transMSG);

                            failed_pop_okay_pay_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.cancel();
                                }
                            });

                            // Retry reopens the entry screen for the same transaction ID. Add and
                            // send money go to AddSendMoney with the matching key; every other
                            // type goes to PayBillService with the service id of a freshly fetched
                            // transaction, or of the one fetched above if that fetch fails.
                            failed_pop_retry_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (transID != null & !transID.equalsIgnoreCase(AppConstants.EMPTY_STRING)) {
                                        if (payType.equalsIgnoreCase(AppConstants.ADD_MONEY)) {
                                            Intent add = new Intent(ActivityLifecycleCollector.getCurrentActivity(), AddSendMoney.class);
                                            add.putExtra("TRANS_ID", transID);
                                            add.putExtra("key", AppConstants.ADD_MONEY);
                                            ActivityLifecycleCollector.getCurrentActivity().startActivity(add);
                                        } else if (payType.equalsIgnoreCase(AppConstants.SEND_MONEY)) {
                                            Intent add = new Intent(ActivityLifecycleCollector.getCurrentActivity(), AddSendMoney.class);
                                            add.putExtra("TRANS_ID", transID);
                                            add.putExtra("key", AppConstants.SEND_MONEY);
                                            ActivityLifecycleCollector.getCurrentActivity().startActivity(add);
                                        } else {
                                            TransactionRequestClass t = getTransactionRequestById;
                                            try {
                                                t = TransactionAPI.getTransactionRequestById(transID);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            Intent payBill = new Intent(ActivityLifecycleCollector.getCurrentActivity(), PayBillService.class);

                                            payBill.putExtra("TRANS_ID", transID);

                                            payBill.putExtra("id", t.getService_id());

                                            ActivityLifecycleCollector.getCurrentActivity().startActivity(payBill);

                                        }
                                    }
                                    dialog.cancel();
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        // Reached when no transaction ID is stored or the transaction is no longer
                        // pending.
                        Log.d("POLLING TEST", "Cannot show notification");

                    }

                } catch (Exception e) {
                    Log.e("noti_receive_error", e.getMessage());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

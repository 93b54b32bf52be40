/*
 * Asks the server what a transaction would cost before it is sent. Each method builds a GET URL on
 * transactions/confirm with its own query parameters and queues it on the shared
 * NetworkController. The reply reaches the caller's success listener typed as
 * NetworkSearchQueryResponse, or the error listener on failure. The five methods differ only in
 * which recipient and type fields they add. Nothing is stored locally, so the fee reaches callers
 * only through the listeners.
 */
package com.ralrerex.digiduka.model.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.model.network.NetworkController;
import com.ralrerex.digiduka.model.network.NetworkQuery;
import com.ralrerex.digiduka.model.network.NetworkSearchQueryResponse;

import org.json.JSONException;

public class ProcessingFeeAPI {
    public static void checkLoadWalletFee(int service_id, double amount, String source, String phone_number, Response.Listener<NetworkSearchQueryResponse> success, Response.ErrorListener error) throws JSONException {
        // Values are concatenated as they are, so the double prints in Java's default form: an
        // amount of 100 gives "&amount=100.0", and a null source appears as the text "null".
        String url = AppConstants.API_URL + "transactions/confirm?" +
                "service_id=" + service_id +
                "&amount=" + amount +
                "&source=" + source +
                "&phone_number=" + phone_number;

        // The class argument names the type the success listener receives, here the generic
        // NetworkSearchQueryResponse shared by every fee check.
        NetworkQuery<NetworkSearchQueryResponse> query = new NetworkQuery<>(Request.Method.GET, url, success, NetworkSearchQueryResponse.class, error);
        NetworkController.getInstance().addToRequestQueue(query);
    }

    /**
     * Uses the same confirm endpoint as the wallet fee check.
     */
    public static void checkSendMoneyFee(int service_id, double amount, String source, String
            recipient_phone_number, Response.Listener<NetworkSearchQueryResponse> success, Response
                                                 .ErrorListener error) throws JSONException {
        // The counterparty goes in recipient_phone_number rather than phone_number, which is the
        // only difference from the wallet query.
        String url = AppConstants.API_URL + "transactions/confirm?" +
                "service_id=" + service_id +
                "&amount=" + amount +
                "&source=" + source +
                "&recipient_phone_number=" + recipient_phone_number;

        NetworkQuery<NetworkSearchQueryResponse> query = new NetworkQuery<>(Request.Method.GET, url, success, NetworkSearchQueryResponse.class, error);
        NetworkController.getInstance().addToRequestQueue(query);
    }

    /**
     * Airtime checks add the transaction type on top of the send-money fields.
     */
    public static void checkAirtimeFee(int service_id, double amount, String source, String
            recipient_phone_number, String tran_type, Response.Listener<NetworkSearchQueryResponse>
                                               success, Response.ErrorListener error) throws JSONException {
        // tran_type is sent under the key type, ahead of the recipient number.
        String url = AppConstants.API_URL + "transactions/confirm?" +
                "service_id=" + service_id +
                "&amount=" + amount +
                "&source=" + source +
                "&type=" + tran_type +
                "&recipient_phone_number=" + recipient_phone_number;

        NetworkQuery<NetworkSearchQueryResponse> query = new NetworkQuery<>(Request.Method.GET, url, success, NetworkSearchQueryResponse.class, error);
        NetworkController.getInstance().addToRequestQueue(query);
    }

    /**
     * Utility checks carry both the number to notify and the account being paid.
     */
    public static void checkUtilityFee(int service_id, double amount, String source, String
            recipient_phone_number, String tran_type, String account_number, Response.Listener<NetworkSearchQueryResponse> success, Response.ErrorListener error) throws JSONException {
        // Sends recipient_phone_number, type and account_number after the common service_id,
        // amount and source fields.
        String url = AppConstants.API_URL + "transactions/confirm?" +
                "service_id=" + service_id +
                "&amount=" + amount +
                "&source=" + source +
                "&recipient_phone_number=" + recipient_phone_number +
                "&type=" + tran_type +
                "&account_number=" + account_number;

        NetworkQuery<NetworkSearchQueryResponse> query = new NetworkQuery<>(Request.Method.GET, url, success, NetworkSearchQueryResponse.class, error);
        NetworkController.getInstance().addToRequestQueue(query);
    }

    /**
     * The phone number comes before the paybill number in the parameter list, but the paybill
     * number is written first in the query.
     */
    public static void checkOthersFee(int service_id, double amount, String source,String phone_number, String paybill_number, Response.Listener<NetworkSearchQueryResponse> success, Response.ErrorListener error) throws JSONException {
        // The paybill number travels as recipient_number and the phone number as
        // recipient_phone_number. For example, paybill "123" and phone "0700" give
        // "&recipient_number=123&recipient_phone_number=0700".
        String url = AppConstants.API_URL + "transactions/confirm?" +
                "service_id=" + service_id +
                "&amount=" + amount +
                "&source=" + source +
                "&recipient_number=" + paybill_number +
                "&recipient_phone_number=" + phone_number;

        NetworkQuery<NetworkSearchQueryResponse> query = new NetworkQuery<>(Request.Method.GET, url, success, NetworkSearchQueryResponse.class, error);
        NetworkController.getInstance().addToRequestQueue(query);
    }
}

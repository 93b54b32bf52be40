/*
 * sendMoney and loadWallet each build a JSON body and queue a POST on the shared
 * NetworkController, and the reply comes back as a NetworkSearchQueryResponse. Both put the user
 * id in the body rather than the path, and both send the payment service id under the key
 * service_id.
 */
package com.ralrerex.digiduka.model.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.model.network.NetworkController;
import com.ralrerex.digiduka.model.network.NetworkQuery;
import com.ralrerex.digiduka.model.network.NetworkSearchQueryResponse;
import com.ralrerex.digiduka.model.object_class.Wallet;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wallet cache and wallet payments. The cache and the wallets call are CommissionAPI's.
 */
public class WalletAPI {

    public static class WalletResponse {
        /**
         * A list with one entry for each wallet the reply contains.
         */
        public ArrayList<Wallet> data;
    }

    public static Wallet get() {
        return CommissionAPI.get();
    }

    public static void set(Wallet wallet) {
        CommissionAPI.set(wallet);
    }

    public static void wallet(Response.Listener<WalletResponse> responseListener, Response.ErrorListener errorListener) throws JSONException {
        CommissionAPI.wallet(responseListener, errorListener);
    }

    /**
     * Sends money from the wallet to another phone number; the PIN authorises it. The reply's
     * data carries the transaction id to poll.
     */
    public static void sendMoney(String user_id, String source, String recipient_phone_number, int payment_service_id, double amount, String pin, Response.Listener<NetworkSearchQueryResponse> responseListener, Response.ErrorListener errorListener) throws JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("user_id", user_id);
        // Sent under the key service_id, which differs from the parameter name.
        requestParams.put("service_id", payment_service_id);
        requestParams.put("source", source);
        requestParams.put("recipient_phone_number", recipient_phone_number);
        // A double goes into the body as a JSON number, for example 150.5. A NaN or infinite
        // amount makes put throw JSONException before anything is queued.
        requestParams.put("amount", amount);
        requestParams.put("pin", pin);

        NetworkQuery<NetworkSearchQueryResponse> query = new NetworkQuery<>(Request.Method.POST, AppConstants.API_URL + "wallets/transfer", requestParams, responseListener, NetworkSearchQueryResponse.class, errorListener);
        NetworkController.getInstance().addToRequestQueue(query);
    }

    /**
     * Tops the wallet up from the given phone number's payment service. No PIN is sent.
     */
    public static void loadWallet(String user_id, String source, String phone_number, int payment_service_id, double amount, Response.Listener<NetworkSearchQueryResponse> responseListener, Response.ErrorListener errorListener) throws JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("user_id", user_id);
        requestParams.put("service_id", payment_service_id);
        requestParams.put("source", source);
        // The key here is phone_number, where sendMoney uses recipient_phone_number, so the two
        // bodies are not interchangeable.
        requestParams.put("phone_number", phone_number);
        // As in sendMoney, a NaN or infinite amount throws before the request is queued.
        requestParams.put("amount", amount);

        NetworkQuery<NetworkSearchQueryResponse> query = new NetworkQuery<>(Request.Method.POST, AppConstants.API_URL + "wallets/top_up", requestParams, responseListener, NetworkSearchQueryResponse.class, errorListener);
        NetworkController.getInstance().addToRequestQueue(query);
    }
}

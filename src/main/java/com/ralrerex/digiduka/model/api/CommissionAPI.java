/*
 * Keeps the wallet in a local ORMLite table and sends the wallet and commission requests. get and
 * set treat that table as holding a single Wallet. set empties it before writing, and get returns
 * the first row or a new empty Wallet, never null. The network methods each build a NetworkQuery
 * and add it to the NetworkController queue, with results delivered only to the listeners.
 */
package com.ralrerex.digiduka.model.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.network.NetworkController;
import com.ralrerex.digiduka.model.network.NetworkQuery;
import com.ralrerex.digiduka.model.network.NetworkSearchQueryResponse;
import com.ralrerex.digiduka.model.object_class.User;
import com.ralrerex.digiduka.model.object_class.Wallet;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommissionAPI {
    /**
     * Plain holder with a User under data; unlike AuthAPI's type of the same name, it does not
     * extend NetworkSearchQueryResponse.
     */
    public static class OtpAuthResponse {
        public User data;
    }

    public static Wallet get() {
        RuntimeExceptionDao<Wallet, Integer> dao;
        dao = ApplicationController.getInstance().getDatabaseHelper().getWalletRuntimeDao();
        List<Wallet> wallets = dao.queryForAll();

        // Default returned when the table is empty, so callers always receive a Wallet object.
        Wallet wallet = new Wallet();

        if (!wallets.isEmpty()) {
            wallet = wallets.get(0);
        }

        return wallet;
    }

    /**
     * A null wallet leaves the stored one untouched.
     */
    public static void set(Wallet wallet) {

        if (wallet == null)
            return;

        RuntimeExceptionDao<Wallet, Integer> dao;
        dao = ApplicationController.getInstance().getDatabaseHelper().getWalletRuntimeDao();

        // Emptying first keeps the table at one row, which get relies on when it takes row 0.
        ApplicationController.getInstance().getDatabaseHelper().emptyTable(Wallet.class);

        dao.createOrUpdate(wallet);
    }

    /**
     * GETs wallets with an empty JSON body and parses a WalletResponse; nothing here stores the
     * reply.
     */
    public static void wallet(Response.Listener<WalletAPI.WalletResponse> responseListener, Response.ErrorListener errorListener) throws JSONException {
        JSONObject requestParams = new JSONObject();

        NetworkQuery<WalletAPI.WalletResponse> networkQuery;
        networkQuery = new NetworkQuery<>(
                Request.Method.GET,
                AppConstants.API_URL + "wallets",
                requestParams,
                responseListener,
                WalletAPI.WalletResponse.class,
                errorListener
        );

        NetworkController.getInstance().addToRequestQueue(networkQuery);
    }


    /**
     * Posts the source and pin to wallets/redeem; the reply is parsed only into the shared
     * response type.
     */
    public static void redeemCommission(String source, String pin, Response.Listener<NetworkSearchQueryResponse> responseListener, Response.ErrorListener errorListener) throws JSONException {
        JSONObject     requestParams = new JSONObject();
        requestParams.put("source", source);
        requestParams.put("pin", pin);

        NetworkQuery<NetworkSearchQueryResponse> networkQuery;
        networkQuery = new NetworkQuery<>(
                Request.Method.POST,
                AppConstants.API_URL + "wallets/redeem",
                requestParams,
                responseListener,
                NetworkSearchQueryResponse.class,
                errorListener
        );

        NetworkController.getInstance().addToRequestQueue(networkQuery);
    }

    /**
     * Asks services/simulate_cost to price a payment; for serviceId 3 and amount 150.0, the body
     * carries service_id 3 and amount 150.0.
     */
    public static void calculateCommission(int serviceId, double amount, Response.Listener<NetworkSearchQueryResponse> responseListener, Response.ErrorListener errorListener) throws JSONException {
        JSONObject     requestParams = new JSONObject();
        requestParams.put("service_id", serviceId);
        requestParams.put("amount", amount);

        NetworkQuery<NetworkSearchQueryResponse> networkQuery;
        networkQuery = new NetworkQuery<>(
                Request.Method.POST,
                AppConstants.API_URL + "services/simulate_cost",
                requestParams,
                responseListener,
                NetworkSearchQueryResponse.class,
                errorListener
        );

        NetworkController.getInstance().addToRequestQueue(networkQuery);
    }

    /**
     * Uses the external FEES_AND_COMMISSIONS_URL rather than API_URL, and a GET with no body.
     */
    public static void getCommissionPdf(Response.Listener<JsonObject> responseListener, Response.ErrorListener errorListener) throws JSONException {

        NetworkQuery<JsonObject> networkQuery;
        networkQuery = new NetworkQuery<>(
                Request.Method.GET,
                AppConstants.FEES_AND_COMMISSIONS_URL,
                responseListener,
                JsonObject.class,
                errorListener
        );

        NetworkController.getInstance().addToRequestQueue(networkQuery);
    }
}

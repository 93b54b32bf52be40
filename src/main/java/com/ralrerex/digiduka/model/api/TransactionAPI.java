/*
 * Fetches transaction history, statistics and dashboard figures from the server and mirrors them
 * in local ORMLite tables. The network methods queue Volley GETs through NetworkController and
 * deliver typed replies to the listeners. Each set method empties its table and writes the new
 * data, and the matching get method reads it back. When nothing is stored, the getters fall back
 * to a freshly constructed object or an empty list. Transaction requests use the same
 * replace-on-write table and can also be looked up by transaction id.
 */
package com.ralrerex.digiduka.model.api;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.network.NetworkController;
import com.ralrerex.digiduka.model.network.NetworkQuery;
import com.ralrerex.digiduka.model.network.NetworkSearchQueryResponse;
import com.ralrerex.digiduka.model.object_class.DashboardTransactionStat;
import com.ralrerex.digiduka.model.object_class.Transaction;
import com.ralrerex.digiduka.model.object_class.TransactionRequestClass;
import com.ralrerex.digiduka.model.object_class.TransactionStat;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionAPI {

    /**
     * data holds one page of transactions; count is kept as a raw Gson JsonObject rather than
     * mapped to a class.
     */
    public static class TransactionResponse {
        public ArrayList<Transaction> data;
        public JsonObject count;
    }

    public static class TransactionStatResponse {
        public TransactionStat data;
    }

    public static class DashboardTransactionStatResponse {
        public DashboardTransactionStat data;
    }

    /**
     * Returns every cached transaction as last written by set(), or an empty list if none are
     * stored.
     */
    public static ArrayList<Transaction> get() {
        RuntimeExceptionDao<Transaction, Integer> transRuntimeExceptionDao = ApplicationController.getInstance().getDatabaseHelper().getTransactionRuntimeDao();

        List<Transaction> transList = transRuntimeExceptionDao.queryForAll();
        ArrayList<Transaction> transactions = new ArrayList<Transaction>();
        transactions.addAll(transList);

        return transactions;
    }

    public static void set(TransactionResponse response) {

        if (response == null) {
            return;
        }

        RuntimeExceptionDao<Transaction, Integer> transRuntimeExceptionDao = ApplicationController.getInstance().getDatabaseHelper().getTransactionRuntimeDao();

        // A null response or null data keeps the current cache.
        if (response.data == null) {
            return;
        }

        // Clearing first means the table holds only the transactions from the latest response, not
        // an accumulation of pages.
        ApplicationController.getInstance().getDatabaseHelper().emptyTable(Transaction.class);

        for (Transaction trans : response.data) {
            transRuntimeExceptionDao.createOrUpdate(trans);
        }
    }

    /**
     * Builds a paged history URL and adds cash_flow only when it is not empty. For example, limit
     * 20 and page 2 with an empty cash_flow give transactions?end_date=<end_date>&limit=20&page=2.
     */
    public static void search(String end_date, int limit, int page, String cash_flow, final Response.Listener<TransactionResponse> success, final Response.ErrorListener error) throws JSONException {
        String url = "";
        if (cash_flow.equalsIgnoreCase(AppConstants.EMPTY_STRING)) {
            url = AppConstants.API_URL + "transactions?" + "end_date=" + end_date + "&limit=" + limit + "&page=" + page;
        } else {
            url = AppConstants.API_URL + "transactions?" + "end_date=" + end_date + "&limit=" + limit + "&page=" + page + "&cash_flow=" + cash_flow;
        }


        NetworkQuery<TransactionResponse> query = new NetworkQuery<>(Request.Method.GET, url, success, TransactionResponse.class, error);
        NetworkController.getInstance().addToRequestQueue(query);
    }

    public static void details(String trans_id, final Response
            .Listener<NetworkSearchQueryResponse> success, final Response.ErrorListener error) throws JSONException {
        // trans_id goes straight into the path as transactions/{trans_id}, and the reply stays in
        // the generic NetworkSearchQueryResponse form.
        String url = AppConstants.API_URL + "transactions/" + trans_id;

        NetworkQuery<NetworkSearchQueryResponse> query = new NetworkQuery<>(Request.Method.GET, url, success, NetworkSearchQueryResponse
                .class, error);
        NetworkController.getInstance().addToRequestQueue(query);
    }

    public static void transactionStat(String startDate, String endDate, final Response
            .Listener<TransactionStatResponse> success, final Response
                                               .ErrorListener error) throws JSONException {
        // An empty JSON object is passed as the body argument; the date range travels in the query
        // string as start_date and end_date.
        JSONObject jsonObject = new JSONObject();

        NetworkQuery<TransactionStatResponse> query = new NetworkQuery<>(Request.Method.GET, AppConstants.API_URL + "transactions/stats?start_date=" + startDate + "&end_date=" + endDate, jsonObject, success, TransactionStatResponse.class, error);
        NetworkController.getInstance().addToRequestQueue(query);
    }

    public static  void transactionStatWithDate(final Response
                                                        .Listener<TransactionStatResponse> success, final Response
                                                        .ErrorListener error) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // Same stats endpoint, called with no start_date or end_date parameters.
        NetworkQuery<TransactionStatResponse> query = new NetworkQuery<>(Request.Method.GET, AppConstants.API_URL + "transactions/stats" ,jsonObject, success, TransactionStatResponse.class, error);
        NetworkController.getInstance().addToRequestQueue(query);
    }

    /**
     * Returns the first cached row, or a new empty TransactionStat when nothing has been stored.
     */
    public static TransactionStat getTransactionStat() {
        RuntimeExceptionDao<TransactionStat, Integer> transactionStatRuntimeExceptionDao = ApplicationController.getInstance().getDatabaseHelper().getTransactionStatRuntimeDao();

        List<TransactionStat> transactionStatList = transactionStatRuntimeExceptionDao.queryForAll();
        TransactionStat transactionStat = new TransactionStat();

        if (!transactionStatList.isEmpty()){
            transactionStat = transactionStatList.get(0);
        }
        return transactionStat;
    }

    public static void setTransactionStat(TransactionStat transactionStat) {

        if (transactionStat == null) {
            return;
        }

        RuntimeExceptionDao<TransactionStat, Integer> transactionStatRuntimeExceptionDao = ApplicationController.getInstance().getDatabaseHelper().getTransactionStatRuntimeDao();

        // Clearing before writing keeps at most one row, matching getTransactionStat's use of the
        // first row.
        ApplicationController.getInstance().getDatabaseHelper().emptyTable(TransactionStat.class);
        transactionStatRuntimeExceptionDao.createOrUpdate(transactionStat);
    }

    // Dashboard transaction stats
    public static void transactionDashboardStat(final Response
                                                        .Listener<DashboardTransactionStatResponse> success, final Response
                                                        .ErrorListener error) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // Fetches dashboard figures from dashboard_stats; the reply is typed as
        // DashboardTransactionStatResponse.
        NetworkQuery<DashboardTransactionStatResponse> query = new NetworkQuery<>(Request.Method.GET, AppConstants.API_URL + "transactions/dashboard_stats", jsonObject, success, DashboardTransactionStatResponse.class, error);
        NetworkController.getInstance().addToRequestQueue(query);
    }

    public static DashboardTransactionStat getDashboardTransactionStat() {
        RuntimeExceptionDao<DashboardTransactionStat, Integer> transactionDashboardStatRuntimeExceptionDao = ApplicationController.getInstance().getDatabaseHelper().getDashboardTransactionStatRuntimeDao();

        List<DashboardTransactionStat> transactionStatList = transactionDashboardStatRuntimeExceptionDao.queryForAll();
        DashboardTransactionStat transactionStat = new DashboardTransactionStat();

        if (!transactionStatList.isEmpty()){
            // Walks every row and keeps the last one, logging the week_sales size of each row that
            // has it. setDashboardTransactionStat clears the table before writing, so normally
            // there is only one row.
            for (DashboardTransactionStat trans:transactionStatList){
                transactionStat = trans;
                if(transactionStat.getWeek_sales() != null) {
                    Log.d("GRAPH API ", "Size of graph data = " + transactionStat.getWeek_sales().size());
                }
            }
        }
        return transactionStat;
    }

    /**
     * A null argument leaves the cached dashboard row in place; otherwise the table is cleared and
     * the new row written.
     */
    public static void setDashboardTransactionStat(DashboardTransactionStat dashboardTransactionStat) {

        if (dashboardTransactionStat == null) {
            return;
        }

        RuntimeExceptionDao<DashboardTransactionStat, Integer> dashboardTransactionStatRuntimeDao = ApplicationController.getInstance().getDatabaseHelper().getDashboardTransactionStatRuntimeDao();

        ApplicationController.getInstance().getDatabaseHelper().emptyTable(DashboardTransactionStat.class);
        dashboardTransactionStatRuntimeDao.createOrUpdate(dashboardTransactionStat);
    }


    // transaction request

    public static ArrayList<TransactionRequestClass> getTransactionRequest() {
        // Returns all cached requests, or an empty list when none are stored.
        RuntimeExceptionDao<TransactionRequestClass, Integer> transactionRequestRuntimeExceptionDao = ApplicationController.getInstance().getDatabaseHelper().getTransactionRequestClassRuntimeDao();

        List<TransactionRequestClass> transactionList = transactionRequestRuntimeExceptionDao.queryForAll();

        ArrayList<TransactionRequestClass> transactions = new ArrayList<>();
        transactions.addAll(transactionList);
        return transactions;
    }

    /**
     * Scans every cached request and keeps the last one whose transaction id equals id. With no
     * match it returns a new empty TransactionRequestClass rather than null.
     */
    public static TransactionRequestClass getTransactionRequestById(String id) {
        RuntimeExceptionDao<TransactionRequestClass, Integer> transactionRequestRuntimeExceptionDao = ApplicationController.getInstance().getDatabaseHelper().getTransactionRequestClassRuntimeDao();

        List<TransactionRequestClass> transactionList = transactionRequestRuntimeExceptionDao.queryForAll();
        TransactionRequestClass transactionRequestClass = new TransactionRequestClass();
        for (TransactionRequestClass request : transactionList){
            if(request.getTransaction_id().equals(id)){
                transactionRequestClass = request;
            }
        }

        return transactionRequestClass;
    }

    public static void setTransactionRequest(TransactionRequestClass response) {

        if (response == null) {
            return;
        }

        RuntimeExceptionDao<TransactionRequestClass, Integer> transactionRequestRuntimeExceptionDao = ApplicationController.getInstance().getDatabaseHelper().getTransactionRequestClassRuntimeDao();

        if (response == null) {
            return;
        }

        // Like the other setters, this leaves only the latest request in the table, so any earlier
        // request is dropped.
        ApplicationController.getInstance().getDatabaseHelper().emptyTable(TransactionRequestClass.class);
        transactionRequestRuntimeExceptionDao.createOrUpdate(response);
    }
}

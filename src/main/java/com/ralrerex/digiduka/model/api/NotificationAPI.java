/*
 * Caches notifications in a local ORMLite table and requests them from the server. set replaces
 * the whole cache with a response's list, and get copies every cached row into a new list. search
 * fetches one page of a notification type and details fetches one transaction. Each request is
 * queued with NetworkController and answered through the listeners.
 */
package com.ralrerex.digiduka.model.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.network.NetworkController;
import com.ralrerex.digiduka.model.network.NetworkQuery;
import com.ralrerex.digiduka.model.network.NetworkSearchQueryResponse;
import com.ralrerex.digiduka.model.object_class.NotifyClass;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NotificationAPI {
    public static class NotificationResponse {
        public JsonObject count;
        public ArrayList<NotifyClass> data;
    }

    /**
     * Returns a fresh ArrayList, which is empty when nothing is cached.
     */
    public static ArrayList<NotifyClass> get() {
        RuntimeExceptionDao<NotifyClass, Integer> dao;
        dao = ApplicationController.getInstance().getDatabaseHelper().getNotifyClassRuntimeDao();
        List<NotifyClass> response = dao.queryForAll();

        ArrayList<NotifyClass> data = new ArrayList<>();

        data.addAll(response);

        return data;
    }

    public static void set(NotificationResponse notification) {

        if (notification == null)
            return;

        RuntimeExceptionDao<NotifyClass, Integer> dao;
        dao = ApplicationController.getInstance().getDatabaseHelper().getNotifyClassRuntimeDao();

        // A response with no list leaves the cache as it is, while an empty list clears it.
        if (notification.data == null) {
            return;
        }

        // Emptied before writing, so notifications missing from this response do not remain.
        ApplicationController.getInstance().getDatabaseHelper().emptyTable(NotifyClass.class);

        for (NotifyClass item : notification.data) {
            dao.createOrUpdate(item);
        }
    }

    public static void search(String term, int limit, int page, Response.Listener<NotificationResponse> responseListener, Response.ErrorListener errorListener) throws JSONException {
        // Page, limit and term go into the query string unchanged: term "payment", limit 20 and
        // page 2 give notifications?page=2&limit=20&type=payment.
        String url = AppConstants.API_URL + "notifications?page=" + page + "&limit=" + limit + "&type=" + term;

        NetworkQuery<NotificationResponse> networkQuery;
        networkQuery = new NetworkQuery<>(
                Request.Method.GET,
                url,
                responseListener,
                NotificationResponse.class,
                errorListener
        );

        NetworkController.getInstance().addToRequestQueue(networkQuery);
    }

    /**
     * Fetches one transaction by id from transactions/{id}, using the NetworkQuery form without a
     * request body.
     */
    public static void details(String id, Response.Listener<NetworkSearchQueryResponse> responseListener, Response.ErrorListener errorListener) throws JSONException {
        String url = AppConstants.API_URL + "transactions/" + id;

        NetworkQuery<NetworkSearchQueryResponse> networkQuery;
        networkQuery = new NetworkQuery<>(
                Request.Method.GET,
                url,
                responseListener,
                NetworkSearchQueryResponse.class,
                errorListener
        );

        NetworkController.getInstance().addToRequestQueue(networkQuery);
    }
}

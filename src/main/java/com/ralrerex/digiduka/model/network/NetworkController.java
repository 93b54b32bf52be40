/*
 * Keeps one process-wide Volley request queue, a shared GsonBuilder that serializes nulls, and an
 * authorization token. initialize must be called first: getInstance returns null until then, and
 * getRequestQueue needs the stored context. Every request added through addToRequestQueue is
 * tagged with TAG, so cancelPendingRequests(TAG) cancels all of them.
 */
package com.ralrerex.digiduka.model.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralrerex.digiduka.AppConstants;
import com.google.gson.GsonBuilder;

import java.net.CookieHandler;
import java.net.CookieManager;

public class NetworkController {
    public static final String TAG = "ApplicationController";

    private String authorizationToken = "";
    private RequestQueue mRequestQueue;  // Volley Request
    private static NetworkController sInstance;
    private static GsonBuilder gsonBuilder;

    private Context mCtx;

    public NetworkController(Context context) {
        this.mCtx = context;
    }

    /**
     * Repeat calls keep the first instance and builder but install a new default CookieManager
     * each time; HttpURLConnection traffic stores and sends cookies through that manager.
     */
    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkController(context);
        }
        CookieManager manager = new CookieManager();
        CookieHandler.setDefault(manager);

        if (gsonBuilder == null)
            gsonBuilder = new GsonBuilder().serializeNulls();
    }

    public static synchronized NetworkController getInstance() {
        return sInstance;
    }

    public String getAuthorizationToken() {
        return authorizationToken;
    }

    public void setAuthorizationToken(String authorisedToken) {
        if (authorisedToken != null) {
            synchronized (authorizationToken) {
                this.authorizationToken = authorisedToken;
            }
        }
    }

    /**
     * Created on first use from the application context of the stored context, then reused for
     * every later request.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        request.setTag(TAG);
        if (AppConstants.DEBUG_APP)
            Log.e("Adding request to queue", request.getUrl());

        getRequestQueue().add(request);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public static GsonBuilder getGsonBuilder() {
        return gsonBuilder;
    }


}

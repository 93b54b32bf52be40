/*
 * A Volley string request that sends form-encoded parameters taken from a JSONObject and hands the
 * response body, parsed by Gson into a given class, to a typed listener. Volley calls getHeaders
 * and getParams while building the request and parseNetworkResponse on the network thread, then
 * delivers the body to the wrapped StringListener, which either parses it or reports a ParseError.
 * The headers of the latest parsed response are kept in the static RESPONSE_HEADERS, shared by all
 * instances. StringListener needs NetworkController.initialize to have run, since it builds its
 * Gson from the shared builder.
 */
package com.ralrerex.digiduka.model.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetworkQuery<T> extends StringRequest{
    private JSONObject jsonObject;

    /**
     * Overwritten by every response, so concurrent requests see the headers of whichever response
     * was parsed last.
     */
    public static Map<String, String> RESPONSE_HEADERS;


    /**
     * jsonObject must be non-null: debug builds log it here, and getParams later converts it.
     */
    public NetworkQuery(int method, String url, JSONObject jsonObject, Response.Listener<T> listener,
                        Class<T> responseClass, Response.ErrorListener errorListener) {
        super(method, url, new StringListener(listener, responseClass, errorListener), errorListener);
        if(AppConstants.DEBUG_APP)
            Log.e("JsonRequest:", "params = " + jsonObject.toString());
        this.jsonObject = jsonObject;
    }

    public NetworkQuery(int method, String url, Response.Listener<T> listener, Class<T> responseClass,
                        Response.ErrorListener errorListener) {
        super(method, url, new StringListener(listener, responseClass, errorListener), errorListener);
        if(AppConstants.DEBUG_APP)
            Log.e("JsonRequest:", "params = " + url);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {

        Gson gson = new Gson();
        Type stringStringMap = new TypeToken<Map<String, String>>(){}.getType();

        Map<String, String> params = gson.fromJson( jsonObject.toString(), stringStringMap);

        if(AppConstants.DEBUG_APP)
            Log.e("JsonRequestParam:", params.toString());
        return params;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        RESPONSE_HEADERS = response.headers;
        if(AppConstants.DEBUG_APP)
            Log.e("JsonResponseHeadCookie:", String.valueOf(response.statusCode) + " RESPONSE CODE");
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // The base request returns an empty immutable map, which cannot take puts, so a fresh
        // HashMap replaces it.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<>();
        }

        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Accept", "application/json");

        headers.put("app-version",AppConstants.APP_VERSION);

        String authToken = ApplicationController.getInstance().getPreferencesFor(
                AppConstants.PREFERENCE_AUTH_TOKEN, AppConstants.EMPTY_STRING);

        if(authToken != null){
            headers.put("Authorization", "Bearer " + authToken);
        }

        if(AppConstants.DEBUG_APP)
            Log.e("JsonResponseHeader", headers.toString() + " Header");
        return headers;
    }


    //Listener Class

    private static class StringListener<T> implements Response.Listener<String> {
        private Gson gson;
        private Class<T> responseClass;
        private Response.Listener<T> listener;
        private Response.ErrorListener errorListener;

        public StringListener(Response.Listener<T> listener, Class<T> responseClass, Response.ErrorListener errorListener) {
            this.listener = listener;
            this.errorListener = errorListener;
            this.gson = NetworkController.getGsonBuilder().create();
            this.responseClass = responseClass;
        }

        @Override
        public void onResponse(String body) {
            Object parsed = body;
            splitLogs(body);

            if(AppConstants.DEBUG_APP)
                Log.e("JsonResponse", body + "TEST RESPONSE");


            // With a null responseClass the listener receives the body String itself, through the
            // unchecked cast to T.
            // A body that does not parse goes to the error listener as a ParseError.
            if (responseClass != null) {
                try {
                    parsed = gson.fromJson(body, responseClass);
                } catch (JsonSyntaxException e) {
                    errorListener.onErrorResponse(new ParseError(e));
                    return;
                }
            }

            listener.onResponse((T) parsed);
        }


        /**
         * Logs the body in 1000-character slices: for a length of 2500, i runs from 0 to 2, giving
         * 0-1000, 1000-2000 and 2000-2500. A length that is an exact multiple, such as 2000, ends
         * with one empty slice.
         */
        private void splitLogs(String body){
            int i = 0;
            while(i <= body.length() / 1000){
                int start = i * 1000;
                int nextEnd = start + 1000;
                if(nextEnd > body.length())
                    nextEnd = body.length();
                if(AppConstants.DEBUG_APP)
                    Log.e("JsonResponseString", body.substring(start, nextEnd));
                i++;
            }
        }


    }
}

/*
 * Queues the authentication requests the app sends. Each method writes its inputs into a JSON body
 * and wraps it in a NetworkQuery with the HTTP method, an endpoint under API_URL, the class to
 * parse the reply into and the two listeners. It then adds the query to the shared
 * NetworkController queue. Calls return at once, and results arrive only through the listeners.
 * Every method except verify_otp sets a retry policy of MID_TIMEOUT with no retries.
 */
package com.ralrerex.digiduka.model.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.model.network.NetworkController;
import com.ralrerex.digiduka.model.network.NetworkQuery;
import com.ralrerex.digiduka.model.network.NetworkSearchQueryResponse;
import com.ralrerex.digiduka.model.object_class.User;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthAPI {
    /**
     * Reply type of resend_otp and loginPhoneNumber; besides the shared response fields it carries
     * a user_id.
     */
    public static class LoginResponse extends NetworkSearchQueryResponse {
        public String user_id;
    }

    /**
     * Reply wrapper with a User under data.
     */
    public static class OtpAuthResponse extends NetworkSearchQueryResponse {
        public User data;
    }

    /**
     * Posts user_id and otp to auth/verify_otp and parses the reply as a UserResponse; it sets no
     * retry policy of its own.
     */
    public static void verify_otp(String user_id, String otp, Response.Listener<UserAPI.UserResponse> responseListener, Response.ErrorListener errorListener) throws JSONException {
        JSONObject     requestParams = new JSONObject();
        requestParams.put("user_id", user_id);
        requestParams.put("otp", otp);
        NetworkQuery<UserAPI.UserResponse> networkQuery;
        networkQuery = new NetworkQuery<>(
                Request.Method.POST,
                AppConstants.API_URL + "auth/verify_otp",
                requestParams,
                responseListener,
                UserAPI.UserResponse.class,
                errorListener
        );
        NetworkController.getInstance().addToRequestQueue(networkQuery);
    }

    /**
     * Posts to the same auth/verify_otp endpoint as verify_otp and parses a UserResponse; every
     * body value comes from one of the two arguments.
     */
    public static void trueCallerRegister(String user_id, String otp, Response.Listener<UserAPI.UserResponse> responseListener, Response.ErrorListener errorListener) throws JSONException {
        JSONObject     requestParams = new JSONObject();

        requestParams.put("last_name", user_id);
        requestParams.put("last_name", otp);
        requestParams.put("business_name", user_id);
        requestParams.put("service_country", otp);
        requestParams.put("pin", user_id);
        requestParams.put("signup_source", otp);
        requestParams.put("role", user_id);
        requestParams.put("signup_country", otp);
        requestParams.put("phone_number", user_id);
        requestParams.put("date_of_birth", otp);

        requestParams.put("signature", user_id);
        requestParams.put("signature_algorithm", otp);
        requestParams.put("payload", otp);
        requestParams.put("true_caller", otp);

        JSONObject trueCaller = new JSONObject();
        trueCaller.put("signature", otp);
        trueCaller.put("signature_algorithm", otp);
        trueCaller.put("payload", otp);

        // This put replaces the true_caller value set above, so the body sends the signature,
        // algorithm and payload as one JSON string under true_caller.
        requestParams.put("true_caller", trueCaller.toString());


        NetworkQuery<UserAPI.UserResponse> networkQuery;
        networkQuery = new NetworkQuery<>(
                Request.Method.POST,
                AppConstants.API_URL + "auth/verify_otp",
                requestParams,
                responseListener,
                UserAPI.UserResponse.class,
                errorListener
        );

        // DefaultRetryPolicy takes a timeout, a retry count and a backoff multiplier: here one
        // attempt waits MID_TIMEOUT with zero retries, so a slow request is reported as an error
        // rather than sent again.
        networkQuery.setRetryPolicy(
                new DefaultRetryPolicy(AppConstants.MID_TIMEOUT, 0, 1.0F));

        NetworkController.getInstance().addToRequestQueue(networkQuery);
    }

    /**
     * Logs in with a signed payload: the three values are nested, then sent as a string under
     * true_caller to auth/login. loginPhoneNumber also uses that endpoint, but this call parses
     * the reply as a UserResponse.
     */
    public static void trueCallerLogin(String signature, String signature_algorithm, String payload, Response.Listener<UserAPI.UserResponse> responseListener, Response.ErrorListener errorListener) throws JSONException {
        JSONObject     trueCaller = new JSONObject();
        trueCaller.put("signature", signature);
        trueCaller.put("signature_algorithm", signature_algorithm);
        trueCaller.put("payload", payload);

        JSONObject     requestParams = new JSONObject();
        requestParams.put("true_caller", trueCaller.toString());

        NetworkQuery<UserAPI.UserResponse> networkQuery;
        networkQuery = new NetworkQuery<>(Request.Method.POST,
                AppConstants.API_URL + "auth/login",
                requestParams,
                responseListener,
                UserAPI.UserResponse.class,
                errorListener
        );

        networkQuery.setRetryPolicy(
                new DefaultRetryPolicy(AppConstants.MID_TIMEOUT, 0, 1.0F));

        NetworkController.getInstance().addToRequestQueue(networkQuery);
    }


    /**
     * Posts the source and otp to wallets/payment_methods/verify; the reply is parsed only into
     * the shared response type.
     */
    public static void walletVerifyOtp(String source, String otp, Response.Listener<NetworkSearchQueryResponse> responseListener, Response.ErrorListener errorListener) throws JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("source", source);
        requestParams.put("otp", otp);
        NetworkQuery<NetworkSearchQueryResponse> networkQuery;
        networkQuery = new NetworkQuery<>(
                Request.Method.POST,
                AppConstants.API_URL + "wallets/payment_methods/verify",
                requestParams,
                responseListener,
                NetworkSearchQueryResponse.class,
                errorListener
        );

        networkQuery.setRetryPolicy(
                new DefaultRetryPolicy(AppConstants.MID_TIMEOUT, 0, 1.0F));

        NetworkController.getInstance().addToRequestQueue(networkQuery);
    }

    /**
     * Asks auth/resend_otp for a new code for user_id; the reply parses as a LoginResponse, as a
     * phone login's does.
     */
    public static void resend_otp(String user_id, Response.Listener<LoginResponse> responseListener, Response.ErrorListener errorListener) throws JSONException {
        JSONObject     requestParams = new JSONObject();
        requestParams.put("user_id", user_id);
        NetworkQuery<LoginResponse> networkQuery;
        networkQuery = new NetworkQuery<>(
                Request.Method.POST,
                AppConstants.API_URL + "auth/resend_otp",
                requestParams,
                responseListener,
                LoginResponse.class,
                errorListener
        );

        networkQuery.setRetryPolicy(
                new DefaultRetryPolicy(AppConstants.MID_TIMEOUT, 0, 1.0F));

        NetworkController.getInstance().addToRequestQueue(networkQuery);
    }

    /**
     * Starts phone login by posting the number and service country to auth/login, parsing a
     * LoginResponse rather than the UserResponse that trueCallerLogin expects from the same
     * endpoint.
     */
    public static void loginPhoneNumber(String phone_number, String service_country, Response.Listener<LoginResponse> responseListener, Response.ErrorListener errorListener) throws JSONException {
        JSONObject     requestParams = new JSONObject();
        requestParams.put("phone_number", phone_number);
        requestParams.put("service_country", service_country);

        NetworkQuery<LoginResponse> networkQuery;
        networkQuery = new NetworkQuery<>(
                Request.Method.POST,
                AppConstants.API_URL + "auth/login",
                requestParams,
                responseListener,
                LoginResponse.class,
                errorListener
        );

        networkQuery.setRetryPolicy(
                new DefaultRetryPolicy(AppConstants.MID_TIMEOUT, 0, 1.0F));

        NetworkController.getInstance().addToRequestQueue(networkQuery);
    }

    /**
     * Posts an empty JSON body to auth/regenerate_token; the call takes no inputs, and the reply
     * parses as a UserResponse.
     */
    public static void regenerate_token(Response.Listener<UserAPI.UserResponse> responseListener, Response.ErrorListener errorListener) throws JSONException {
        JSONObject     requestParams = new JSONObject();

        NetworkQuery<UserAPI.UserResponse> networkQuery;
        networkQuery = new NetworkQuery<>(
                Request.Method.POST,
                AppConstants.API_URL + "auth/regenerate_token",
                requestParams,
                responseListener,
                UserAPI.UserResponse.class,
                errorListener
        );

        networkQuery.setRetryPolicy(
                new DefaultRetryPolicy(AppConstants.MID_TIMEOUT, 0, 1.0F));

        NetworkController.getInstance().addToRequestQueue(networkQuery);
    }

    /**
     * Posts an empty body to auth/logout and hands back the raw Gson JsonObject, so the caller
     * reads the reply fields itself.
     */
    public static void logout(Response.Listener<JsonObject> responseListener, Response.ErrorListener errorListener) throws JSONException {
        JSONObject     requestParams = new JSONObject();

        NetworkQuery<JsonObject> networkQuery;
        networkQuery = new NetworkQuery<>(
                Request.Method.POST,
                AppConstants.API_URL + "auth/logout",
                requestParams,
                responseListener,
                JsonObject.class,
                errorListener
        );

        networkQuery.setRetryPolicy(
                new DefaultRetryPolicy(AppConstants.MID_TIMEOUT, 0, 1.0F));

        NetworkController.getInstance().addToRequestQueue(networkQuery);
    }
}

/*
 * Static gateway for the signed-in user and for activator sign-ups. The cache methods read and
 * rewrite ORMLite tables through the application's DatabaseHelper, and each rewrite empties a
 * table before inserting, so a table holds one snapshot. The network methods build a JSON body or
 * a URL and hand a NetworkQuery, with its response class and listeners, to the shared
 * NetworkController queue. Nothing here links the two: callers store a reply with set or
 * setRegisteredUser themselves.
 */
package com.ralrerex.digiduka.model.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.network.NetworkController;
import com.ralrerex.digiduka.model.network.NetworkQuery;
import com.ralrerex.digiduka.model.network.NetworkSearchQueryResponse;
import com.ralrerex.digiduka.model.object_class.RegisteredUser;
import com.ralrerex.digiduka.model.object_class.RegisteredUserStat;
import com.ralrerex.digiduka.model.object_class.SmileKycUpload;
import com.ralrerex.digiduka.model.object_class.User;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local user cache plus the user, PIN, KYC and activator endpoints.
 */
public class UserAPI {

    /**
     * The user under data; the same shape as CommissionAPI.OtpAuthResponse.
     */
    public static class UserResponse extends CommissionAPI.OtpAuthResponse {
    }

    /**
     * One record a KYC submission, with its type and status.
     */
    public static class KycStatusResponse {
        public ArrayList<SmileKycUpload> data;
    }

    public static class SmileKycUploadResponse {
        /**
         * Holds the one KYC record a submission creates, unlike the list in KycStatusResponse.
         */
        public SmileKycUpload data;
    }

    /**
     * A page of sign-ups; count holds the paging and the totals.
     */
    public static class RegisteredUsersResponse {
        /**
         * Holds the rows of one page only, and setRegisteredUser stores just this page.
         */
        public ArrayList<RegisteredUser> data;
        /**
         * Stored as the single row of the stat table and read back by getRegisteredUsers.
         */
        public RegisteredUserStat count;
    }

    /**
     * Returns the cached user, or a new empty User when none is stored, so the result is never
     * null.
     */
    public static User get() {
        // Reads every cached row and takes the first; set leaves at most one row, so there is
        // nothing to choose between.
        RuntimeExceptionDao<User, Integer> dao = ApplicationController.getInstance().getDatabaseHelper().getUserRuntimeDao();
        List<User> users = dao.queryForAll();

        // The fallback User is not saved, so changing it touches nothing in the cache until set is
        // called.
        User user = new User();
        if (!users.isEmpty()) {
            user = users.get(0);
        }
        return user;
    }

    /**
     * Replaces the cached user. A null argument leaves the cache untouched.
     */
    public static void set(User user) {

        if (user == null) {
            return;
        }

        RuntimeExceptionDao<User, Integer> dao = ApplicationController.getInstance().getDatabaseHelper().getUserRuntimeDao();

        // Emptying the table first keeps it at one row even when the new user's id differs from
        // the stored one; createOrUpdate alone would keep both rows.
        ApplicationController.getInstance().getDatabaseHelper().emptyTable(User.class);
        dao.createOrUpdate(user);
    }

    public static String getTillNumber() {
        // Goes through get, so with no cached user this returns whatever a fresh User holds.
        return get().getTill_number();
    }

    public static String getRecentBusinessName() {
        return get().getBusiness_name();
    }

    /**
     * Signs a user up. The reply carries the new user_id under data, for verify_otp.
     */
    public static void create(String phone_number, String role, String signup_source, String pin, String first_name, String last_name, String business_name, String service_country, String date_of_birth, String signup_country, Response.Listener<AuthAPI.LoginResponse> responseListener, Response.ErrorListener errorListener) throws JSONException {
        // A null argument drops its key, since JSONObject.put with a null value removes the
        // mapping.
        JSONObject requestParams = new JSONObject();
        requestParams.put("phone_number", phone_number);
        requestParams.put("role", role);
        requestParams.put("signup_source", signup_source);
        requestParams.put("pin", pin);
        requestParams.put("first_name", first_name);
        requestParams.put("last_name", last_name);
        requestParams.put("business_name", business_name);
        requestParams.put("service_country", service_country);
        requestParams.put("date_of_birth", date_of_birth);
        requestParams.put("signup_country", signup_country);

        // The reply type is AuthAPI.LoginResponse, the same as for a login. No user id goes in the
        // path, because the user does not exist yet.
        NetworkQuery<AuthAPI.LoginResponse> query = new NetworkQuery<>(Request.Method.POST, AppConstants.API_URL + "users", requestParams, responseListener, AuthAPI.LoginResponse.class, errorListener);
        NetworkController.getInstance().addToRequestQueue(query);
    }

    /**
     * The user id goes only in the path, and the six profile fields form the body.
     */
    public static void update_user_profile(String user_id, String first_name, String last_name, String email, String business_name, String address, String description, Response.Listener<UserResponse> responseListener, Response.ErrorListener errorListener) throws JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("first_name", first_name);
        requestParams.put("last_name", last_name);
        requestParams.put("email", email);
        requestParams.put("business_name", business_name);
        requestParams.put("address", address);
        requestParams.put("description", description);

        NetworkQuery<UserResponse> query = new NetworkQuery<>(Request.Method.POST, AppConstants.API_URL + "users/" + user_id, requestParams, responseListener, UserResponse.class, errorListener);
        NetworkController.getInstance().addToRequestQueue(query);
    }

    /**
     * Both PINs go in the body and the id goes in the path; the reply has the same UserResponse
     * shape as update_user_profile.
     */
    public static void update_pin(String old_pin, String new_pin, String user_id, Response.Listener<UserResponse> responseListener, Response.ErrorListener errorListener) throws JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("old_pin", old_pin);
        requestParams.put("new_pin", new_pin);

        NetworkQuery<UserResponse> query = new NetworkQuery<>(Request.Method.POST, AppConstants.API_URL + "users/" + user_id + "/update_pin", requestParams, responseListener, UserResponse.class, errorListener);
        NetworkController.getInstance().addToRequestQueue(query);
    }

    /**
     * Needs no token: the phone number and date of birth identify the user, whose id comes back
     * under data.
     */
    public static void reset_pin(String phone_number, String date_of_birth, Response.Listener<NetworkSearchQueryResponse> responseListener, Response.ErrorListener errorListener) throws JSONException {
        // Only the phone number and date of birth are sent, to the auth/reset_pin path rather than
        // a users path.
        JSONObject requestParams = new JSONObject();
        requestParams.put("phone_number", phone_number);
        requestParams.put("date_of_birth", date_of_birth);

        NetworkQuery<NetworkSearchQueryResponse> query = new NetworkQuery<>(Request.Method.POST, AppConstants.API_URL + "auth/reset_pin", requestParams, responseListener, NetworkSearchQueryResponse.class, errorListener);
        NetworkController.getInstance().addToRequestQueue(query);
    }

    public static void checkKycStatus(String user_id, Response.Listener<KycStatusResponse> responseListener, Response.ErrorListener errorListener) throws JSONException {
        // A GET with no body, built with the NetworkQuery constructor that takes no params.
        NetworkQuery<KycStatusResponse> query = new NetworkQuery<>(Request.Method.GET, AppConstants.API_URL + "users/" + user_id + "/kycs", responseListener, KycStatusResponse.class, errorListener);
        NetworkController.getInstance().addToRequestQueue(query);
    }

    /**
     * The uploaded media ids go as one JSON array text under "files", because the body is sent
     * as flat form fields.
     */
    public static void sendKycAddress(String user_id, String type, String address, ArrayList<String> file_ids, Response.Listener<NetworkSearchQueryResponse> responseListener, Response.ErrorListener errorListener) throws JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("type", type);
        requestParams.put("address", address);
        // For ids ["a","b"] the field holds the text ["a","b"], not a nested array.
        requestParams.put("files", new JSONArray(file_ids).toString());

        NetworkQuery<NetworkSearchQueryResponse> query = new NetworkQuery<>(Request.Method.POST, AppConstants.API_URL + "users/" + user_id + "/kycs", requestParams, responseListener, NetworkSearchQueryResponse.class, errorListener);
        NetworkController.getInstance().addToRequestQueue(query);
    }

    /**
     * When filter equals EMPTY_STRING, the filter parameter is left out.
     */
    public static void signupStats(String start_date, String end_date, int limit, int page, String filter, Response.Listener<RegisteredUsersResponse> responseListener, Response.ErrorListener errorListener) throws JSONException {
        // Every argument is appended as given; for example, limit 20 and page 2 add
        // &limit=20&page=2 after the dates.
        String url = AppConstants.API_URL + "users/signup_stats?start_date=" + start_date + "&end_date=" + end_date + "&limit=" + limit + "&page=" + page;
        if (!filter.equalsIgnoreCase(AppConstants.EMPTY_STRING)) {
            url += "&filter=" + filter;
        }

        NetworkQuery<RegisteredUsersResponse> query = new NetworkQuery<>(Request.Method.GET, url, responseListener, RegisteredUsersResponse.class, errorListener);
        // Sent as a GET with the whole query already in the URL.
        NetworkController.getInstance().addToRequestQueue(query);
    }

    /**
     * Returns the cached sign-ups and their stats; both fields are non-null, empty when nothing
     * is cached.
     */
    public static RegisteredUsersResponse getRegisteredUsers() {
        RuntimeExceptionDao<RegisteredUser, Integer> userDao = ApplicationController.getInstance().getDatabaseHelper().getRegisteredUserRuntimeDao();
        RuntimeExceptionDao<RegisteredUserStat, Integer> statDao = ApplicationController.getInstance().getDatabaseHelper().getRegisteredUserStatRuntimeDao();

        RegisteredUsersResponse response = new RegisteredUsersResponse();
        // Copied into a new ArrayList because the field is typed ArrayList while queryForAll
        // returns a List.
        response.data = new ArrayList<>(userDao.queryForAll());

        List<RegisteredUserStat> stats = statDao.queryForAll();
        // A new, unsaved stat object is used when nothing is cached, so callers can read count
        // without a null check.
        response.count = stats.isEmpty() ? new RegisteredUserStat() : stats.get(0);
        return response;
    }

    /**
     * Replaces the cached sign-ups and stats with this page. A null response or null data keeps
     * the cache.
     */
    public static void setRegisteredUser(RegisteredUsersResponse response) {

        // Returning early here keeps a reply without data from clearing the cached page.
        if (response == null || response.data == null) {
            return;
        }

        RuntimeExceptionDao<RegisteredUser, Integer> userDao = ApplicationController.getInstance().getDatabaseHelper().getRegisteredUserRuntimeDao();
        RuntimeExceptionDao<RegisteredUserStat, Integer> statDao = ApplicationController.getInstance().getDatabaseHelper().getRegisteredUserStatRuntimeDao();

        // Both tables are emptied before writing, so only this page survives and earlier pages are
        // dropped. An empty data list leaves the cache empty.
        ApplicationController.getInstance().getDatabaseHelper().emptyTable(RegisteredUser.class);
        ApplicationController.getInstance().getDatabaseHelper().emptyTable(RegisteredUserStat.class);

        for (RegisteredUser user : response.data) {
            userDao.createOrUpdate(user);
        }
        // Without count the stat table stays empty, and getRegisteredUsers then returns a fresh
        // stat object.
        if (response.count != null) {
            statDao.createOrUpdate(response.count);
        }
    }

    public static void addActivatorUser(String phone_number, Response.Listener<NetworkSearchQueryResponse> responseListener, Response.ErrorListener errorListener) throws JSONException {
        JSONObject requestParams = new JSONObject();
        requestParams.put("phone_number", phone_number);

        // Posts the phone number to users/activators, and the reply is the generic
        // NetworkSearchQueryResponse.
        NetworkQuery<NetworkSearchQueryResponse> query = new NetworkQuery<>(Request.Method.POST, AppConstants.API_URL + "users/activators", requestParams, responseListener, NetworkSearchQueryResponse.class, errorListener);
        NetworkController.getInstance().addToRequestQueue(query);
    }
}

/*
 * Wraps the referral and coupon endpoints and keeps a one-row local cache of the user's referral
 * record. getReferral, redeemPromo and getCoupons queue Volley requests through NetworkController
 * and report back only through the listeners passed in. get and set read and replace the cached
 * UserReferral in its ORMLite table, using the DAO from ApplicationController's database helper.
 */
package com.ralrerex.digiduka.model.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.network.NetworkController;
import com.ralrerex.digiduka.model.network.NetworkQuery;
import com.ralrerex.digiduka.model.network.NetworkSearchQueryResponse;
import com.ralrerex.digiduka.model.object_class.CouponClass;
import com.ralrerex.digiduka.model.object_class.UserReferral;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralAPI {

    public static void getReferral(String user_id, Response.Listener<ReferralResponse> success, Response.ErrorListener error) throws JSONException {
        // The user id is spliced into the path, giving users/{user_id}/referrals under API_URL.
        String url = AppConstants.API_URL + "users/"+ user_id +"/referrals";

        NetworkQuery<ReferralResponse> query = new NetworkQuery<>(Request.Method.GET, url, success, ReferralResponse.class, error);
        NetworkController.getInstance().addToRequestQueue(query);
    }

    public static void redeemPromo(String referral_code, String source, Response
            .Listener<NetworkSearchQueryResponse> success, Response.ErrorListener error) throws
            JSONException {

        // The POST body holds a single field, {"code": referral_code}; no other argument is
        // written into it.
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("code", referral_code);

        NetworkQuery<NetworkSearchQueryResponse> query = new NetworkQuery<>(Request.Method.POST, AppConstants.API_URL + "coupons", jsonObject, success, NetworkSearchQueryResponse.class, error);
        NetworkController.getInstance().addToRequestQueue(query);

    }

    public static void getCoupons(Response
                                          .Listener<CouponResponse> success, Response.ErrorListener error) throws
            JSONException {


        // Lists coupons with a plain GET on the same coupons path that redeemPromo posts to.
        NetworkQuery<CouponResponse> query = new NetworkQuery<>(Request.Method.GET, AppConstants.API_URL + "coupons", success, CouponResponse.class, error);
        NetworkController.getInstance().addToRequestQueue(query);

    }

    /**
     * Reply envelopes: the payload sits under a top-level data field, a single referral here and a
     * list of coupons below.
     */
    public static class ReferralResponse {
        public UserReferral data;
    }

    public static class CouponResponse {
        public ArrayList<CouponClass> data;
    }

    /**
     * Returns the first stored row, or a freshly constructed empty UserReferral when the table is
     * empty, so callers do not get null.
     */
    public static UserReferral get() {
        RuntimeExceptionDao<UserReferral, Integer> referralRuntimeExceptionDao = ApplicationController.getInstance().getDatabaseHelper().getUserReferralRuntimeDao();

        List<UserReferral> referrals = referralRuntimeExceptionDao.queryForAll();
        UserReferral userReferral = new UserReferral();
        if (!referrals.isEmpty()) {
            userReferral = referrals.get(0);
        }
        return userReferral;
    }

    public static void set(UserReferral referral) {

        // A null referral leaves the cached row in place.
        if (referral == null) {
            return;
        }

        RuntimeExceptionDao<UserReferral, Integer> userReferralRuntimeExceptionDao = ApplicationController.getInstance().getDatabaseHelper().getUserReferralRuntimeDao();


        // Clearing the table before writing keeps at most one row, which is what lets get() rely
        // on the first row.
        ApplicationController.getInstance().getDatabaseHelper().emptyTable(UserReferral.class);
        userReferralRuntimeExceptionDao.createOrUpdate(referral);
    }
}

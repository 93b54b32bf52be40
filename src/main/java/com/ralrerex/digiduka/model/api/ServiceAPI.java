/*
 * Keeps the catalogue of payable services in a local ORMLite table and sends purchase requests for
 * them. services() and serviceSearch() fetch catalogue data over Volley; set() takes a
 * ServiceResponse and replaces the whole table. The get methods then read the table back,
 * filtering with example objects and sorting by name. airtime, utilities and others post JSON
 * bodies, including the PIN, to their endpoints and deliver a NetworkSearchQueryResponse to the
 * caller's listeners. All network calls share the NetworkController request queue.
 */
package com.ralrerex.digiduka.model.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.network.NetworkController;
import com.ralrerex.digiduka.model.network.NetworkQuery;
import com.ralrerex.digiduka.model.network.NetworkSearchQueryResponse;
import com.ralrerex.digiduka.model.object_class.ServiceClass;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceAPI {

    //api names
    private static String checkFees = "transactions/confirm?";
    /**
     * Each path is appended straight to AppConstants.API_URL with no separator added.
     */
    private static String walletSendMoney = "wallets/transfer";
    private static String buyAirtime = "airtime";
    private static String walletLoad = "wallets/top_up";
    private static String verifyLoadWallet = "wallets/payment_methods/verify";
    private static String walletRedeemComm = "wallets/redeem";
    private static String otherService = "others/paybill";
    private static String commStructure = "services/commissions_list";
    private static String transactions = "transactions?";
    private static String transactionsDetails = "transactions/";
    private static String notification = "notifications?";
    private static String powerUtility = "utilities/power";
    private static String waterUtility = "utilities/water";
    private static String tvUtility = "internet_tv";

    /**
     * Reply envelope for the full catalogue, a list under data, in the shape set() accepts.
     */
    public static class ServiceResponse {
        public ArrayList<ServiceClass> data;
    }

    /**
     * Reply envelope for a single service fetched by id.
     */
    public static class SingleServiceResponse {
        public ServiceClass data;
    }


    /**
     * Unfiltered and unsorted: rows come back in whatever order the table query yields, copied
     * into a new ArrayList.
     */
    public static ArrayList<ServiceClass> get() {
        RuntimeExceptionDao<ServiceClass, Integer> serviceClassRuntimeExceptionDao = ApplicationController.getInstance().getDatabaseHelper().getServiceClassRuntimeDao();

        List<ServiceClass> serviceList = serviceClassRuntimeExceptionDao.queryForAll();

        ArrayList<ServiceClass> services = new ArrayList<>();
        services.addAll(serviceList);
        return services;
    }

    /**
     * Sorts the list in place, so callers must pass a mutable list; every filtered getter below
     * copies into an ArrayList first for this reason.
     */
    private static void sortByName (List<ServiceClass> list){
        Collections.sort(list, new Comparator<ServiceClass>() {
            public int compare(ServiceClass serviceClass1, ServiceClass serviceClass2) {
                String name1 = serviceClass1.getName();
                String name2 = serviceClass2.getName();

                // The comparison ignores case and surrounding spaces: " airtime" sorts before
                // "Bills" because "airtime" < "bills".
                return name1.toLowerCase().trim().compareTo(name2.toLowerCase().trim());
            }

        });
    }

    public static ArrayList<ServiceClass> getServiceByCategory(String category) {
        RuntimeExceptionDao<ServiceClass, Integer> serviceClassRuntimeExceptionDao = ApplicationController.getInstance().getDatabaseHelper().getServiceClassRuntimeDao();
        ServiceClass skeletonSC = new ServiceClass();
        skeletonSC.setCategory(category);
        // ORMLite's queryForMatching turns the template's non-default fields into AND conditions,
        // so only category filters here.
        List<ServiceClass> serviceList = serviceClassRuntimeExceptionDao.queryForMatching(skeletonSC);

        ArrayList<ServiceClass> services = new ArrayList<>();
        services.addAll(serviceList);
        sortByName(services);

        return services;
    }

    public static ArrayList<ServiceClass> getQuickService() {
        RuntimeExceptionDao<ServiceClass, Integer> serviceClassRuntimeExceptionDao = ApplicationController.getInstance().getDatabaseHelper().getServiceClassRuntimeDao();
        ServiceClass skeletonSC = new ServiceClass();
        // Setting the flag to true makes it a match condition; false is the default value and
        // would add no condition.
        skeletonSC.setIs_quick_services(true);
        List<ServiceClass> serviceList = serviceClassRuntimeExceptionDao.queryForMatching(skeletonSC);

        ArrayList<ServiceClass> services = new ArrayList<>();
        services.addAll(serviceList);
        sortByName(services);

        return services;
    }

    public static ArrayList<ServiceClass> getQuickServiceByCategory(String category) {
        RuntimeExceptionDao<ServiceClass, Integer> serviceClassRuntimeExceptionDao = ApplicationController.getInstance().getDatabaseHelper().getServiceClassRuntimeDao();
        ServiceClass skeletonSC = new ServiceClass();
        // Both conditions apply together: quick services that also belong to the given category.
        skeletonSC.setIs_quick_services(true);
        skeletonSC.setCategory(category);
        List<ServiceClass> serviceList = serviceClassRuntimeExceptionDao.queryForMatching(skeletonSC);

        ArrayList<ServiceClass> services = new ArrayList<>();
        services.addAll(serviceList);
        sortByName(services);

        return services;
    }

    public static ArrayList<ServiceClass> getServiceByTopup() {
        RuntimeExceptionDao<ServiceClass, Integer> serviceClassRuntimeExceptionDao = ApplicationController.getInstance().getDatabaseHelper().getServiceClassRuntimeDao();
        ServiceClass skeletonSC = new ServiceClass();
        // Matches only services flagged as top-up providers, sorted by name like the other
        // filters.
        skeletonSC.setIs_top_up_provider(true);
        List<ServiceClass> serviceList = serviceClassRuntimeExceptionDao.queryForMatching(skeletonSC);

        ArrayList<ServiceClass> services = new ArrayList<>();
        services.addAll(serviceList);
        sortByName(services);

        return services;
    }

    public static ArrayList<ServiceClass> getServiceByTransfer() {
        RuntimeExceptionDao<ServiceClass, Integer> serviceClassRuntimeExceptionDao = ApplicationController.getInstance().getDatabaseHelper().getServiceClassRuntimeDao();
        ServiceClass skeletonSC = new ServiceClass();
        // Matches only services flagged as transfer providers.
        skeletonSC.setIs_transfer_provider(true);
        List<ServiceClass> serviceList = serviceClassRuntimeExceptionDao.queryForMatching(skeletonSC);

        ArrayList<ServiceClass> services = new ArrayList<>();
        services.addAll(serviceList);
        sortByName(services);

        return services;
    }

    /**
     * Replaces the cached catalogue with the server's list.
     */
    public static void set(ServiceResponse serviceResponse) {

        if (serviceResponse == null) {
            return;
        }

        RuntimeExceptionDao<ServiceClass, Integer> serviceClassRuntimeExceptionDao = ApplicationController.getInstance().getDatabaseHelper().getServiceClassRuntimeDao();

        // A null response or null data leaves the old catalogue untouched, while an empty list
        // clears the table.
        if (serviceResponse.data == null) {
            return;
        }

        // Emptying first means services the server no longer lists disappear locally;
        // createOrUpdate then writes each entry.
        ApplicationController.getInstance().getDatabaseHelper().emptyTable(ServiceClass.class);

        for (ServiceClass service : serviceResponse.data) {
            serviceClassRuntimeExceptionDao.createOrUpdate(service);
        }
    }

    public static void services(final Response.Listener<ServiceResponse> success, final Response.ErrorListener error) throws JSONException {
        // GETs the full catalogue in ServiceResponse form.
        String url = AppConstants.API_URL + "services";
        NetworkQuery<ServiceResponse> query = new NetworkQuery<>(Request.Method.GET, url, success, ServiceResponse.class, error);
        NetworkController.getInstance().addToRequestQueue(query);
    }

    public static void serviceSearch(int service_id, final Response.Listener<SingleServiceResponse> success, final Response.ErrorListener error) throws JSONException {
        // Fetches one service by id; for example, id 8 requests services/8 and yields a
        // SingleServiceResponse.
        String url = AppConstants.API_URL + "services/" +service_id;
        NetworkQuery<SingleServiceResponse> query = new NetworkQuery<>(Request.Method.GET, url, success, SingleServiceResponse.class, error);
        NetworkController.getInstance().addToRequestQueue(query);
    }

    public static void airtime(int service_id, String source, String phone_number, String
            type, double amount, String pin, boolean is_direct_topup, Response.Listener<NetworkSearchQueryResponse> success, Response.ErrorListener error) throws JSONException {

        // The PIN goes in the JSON body alongside the purchase fields, and is_direct_topup is sent
        // as a JSON boolean.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("service_id", service_id);
        jsonObject.put("source", source);
        jsonObject.put("type", type);
        jsonObject.put("phone_number", phone_number);
        jsonObject.put("amount", amount);
        jsonObject.put("pin", pin);
        jsonObject.put("is_direct_topup", is_direct_topup);

        NetworkQuery<NetworkSearchQueryResponse> query = new NetworkQuery<>(Request.Method.POST, AppConstants.API_URL + buyAirtime, jsonObject, success, NetworkSearchQueryResponse.class, error);
        NetworkController.getInstance().addToRequestQueue(query);
    }


    public static void utilities(int service_id, String source, String paymentType, String
            account_number, String phone_number, double amount, String pin, final Response
                                         .Listener<NetworkSearchQueryResponse> success, final Response
                                         .ErrorListener error) throws JSONException {

        // Stays empty unless service_id matches one of the branches below.
        String url = "";

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("service_id", service_id);
        jsonObject.put("source", source);
        jsonObject.put("type", paymentType);
        jsonObject.put("account_number", account_number);
        jsonObject.put("phone_number", phone_number);
        jsonObject.put("amount", amount);
        jsonObject.put("pin", pin);

        // The endpoint is chosen by service_id: 5 goes to utilities/power, 8 to utilities/water
        // and 9 through 12 to internet_tv. For any other id the URL remains empty, and power
        // requests keep whatever type was passed.
        if (service_id == 5){
            url = AppConstants.API_URL + ServiceAPI.powerUtility;
        }else if(service_id == 8){
            // Water and internet/TV are sent as postpaid only when no payment type was given.
            if (paymentType == null || paymentType.equalsIgnoreCase(AppConstants.EMPTY_STRING)){
                // JSONObject.put replaces the type already stored, so an empty paymentType is
                // overwritten rather than sent beside "postpaid".
                jsonObject.put("type", "postpaid");
            }

            url = AppConstants.API_URL + ServiceAPI.waterUtility;
        }else if (service_id >= 9 &&
                service_id <= 12){

            // Same defaulting as water. For example, id 10 with paymentType "" posts type
            // "postpaid" to API_URL + "internet_tv".
            if (paymentType == null || paymentType.equalsIgnoreCase(AppConstants.EMPTY_STRING)){
                jsonObject.put("type", "postpaid");
            }
            url = AppConstants.API_URL + tvUtility;
        }

        NetworkQuery<NetworkSearchQueryResponse> query = new NetworkQuery<>(Request.Method.POST, url, jsonObject, success, NetworkSearchQueryResponse.class, error);
        NetworkController.getInstance().addToRequestQueue(query);

    }

    public static void others(int service_id, String source, String phone_number, String
            paybill_number, double amount, String pin, String type, final Response
                                         .Listener<NetworkSearchQueryResponse> success, final Response
                                         .ErrorListener error) throws JSONException {

        String url;

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("service_id", service_id);
        jsonObject.put("source", source);
        // The paybill number is sent twice, as account_number and again as paybill_number below.
        jsonObject.put("account_number", paybill_number);
        jsonObject.put("phone_number", phone_number);
        jsonObject.put("paybill_number", paybill_number);
        jsonObject.put("amount", amount);
        jsonObject.put("pin", pin);
        jsonObject.put("type", type);

        // Every call goes to the others endpoint whatever the service_id; the id and type travel
        // only in the body.
        url = AppConstants.API_URL + "others";

        NetworkQuery<NetworkSearchQueryResponse> query = new NetworkQuery<>(Request.Method.POST, url, jsonObject, success, NetworkSearchQueryResponse
                .class, error);
        NetworkController.getInstance().addToRequestQueue(query);
    }

}

package com.ralrerex.digiduka.model.network;

/**
 * The APIService built on NetworkClient's Retrofit.
 */
public class RetrofitClient {

    public static APIService getApiService() {
        return NetworkClient.getRetrofit().create(APIService.class);
    }
}

package com.ralrerex.digiduka.model.network;

import android.os.Handler;
import android.os.Looper;

import com.ralrerex.digiduka.AppConstants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the multipart uploads, on the same base URL as the Volley calls. Built on each
 * call, so it follows API_URL when the mode sets it. Callbacks run on the main thread, as the
 * screens expect (named here since Retrofit only assumes it where the VM is Dalvik).
 */
public class NetworkClient {

    public static Retrofit getRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(AppConstants.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}

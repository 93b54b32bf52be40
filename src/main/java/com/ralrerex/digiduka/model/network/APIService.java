/*
 * Declares the Retrofit endpoints for the app's backend: a version check and several multipart
 * uploads of images and KYC documents. Each method only describes an HTTP request, and a Retrofit
 * instance built elsewhere turns the interface into calls, so the base URL comes from there,
 * except for uploadKyc, whose @Url argument replaces it. getNewVersion returns an RxJava
 * Observable; the other methods return Call objects that callers execute or enqueue. On the
 * uploads that carry them, the caller passes the Authorization and app-version headers on each
 * call.
 */
package com.ralrerex.digiduka.model.network;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.UserAPI;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface APIService {

    @Multipart
    @POST("Sys/getVersion")
    Observable<JsonObject> getNewVersion(
            @PartMap Map<String, RequestBody> map
    );

    @Multipart
    @POST("media")
    Call<ImageUploadResponse> uploadKycImage(
            @Part MultipartBody.Part image,
            @Part("type") RequestBody type,
            @Part("id_type") RequestBody id_type,
            @Part("id_number") RequestBody id_number,
            @Header("app-version") String app_version,
            @Header("Authorization") String authorization
    );


    @Multipart
    @POST("media")
    Call<ImageUploadResponse> uploadImage(
            @Part MultipartBody.Part image,
            @Part("type") RequestBody type,
            @Header("Authorization") String authorization
    );

    /**
     * fullUrl is used as the whole request URL; the type and id fields are String parts that go
     * through Retrofit's converter, while the two images go as file parts.
     */
    @Multipart
    @POST
    Call<ImageUploadResponse> uploadKyc(
            @Url String fullUrl,
            @Part("type") String type,
            @Part("id_type") String id_type,
            @Part("id_number") String id_number,
            @Header("Authorization") String authorization,
            @Header("app-version") String app_version,
            @Part MultipartBody.Part back_image,
            @Part MultipartBody.Part front_image
    );


    @Multipart
    @POST("kycs")
    Call<ImageUploadResponse> getSmileKycBodyResponse(
            @Header("Authorization") String authorization,
            @Header("app-version") String app_version,
            @Part MultipartBody.Part file);


    /**
     * Interface fields are implicitly public static final, so this holds the stored user id, with
     * an empty default, read once; uploadMultipleFilesDynamic takes its path value from its own
     * userId argument.
     */
    String user_id =  ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_USER_ID, "");
    /**
     * {user} in the path is replaced by userId, partMap supplies named text parts, and each entry
     * of photos is added as its own file part.
     */
    @Multipart
    @POST("{user}/kycs2")
    Call<UserAPI.SmileKycUploadResponse> uploadMultipleFilesDynamic(
            @Path("user") String userId,
            @Header("Authorization") String authorization,
            @Header("app-version") String app_version,
            @PartMap Map<String, RequestBody> partMap,
            @Part List<MultipartBody.Part> photos
    );

}

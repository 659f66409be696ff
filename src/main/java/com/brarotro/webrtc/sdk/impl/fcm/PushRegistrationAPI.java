/*
 * Retrofit interface for the push registration endpoint, where one path takes a save (POST), a
 * delete (DELETE) and a token replacement (PUT). Each call sends a JSON body, and save and delete
 * also take the Authorization header value per call.
 */
package com.brarotro.webrtc.sdk.impl.fcm;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * Defines operations to manage push registration.
 *
 */
public interface PushRegistrationAPI {
    @POST("push/registration")
    @Headers({"Content-Type: application/json"})
    Call<SavePushRegistrationResponse> save(@Body SavePushRegistrationRequest body, @Header("Authorization") String auth);
    @HTTP(method = "DELETE", path = "push/registration", hasBody = true)
    @Headers({"Content-Type: application/json"})
    Call<DeletePushRegistrationResponse> unregister(@Body DeletePushRegistrationRequest body, @Header("Authorization") String auth);
    @PUT("push/registration")
    @Headers({"Content-Type: application/json"})
    Call<UpdatePushRegistrationResponse> update(@Body UpdatePushRegistrationRequest body);
}

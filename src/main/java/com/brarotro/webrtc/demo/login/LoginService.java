/*
 * Retrofit interface for the login endpoint: posts a LoginRequest as JSON with the app key in the
 * Authorization header.
 */
package com.brarotro.webrtc.demo.login;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface LoginService {

    @POST("webrtc/1/demo/login")
    @Headers({"Content-Type: application/json"})
    Call<LoginResponse> login(@Body LoginRequest loginRequest, @Header("Authorization") String appKey);
}

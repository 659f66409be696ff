/*
 * Retrofit interface that posts a LogRequest as JSON to the log endpoint, with the app key in the
 * Authorization header.
 */
package com.brarotro.webrtc.demo.service;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface LogService {

    @POST("webrtc/1/log")
    @Headers({"Content-Type: application/json"})
    Call<LogResponse> submitLogs(@Body LogRequest request, @Header("Authorization") String appKey);

}

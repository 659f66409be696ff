/*
 * Declares the Retrofit call that posts a LogBatch as JSON to an absolute URL given per call, with
 * the Authorization header value passed in.
 */
package com.brarotro.webrtc.sdk.impl.call.diagnostics;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface LogApi {
    @Headers("Content-Type: application/json")
    @POST()
    Call<Object> postLogs(@Url String url, @Body LogBatch batch, @Header("Authorization") String authToken);
}

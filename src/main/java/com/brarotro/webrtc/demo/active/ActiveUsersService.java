/*
 * Retrofit description of the active-users request: a GET whose Authorization header value the
 * caller supplies whole.
 */
package com.brarotro.webrtc.demo.active;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;

public interface ActiveUsersService {
  @GET("webrtc/1/demo/active")
  @Headers("Content-Type: application/json")
  Call<ActiveUsersResponse> getActiveUsers(@Header("Authorization") String authorization);
}

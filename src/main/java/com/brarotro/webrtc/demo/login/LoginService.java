package com.brarotro.webrtc.demo.login;

import h.b_2;
import h.y.a_2;
import h.y.i;
import h.y.k;
import h.y.o;

/**
 * Login call at the webrtc/1/demo/login path. appKey is tied to the "Authorization" name.
 */
public interface LoginService {

    @o("webrtc/1/demo/login")
    @k({"Content-Type: application/json"})
    b_2<LoginResponse> login(@a_2 LoginRequest loginRequest, @i("Authorization") String appKey);
}

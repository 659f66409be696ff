package com.brarotro.webrtc.demo.service;

import h.b_2;
import h.y.a_2;
import h.y.i;
import h.y.k;
import h.y.o;

/**
 * Log upload call at the webrtc/1/log path. appKey is tied to the "Authorization" name.
 */
public interface LogService {

    @o("webrtc/1/log")
    @k({"Content-Type: application/json"})
    b_2<LogResponse> submitLogs(@a_2 LogRequest request, @i("Authorization") String appKey);

}

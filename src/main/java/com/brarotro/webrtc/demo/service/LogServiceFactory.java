package com.brarotro.webrtc.demo.service;

import android.content.Context;

import app.region.ApiEndpoints;

import h.s;
import h.x.a.a_2;

public class LogServiceFactory {

    /**
     * Builds a new LogService on every call, with the base URL taken from ApiEndpoints for the
     * given context.
     */
    public static LogService create(Context context) {
        s.b_2 builder = new s.b_2();
        builder.b(ApiEndpoints.getBaseUrl(context));
        builder.a(a_2.f());
        return builder.d().b(LogService.class);
    }

}

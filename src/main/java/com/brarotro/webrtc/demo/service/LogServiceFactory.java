/*
 * Builds a Retrofit LogService whose base URL comes from ApiEndpoints for the given context and
 * whose bodies Gson converts.
 */
package com.brarotro.webrtc.demo.service;

import android.content.Context;

import app.region.ApiEndpoints;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LogServiceFactory {

    /**
     * Each call builds a new Retrofit instance; nothing is cached between calls.
     */
    public static LogService create(Context context) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(ApiEndpoints.getBaseUrl(context));
        builder.addConverterFactory(GsonConverterFactory.create());
        return builder.build().create(LogService.class);
    }

}

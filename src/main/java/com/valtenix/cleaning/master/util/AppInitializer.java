/*
 * Builds an OkHttp client with 10-second connect, read and write timeouts and registers it with
 * RxHttp, together with the config server's base URL.
 */
package com.valtenix.cleaning.master.util;

import android.app.Application;

import com.valtenix.cleaning.master.entity.ApiConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import rxhttp.wrapper.param.RxHttp;

/**
 * Sets up the HTTP client used for the config request.
 */
public class AppInitializer {

    public static void init(Application application) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        // The base URL is read once here, so a later change to its system property has no effect.
        RxHttp.init(client, ApiConfig.getBaseUrl());
    }
}

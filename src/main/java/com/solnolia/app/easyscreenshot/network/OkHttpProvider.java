/*
 * Supplies one OkHttpClient from a static field, so every caller shares the same client and its
 * connection pool.
 */
package com.solnolia.app.easyscreenshot.network;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class OkHttpProvider {
    static OkHttpClient client;

    // Lazily builds one shared client with 60-second timeouts
    public static OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(60, TimeUnit.SECONDS);
            builder.readTimeout(60, TimeUnit.SECONDS);
            builder.writeTimeout(60, TimeUnit.SECONDS);
            // retryOnConnectionFailure lets OkHttp retry quietly after some connection failures,
            // so the same request may be sent more than once.
            builder.retryOnConnectionFailure(true);
            client = builder.build();
        }
        return client;
    }
}

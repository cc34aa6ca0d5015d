package com.solnolia.app.easyscreenshot.network;

import h.z;

import java.util.concurrent.TimeUnit;

public class OkHttpProvider {
    /**
     * Stays null until the first getClient() call; every caller then shares this one instance.
     */
    static z client;

    // Lazily builds one shared client with 60-second timeouts
    public static z getClient() {
        if (client == null) {
            z.a builder = new z.a();
            builder.b(60, TimeUnit.SECONDS);
            builder.c(60, TimeUnit.SECONDS);
            builder.a(60, TimeUnit.SECONDS);
            builder.a(true);
            client = builder.a();
        }
        return client;
    }
}

// Stand-in for a network security module (com.msec): init/start record their state, and the
// interceptor it provides passes every request on unchanged.
package com.msec;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class a_2 {

    private static volatile int flags;
    private static volatile String key;
    private static volatile boolean started;

    /** Module init with flags and a key. */
    public static void a(int initFlags, String initKey) {
        flags = initFlags;
        key = initKey;
    }

    /** Module start. */
    public static void b() {
        started = true;
    }

    /** An okhttp3.Interceptor that proceeds with the request as is. */
    public static Object a() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request());
            }
        };
    }
}

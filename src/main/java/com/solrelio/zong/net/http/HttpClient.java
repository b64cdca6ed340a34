/*
 * Gives Retrofit service proxies for the P base URL in two forms: one that converts bodies with
 * Gson and one that uses the scalars converter, both returning RxJava 2 types. All three methods
 * synchronize on the class, so reset cannot interleave with a lazy build. After NetworkConfig
 * changes, reset must be called before newly created services use the new URL; service objects
 * created earlier keep the Retrofit they were built from.
 */
package com.solrelio.zong.net.http;

import com.solrelio.zong.net.NetworkConfig;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit services on the P base URL. Each Retrofit is built on first use and then
 * cached; reset() drops them so the next call reads NetworkConfig again.
 */
public class HttpClient {

    private static Retrofit sJsonRetrofit;
    private static Retrofit sStringRetrofit;

    public static synchronized <T> T createJsonAPI(Class<T> service) {
        if (sJsonRetrofit == null) {
            sJsonRetrofit = new Retrofit.Builder()
                    .baseUrl(NetworkConfig.getPBaseUrl())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return sJsonRetrofit.create(service);
    }

    public static synchronized <T> T createStringAPI(Class<T> service) {
        if (sStringRetrofit == null) {
            sStringRetrofit = new Retrofit.Builder()
                    .baseUrl(NetworkConfig.getPBaseUrl())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
        }
        return sStringRetrofit.create(service);
    }

    public static synchronized void reset() {
        sJsonRetrofit = null;
        sStringRetrofit = null;
    }
}

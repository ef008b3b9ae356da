/*
 * Hands out one shared Retrofit client tied to the current base URL: getInstance reads
 * NetConfig.getBaseUrl on every call and builds a new client when none exists or the URL differs,
 * and create makes service proxies from it.
 */
package com.android.base.net;

import com.android.base.net.converter.GsonConverterFactory;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The one Retrofit client. Its base URL is {@link NetConfig#getBaseUrl()}; the client is rebuilt
 * when that setting changes.
 */
public class RetrofitClient {
    private static RetrofitClient instance;

    private final String baseUrl;
    private final Retrofit retrofit;

    private RetrofitClient(String baseUrl) {
        this.baseUrl = baseUrl;
        // The same converter factory instance supplies both the OkHttp interceptor and the
        // Retrofit converter.
        GsonConverterFactory converterFactory = GsonConverterFactory.create();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(converterFactory.getInterceptor())
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(converterFactory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static synchronized RetrofitClient getInstance() {
        String baseUrl = NetConfig.getBaseUrl();
        // Services created earlier stay bound to the replaced client and its old URL.
        if (instance == null || !instance.baseUrl.equals(baseUrl)) {
            instance = new RetrofitClient(baseUrl);
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}

/*
 * Builds Retrofit REST clients. createService combines a Gson converter with a fixed timestamp
 * pattern, an OkHttp client with fixed timeouts, BASIC logging routed to the app Logger, and a
 * fixed endpoint, then returns a proxy that implements the given interface. Nothing is cached, so
 * each call creates a new adapter and HTTP client.
 */
package org.mimerel.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import org.mimerel.getgems.util.Logger;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class ServiceGenerator {
    private ServiceGenerator() {
    }

    public static <S> S createService(Class<S> serviceClass) {
        // Dates in bodies are read and written with millisecond precision and a numeric zone
        // offset such as +0000; other shapes fail to parse.
        Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            .create();

        RestAdapter.Builder builder = new RestAdapter.Builder()
            .setLog(new RestAdapter.Log() {
                @Override
                public void log(String message) {
                    Logger.debug("Retrofit", message);
                }
            })
            .setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                }
            })
            .setClient(new OkClient(createClient()))
            .setLogLevel(RestAdapter.LogLevel.BASIC)
            .setEndpoint("https://api.example")
            .setConverter(new GsonConverter(gson));

        RestAdapter adapter = builder.build();

        return adapter.create(serviceClass);
    }

    private static OkHttpClient createClient() {
        OkHttpClient client = new OkHttpClient();

        // A connection gives up after 20 seconds and a read after 30 seconds of waiting; either
        // failure surfaces as a request error.
        client.setConnectTimeout(20, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);

        return client;
    }
}

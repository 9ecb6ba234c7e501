/*
 * Rewrites every outgoing request by appending the query parameters and setting the headers held
 * in two maps, which callers fill through the getters.
 */
package com.dorvafen.mfsdk.client.interceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds its headers and URL parameters to every request.
 */
public class TokenInterceptor implements Interceptor {
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, String> urlParams = new HashMap<>();

    /**
     * Returns the live map, not a copy, so changes apply to every later request.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl.Builder url = request.url().newBuilder();
        for (Map.Entry<String, String> param : urlParams.entrySet()) {
            // addQueryParameter appends, so a name already in the URL ends up there twice.
            url.addQueryParameter(param.getKey(), param.getValue());
        }
        Request.Builder builder = request.newBuilder().url(url.build());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header() replaces any header of the same name already on the request.
            builder.header(header.getKey(), header.getValue());
        }
        return chain.proceed(builder.build());
    }
}

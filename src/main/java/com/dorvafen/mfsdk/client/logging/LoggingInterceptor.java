/*
 * Writes one log entry before each request and one after its response, using the Builder's
 * priority and tags, with the detail set by the Builder's level. When logging is off or the level
 * is NONE, the request passes through untouched.
 */
package com.dorvafen.mfsdk.client.logging;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each request and response through android.util.Log: the request line and status at BASIC,
 * with the headers at HEADERS, with the bodies at BODY.
 */
public class LoggingInterceptor implements Interceptor {
    /**
     * The Builder itself is kept, so changing it after build() changes what this interceptor logs.
     */
    private final Builder builder;

    private LoggingInterceptor(Builder builder) {
        this.builder = builder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!builder.loggable || builder.level == Level.NONE) {
            return chain.proceed(request);
        }
        StringBuilder out = new StringBuilder(request.method()).append(' ').append(request.url());
        // compareTo follows Level's declaration order, so HEADERS and BODY both add headers;
        // reordering Level changes this.
        if (builder.level.compareTo(Level.HEADERS) >= 0) out.append('\n').append(request.headers());
        if (builder.level == Level.BODY && request.body() != null) {
            Buffer buffer = new Buffer();
            // The request body is written into a buffer so it can be logged as UTF-8 text.
            request.body().writeTo(buffer);
            out.append('\n').append(buffer.readUtf8());
        }
        Log.println(builder.priority, builder.requestTag, out.toString());
        Response response = chain.proceed(request);
        // The response line starts with the status code, e.g. "200 " followed by the URL.
        out = new StringBuilder().append(response.code()).append(' ').append(request.url());
        if (builder.level.compareTo(Level.HEADERS) >= 0) out.append('\n').append(response.headers());
        // peekBody copies the body without consuming it, so the caller can still read the returned
        // response; Long.MAX_VALUE sets no size cap.
        if (builder.level == Level.BODY) out.append('\n').append(response.peekBody(Long.MAX_VALUE).string());
        Log.println(builder.priority, builder.responseTag, out.toString());
        return response;
    }

    public static class Builder {
        /**
         * Off by default, so build() without loggable(true) logs nothing.
         */
        private boolean loggable;
        private Level level = Level.BASIC;
        private int priority = Log.DEBUG;
        private String requestTag = "Request";
        private String responseTag = "Response";

        public Builder loggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        public Builder log(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder request(String tag) {
            this.requestTag = tag;
            return this;
        }

        public Builder response(String tag) {
            this.responseTag = tag;
            return this;
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }
    }
}

/*
 * Builds the OkHttp client and Retrofit instance the SDK's services are created from. A shared
 * instance comes from a lazily loaded holder; the overloads that take a base URL build a fresh
 * client on every call. All clients share one static disk cache under the context's cache
 * directory, so the static mContext must be set before the first instance is built. Requests pass
 * the token interceptor, seeded with any given headers and params, then the body-level logger, and
 * callbacks are posted to the main thread.
 */
package com.dorvafen.mfsdk.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dorvafen.mfsdk.client.converter.FastJsonConverterFactory;
import com.dorvafen.mfsdk.client.interceptor.TokenInterceptor;
import com.dorvafen.mfsdk.client.logging.Level;
import com.dorvafen.mfsdk.client.logging.LoggingInterceptor;
import com.dorvafen.mfsdk.tools.MLog;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class RetrofitClient {

    private TokenInterceptor tokenInterceptor;

    public static Context mContext;
    /**
     * Stays null if creating the Cache throws; that client is then built without caching, and the
     * next constructor tries again.
     */
    private static Cache cache = null;
    private static File httpCacheDirectory;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, i.e. 10 MiB of disk cache.
     */
    private static final int CACHE_SIZE = 10 * 1024 * 1024;

    private OkHttpClient okHttpClient;
    private Retrofit retrofit;

    /**
     * Used by the shared instance, and whenever a null or empty base URL is passed.
     */
    public static String baseUrl = "https://api.gamesdk.example";

    /**
     * 超时时间
     */
    private static final int DEFAULT_TIMEOUT = 20;

    /**
     * The JVM initializes this holder on the first getInstance() call, so the shared client is
     * built once and only when first asked for.
     */
    private static class SingletonHolder {
        private static RetrofitClient INSTANCE = new RetrofitClient();
    }

    public static RetrofitClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Each call creates a separate client with its own interceptor and connection pool; only the
     * static cache is shared.
     */
    public static RetrofitClient getInstance(String baseUrl) {
        return new RetrofitClient(baseUrl);
    }

    public static RetrofitClient getInstance(String baseUrl, Map<String, String> params) {
        return new RetrofitClient(baseUrl, null, params);
    }

    private RetrofitClient() {
        this(baseUrl, null, null);
    }

    private RetrofitClient(String baseUrl) {
        this(baseUrl, null, null);
    }

    private RetrofitClient(String baseUrl, Map<String, String> headers, Map<String, String> params) {
        // TextUtils.isEmpty treats both null and "" as missing, so either falls back to the
        // default.
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = RetrofitClient.baseUrl;
        }

        /**缓存配置 */
        if (httpCacheDirectory == null) {
            // Created once by whichever constructor runs first; later clients reuse it even if
            // their base URL differs.
            httpCacheDirectory = new File(mContext.getCacheDir(), "http_cache");
        }

        try {
            if (cache == null) {
                cache = new Cache(httpCacheDirectory, CACHE_SIZE);
            }
        } catch (Exception e) {
            MLog.e("Could not create http cache", e);
        }

        tokenInterceptor = new TokenInterceptor();
        if (headers != null) {
            tokenInterceptor.getHeaders().putAll(headers);
        }
        if (params != null) {
            tokenInterceptor.getUrlParams().putAll(params);
        }
        LoggingInterceptor httpLogger = new LoggingInterceptor
                .Builder()//构建者模式
                .loggable(true) //是否开启日志打印
                .setLevel(Level.BODY) //打印的等级
                .log(Log.INFO) // 打印类型
                .request("Request") // request的Tag
                .response("Response")// Response的Tag
                .build();

        // Application interceptors run in the order added, so the logger sees the request after
        // the token interceptor has changed it. No read timeout is set, so OkHttp's default
        // applies. The pool keeps at most 8 idle connections, each dropped after 15 idle seconds.
        okHttpClient = new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(tokenInterceptor)
                .addInterceptor(httpLogger)
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(8, 15, TimeUnit.SECONDS))
                .build();

        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                // results on the main thread, where Retrofit does not detect Android by itself
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(FastJsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    public TokenInterceptor getTokenInterceptor() {
        return tokenInterceptor;
    }

    /**
     * create you ApiService
     * Create an implementation of the API endpoints defined by the {@code service} interface.
     */
    public <T> T create(final Class<T> service) {
        // Fails fast with a clear message instead of passing null into Retrofit.
        if (service == null) {
            throw new RuntimeException("Api service is null!");
        }
        return retrofit.create(service);
    }
}

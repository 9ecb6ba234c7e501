/*
 * Holds one shared instance that stores the keys the game sets; initializeGameAnalytics passes the
 * stored game key and secret to GameAnalytics, so the configure call must come first or null keys
 * are passed.
 */
package com.dorvafen.mfsdk.analytics;

import android.app.Activity;

import com.gameanalytics.sdk.GameAnalytics;

/**
 * Keeps the analytics keys the game configures and starts GameAnalytics with them.
 */
public class AnalyticsInitialize {
    private static final AnalyticsInitialize instance = new AnalyticsInitialize();
    public static String tenJinApiKey;
    private String gameKey;
    private String secretKey;

    public static AnalyticsInitialize getInstance() {
        return instance;
    }

    public void configureGameAnalyticsKeyAndSecret(String gameKey, String secretKey) {
        this.gameKey = gameKey;
        this.secretKey = secretKey;
    }

    public void configureTenJinApiKey(String apiKey) {
        tenJinApiKey = apiKey;
    }

    public void initializeGameAnalytics(Activity activity) {
        GameAnalytics.initializeWithGameKey(activity, gameKey, secretKey);
    }
}

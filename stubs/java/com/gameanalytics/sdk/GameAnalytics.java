/** Stand-in for the GameAnalytics SDK (not the real library): every call only logs "method args" (tag "GameAnalytics"). */
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Unlike the real SDK, which sends events to GameAnalytics servers, each call here only writes a
 * Log.i line.
 */
public class GameAnalytics {
    private static void log(Object... a) {
        StringBuilder b = new StringBuilder();
        for (Object o : a) b.append(b.length() == 0 ? "" : " ").append(o);
        Log.i("GameAnalytics", b.toString());
    }

    public static void initializeWithGameKey(Activity a, String gameKey, String secretKey) { log("initializeWithGameKey", gameKey, secretKey); }
    public static void addDesignEvent(String id) { log("addDesignEvent", id); }
    public static void addDesignEvent(String id, double v) { log("addDesignEvent", id, v); }
    public static void addBusinessEvent(String currency, int amount, String itemType, String itemId, String cartType, String receipt, String store, String signature) {
        log("addBusinessEvent", currency, amount, itemType, itemId, cartType, receipt, store, signature);
    }
    public static void setEnabledInfoLog(boolean on) { log("setEnabledInfoLog", on); }
    public static void setEnabledVerboseLog(boolean on) { log("setEnabledVerboseLog", on); }
}

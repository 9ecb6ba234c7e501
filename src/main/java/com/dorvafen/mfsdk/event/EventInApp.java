/*
 * Static helpers that forward SDK milestones and purchases to Firebase Analytics, the Tenjin SDK
 * and GameAnalytics. Most methods send the same event name to all three, sending to Tenjin only
 * when getTenjin returns an instance. payEvent reports only to Firebase, and sendPurchaseEvent
 * only to GameAnalytics and Tenjin. The one piece of state is the flag openSdkLogin keeps in
 * ECache.
 */
package com.dorvafen.mfsdk.event;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorvafen.mfsdk.analytics.AnalyticsInitialize;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.cache.ECache;
import com.tenjin.android.TenjinSDK;

public class EventInApp {

    /**
     * Sends only once for as long as ECache keeps the key; any stored value makes later calls
     * return early. The flag is written before sending, so if sending throws, the event is not
     * retried.
     */
    public static void openSdkLogin(Context context){
        String status = ECache.get(context).getAsString("OpenSdkLogin");
        if (status != null){
            return;
        }
        ECache.get(context).put("OpenSdkLogin", "1");
        String eventName = "OpenSdkLogin";
        FirebaseAnalytics.getInstance(context).logEvent(eventName, null);
        // Each getTenjin call asks TenjinSDK.getInstance again with the key held in
        // AnalyticsInitialize.
        if (getTenjin(context) != null){
            getTenjin(context).eventWithName(eventName);
        }
        GameAnalytics.addDesignEvent(eventName);
    }

    public static void loginEvent(Context context){
        String eventName = "login";
        FirebaseAnalytics.getInstance(context).logEvent(eventName, null);
        if (getTenjin(context) != null){
            getTenjin(context).eventWithName(eventName);
        }
        GameAnalytics.addDesignEvent(eventName);
    }

    public static void signUpEvent(Context context){
        String eventName = "sign_up";
        FirebaseAnalytics.getInstance(context).logEvent(eventName, null);
        if (getTenjin(context) != null){
            getTenjin(context).eventWithName(eventName);
        }
        GameAnalytics.addDesignEvent(eventName);
    }

    public static void payEvent(Context context, String orderId, double value){
        Bundle params = new Bundle();
        params.putString("currency", MFAppInfo.CURRENCY_CODE);
        // The amount is sent as text, e.g. 4.99 becomes "4.99". Sandbox purchases are tagged with
        // content_type SendBox to keep them apart from real ones.
        params.putString("value", String.valueOf(value));
        if (MFAppInfo.isSendBox){
            params.putString("content_type", "SendBox");
        }
        FirebaseAnalytics.getInstance(context).logEvent("purchase", params);
    }

    public static void logEvent(Activity activity, String eventName, boolean tenjin) {
        FirebaseAnalytics.getInstance(activity).logEvent(eventName, null);
        // The tenjin flag lets a caller keep an event out of Tenjin while Firebase and
        // GameAnalytics still receive it.
        if (getTenjin(activity) != null && tenjin){
            getTenjin(activity).eventWithName(eventName);
        }
        GameAnalytics.addDesignEvent(eventName);
    }

    /**
     * The level goes to Firebase as the string parameter "value" and to Tenjin and GameAnalytics
     * as a number.
     */
    public static void logEvent(Activity activity, String eventName, int level, boolean tenjin) {
        Bundle param = new Bundle();
        param.putString("value",String.valueOf(level));
        FirebaseAnalytics.getInstance(activity).logEvent(eventName, param);
        if (getTenjin(activity) != null && tenjin){
            getTenjin(activity).eventWithNameAndValue(eventName, level);
        }
        GameAnalytics.addDesignEvent(eventName, level);
    }

    public static void sendPurchaseEvent(Context context, Purchase purchase, double money){
        if (MFAppInfo.isSendBox){
            // The price is turned into cents with rounding, e.g. money 4.99 → 499.0 → 499. Sandbox
            // and real purchases differ only in the type string.
            GameAnalytics.addBusinessEvent(MFAppInfo.CURRENCY_CODE, (int) Math.round(money * 100), "SendBoxPay", purchase.getSku(), "iap", null, "google_play", purchase.getSignature());
        } else {
            GameAnalytics.addBusinessEvent(MFAppInfo.CURRENCY_CODE, (int) Math.round(money * 100), "Pay", purchase.getSku(), "iap", null, "google_play", purchase.getSignature());
        }
        if (getTenjin(context) != null){
            // Reports quantity 1 at the given price, along with the purchase's receipt JSON and
            // signature.
            getTenjin(context).transaction(purchase.getSku(), MFAppInfo.CURRENCY_CODE,
                    1, money, purchase.getOriginalJson(), purchase.getSignature());
        }
    }

    /**
     * Can return null, so every caller checks the result before using it.
     */
    public static TenjinSDK getTenjin(Context context){
        return TenjinSDK.getInstance(context, AnalyticsInitialize.tenJinApiKey);
    }
}

/** Stand-in for the Tenjin SDK (not the real library): one instance whose calls only log "method args" (tag "Tenjin"). */
package com.tenjin.android;

import android.content.Context;
import android.util.Log;

/**
 * Unlike the real SDK, which reports to Tenjin servers, calls here only log, and getInstance
 * ignores the Context.
 */
public class TenjinSDK {
    private static TenjinSDK instance;

    private static void log(String s) { Log.i("Tenjin", s); }

    public static synchronized TenjinSDK getInstance(Context c, String apiKey) {
        if (instance == null) { instance = new TenjinSDK(); log("getInstance " + apiKey); }
        return instance;
    }

    public void connect() { log("connect"); }
    public void eventWithName(String name) { log("eventWithName " + name); }
    public void eventWithNameAndValue(String name, int v) { log("eventWithNameAndValue " + name + " " + v); }
    public void transaction(String productName, String currencyCode, int quantity, double unitPrice, String purchaseData, String dataSignature) {
        log("transaction " + productName + " " + currencyCode + " " + quantity + " " + unitPrice + " " + purchaseData + " " + dataSignature);
    }
}

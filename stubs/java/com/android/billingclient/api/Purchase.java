/** Stand-in for Google Play Billing 3 (not the real library): a purchase read from its original JSON; equal when JSON and signature match. */
package com.android.billingclient.api;

import java.util.List;
import java.util.Objects;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    /**
     * This stub lacks UNSPECIFIED_STATE (0), which the real PurchaseState defines.
     */
    public @interface PurchaseState { int PURCHASED = 1, PENDING = 2; }

    public static class PurchasesResult {
        private final BillingResult r;
        private final List<Purchase> list;
        public PurchasesResult(BillingResult r, List<Purchase> list) { this.r = r; this.list = list; }
        public int getResponseCode() { return r.getResponseCode(); }
        public BillingResult getBillingResult() { return r; }
        public List<Purchase> getPurchasesList() { return list; }
    }

    private final String json, sig;
    private final JSONObject o;

    public Purchase(String originalJson, String signature) throws JSONException {
        o = new JSONObject(json = originalJson);
        sig = signature;
    }

    public String getSku() { return o.optString("productId"); }
    public String getPurchaseToken() { return o.optString("purchaseToken"); }
    public long getPurchaseTime() { return o.optLong("purchaseTime"); }
    public int getPurchaseState() { return o.optInt("purchaseState", 1); }
    public boolean isAcknowledged() { return o.optBoolean("acknowledged"); }
    public String getDeveloperPayload() { return o.optString("developerPayload"); }
    public String getOriginalJson() { return json; }
    public String getSignature() { return sig; }
    @Override public boolean equals(Object x) { return x instanceof Purchase && json.equals(((Purchase) x).json) && Objects.equals(sig, ((Purchase) x).sig); }
    @Override public int hashCode() { return Objects.hash(json, sig); }
    @Override public String toString() { return "Purchase " + json; }
}

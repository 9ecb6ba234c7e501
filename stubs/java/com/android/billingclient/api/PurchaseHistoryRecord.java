/** Stand-in for Google Play Billing 3 (not the real library): one past purchase as JSON and signature. */
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String json, signature;
    /**
     * This stub keeps the JSON unparsed, unlike Play Billing, which parses it here and throws on
     * malformed JSON.
     */
    public PurchaseHistoryRecord(String json, String signature) { this.json = json; this.signature = signature; }
    public String getOriginalJson() { return json; }
    public String getSignature() { return signature; }
}

/** Stand-in helper for Google Play Billing 3 (not part of the real library): the in-memory Play Store behind
 * {@link BillingClient}, one per process; tests set its catalogue, owned purchases and answers. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStore {
    private static final List<SkuDetails> catalogue = new ArrayList<>();
    private static final List<Purchase> owned = new ArrayList<>(), history = new ArrayList<>();
    private static int next;
    static volatile boolean paying;
    static volatile int code;

    public static synchronized void addProduct(String type, String sku, String price) {
        catalogue.add(new SkuDetails(type, sku, price));
    }

    public static void setPaying(boolean p) { paying = p; }

    public static void setResponseCode(int c) { code = c; }

    public static synchronized Purchase own(String sku, long purchaseTime) {
        String t = "token-" + ++next;
        try {
            Purchase p = new Purchase(new JSONObject().put("productId", sku).put("purchaseToken", t).put("purchaseTime", purchaseTime)
                .put("purchaseState", 1).put("acknowledged", false).toString(), "sig-" + t);
            owned.add(p);
            history.add(p);
            return p;
        } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    public static List<Purchase> owned() { return owned(BillingClient.SkuType.INAPP); }

    public static synchronized void reset() { catalogue.clear(); owned.clear(); history.clear(); paying = false; code = 0; }

    static BillingResult result(int c) { return new BillingResult(c, c == 0 ? "" : "PlayStore stand-in: response code " + c); }

    static synchronized List<Purchase> owned(String type) {
        return BillingClient.SkuType.INAPP.equals(type) ? new ArrayList<>(owned) : new ArrayList<>();
    }

    static synchronized List<SkuDetails> details(String type, List<String> skus) {
        List<SkuDetails> out = new ArrayList<>();
        for (SkuDetails d : catalogue) if (d.getType().equals(type) && skus.contains(d.getSku())) out.add(d);
        return out;
    }

    static synchronized boolean isOwned(String sku) { return owned.stream().anyMatch(p -> p.getSku().equals(sku)); }

    static synchronized boolean consume(String token) { return owned.removeIf(p -> p.getPurchaseToken().equals(token)); }

    static synchronized List<PurchaseHistoryRecord> history(String type) {
        List<PurchaseHistoryRecord> out = new ArrayList<>();
        if (BillingClient.SkuType.INAPP.equals(type)) for (Purchase p : history) out.add(new PurchaseHistoryRecord(p.getOriginalJson(), p.getSignature()));
        return out;
    }
}

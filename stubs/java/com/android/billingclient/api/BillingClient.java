/** Stand-in for Google Play Billing 3 (not the real library): a client over the in-memory {@link PlayStore}; callbacks are posted to the main looper. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public @interface SkuType { String INAPP = "inapp", SUBS = "subs"; }
    public @interface FeatureType { String SUBSCRIPTIONS = "subscriptions"; }
    public @interface BillingResponseCode {
        int OK = 0, USER_CANCELED = 1, SERVICE_UNAVAILABLE = 2, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
            DEVELOPER_ERROR = 5, ERROR = 6, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    }

    public static class Builder {
        private PurchasesUpdatedListener l;
        public Builder setListener(PurchasesUpdatedListener l) { this.l = l; return this; }
        /**
         * Does nothing in this stub; in the real library this call enables pending purchases.
         */
        public Builder enablePendingPurchases() { return this; }
        public BillingClient build() { return new BillingClient(l); }
    }

    public static Builder newBuilder(Context c) { return new Builder(); }

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    BillingClient(PurchasesUpdatedListener l) { listener = l; }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public boolean isReady() { return ready; }

    public void endConnection() { ready = false; }

    public void startConnection(BillingClientStateListener l) {
        int c = PlayStore.code;
        post(() -> { ready = c == 0; l.onBillingSetupFinished(PlayStore.result(c)); });
    }

    /**
     * Opens no Play purchase screen, unlike the real client; instead the outcome is posted to the
     * listener on the main looper, with a purchase only when the store is paying.
     */
    public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) {
        String sku = p.skuDetails.getSku();
        post(() -> {
            int c = PlayStore.code;
            List<Purchase> out = null;
            if (c == 0) {
                if (PlayStore.isOwned(sku)) c = BillingResponseCode.ITEM_ALREADY_OWNED;
                else if (!PlayStore.paying) c = BillingResponseCode.USER_CANCELED;
                else (out = new ArrayList<>()).add(PlayStore.own(sku, System.currentTimeMillis()));
            }
            listener.onPurchasesUpdated(PlayStore.result(c), out);
        });
        return PlayStore.result(PlayStore.code);
    }

    public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) {
        int c = PlayStore.code;
        List<SkuDetails> out = PlayStore.details(c == 0 ? p.type : null, p.skus);
        post(() -> l.onSkuDetailsResponse(PlayStore.result(c), out));
    }

    public Purchase.PurchasesResult queryPurchases(String type) {
        int c = PlayStore.code;
        return new Purchase.PurchasesResult(PlayStore.result(c), PlayStore.owned(c == 0 ? type : null));
    }

    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) {
        int c = PlayStore.code;
        List<PurchaseHistoryRecord> out = PlayStore.history(c == 0 ? type : null);
        post(() -> l.onPurchaseHistoryResponse(PlayStore.result(c), out));
    }

    public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) {
        String t = p.getPurchaseToken();
        post(() -> {
            int c = PlayStore.code;
            if (c == 0 && !PlayStore.consume(t)) c = BillingResponseCode.ITEM_NOT_OWNED;
            l.onConsumeResponse(PlayStore.result(c), t);
        });
    }

    /**
     * Answers OK for every feature, whereas the real client reports whether the device supports
     * the feature.
     */
    public BillingResult isFeatureSupported(String feature) { return PlayStore.result(0); }
}

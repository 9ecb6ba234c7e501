/** Stand-in for Google Play Billing 3 (not the real library): the product to buy. */
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails skuDetails;
    public static Builder newBuilder() { return new Builder(); }
    public static class Builder {
        private final BillingFlowParams p = new BillingFlowParams();
        public Builder setSkuDetails(SkuDetails d) { p.skuDetails = d; return this; }
        public BillingFlowParams build() { return p; }
    }
}

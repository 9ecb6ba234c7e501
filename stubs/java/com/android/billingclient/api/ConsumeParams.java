/** Stand-in for Google Play Billing 3 (not the real library): the token of the purchase to consume. */
package com.android.billingclient.api;

public class ConsumeParams {
    private String token;
    public String getPurchaseToken() { return token; }
    public static Builder newBuilder() { return new Builder(); }
    public static class Builder {
        private final ConsumeParams p = new ConsumeParams();
        public Builder setPurchaseToken(String t) { p.token = t; return this; }
        public ConsumeParams build() { return p; }
    }
}

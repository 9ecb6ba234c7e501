/** Stand-in for Google Play Billing 3 (not the real library): consume callback. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult r, String purchaseToken);
}

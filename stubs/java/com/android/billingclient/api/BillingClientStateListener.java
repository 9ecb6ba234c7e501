/** Stand-in for Google Play Billing 3 (not the real library): connection callbacks. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult r);
    void onBillingServiceDisconnected();
}

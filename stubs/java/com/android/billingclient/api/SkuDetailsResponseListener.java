/** Stand-in for Google Play Billing 3 (not the real library): product-details callback. */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult r, List<SkuDetails> details);
}

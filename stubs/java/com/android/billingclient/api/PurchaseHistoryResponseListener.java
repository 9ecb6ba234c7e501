/** Stand-in for Google Play Billing 3 (not the real library): history callback. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult r, List<PurchaseHistoryRecord> records);
}

/** Stand-in for Google Play Billing 3 (not the real library): one catalogue product. */
package com.android.billingclient.api;

public class SkuDetails {
    private final String type, sku, price;
    public SkuDetails(String type, String sku, String price) { this.type = type; this.sku = sku; this.price = price; }
    public String getSku() { return sku; }
    public String getPrice() { return price; }
    public String getType() { return type; }
}

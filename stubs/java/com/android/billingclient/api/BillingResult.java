/** Stand-in for Google Play Billing 3 (not the real library): a response code with a debug message. */
package com.android.billingclient.api;

public class BillingResult {
    private final int code;
    private final String message;
    public BillingResult(int code, String message) { this.code = code; this.message = message; }
    public int getResponseCode() { return code; }
    public String getDebugMessage() { return message; }
}

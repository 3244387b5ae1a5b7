// Stand-in for Google Play Billing (com.android.billingclient.api, billing 6 API shape): only what
// MyGoogleBilling calls. It answers unpaid; only a test's own BillingClient.givePurchaseForTest adds a purchase.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}

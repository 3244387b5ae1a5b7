// Stand-in for Google Play Billing (com.android.billingclient.api, billing 6 API shape): only what
// MyGoogleBilling calls. It answers unpaid; only a test's own BillingClient.givePurchaseForTest adds a purchase.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}

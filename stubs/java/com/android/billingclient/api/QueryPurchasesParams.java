// Stand-in for Google Play Billing (com.android.billingclient.api, billing 6 API shape): only what
// MyGoogleBilling calls. It answers unpaid; only a test's own BillingClient.givePurchaseForTest adds a purchase.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    final String productType;

    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * The real build() throws without a product type.
         */
        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(productType);
        }
    }
}

// Stand-in for Google Play Billing (com.android.billingclient.api, billing 6 API shape): only what
// MyGoogleBilling calls. It answers unpaid; only a test's own BillingClient.givePurchaseForTest adds a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    // What the store account owns, by product id; empty unless a test gave a purchase.
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the store account buys this product, so queries and its billing flow return it. */
    public static synchronized void givePurchaseForTest(String productId) {
        OWNED.put(productId, new Purchase(productId, UUID.randomUUID().toString()));
    }

    /** For tests only: the store account owns nothing again. */
    public static synchronized void clearPurchasesForTest() {
        OWNED.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Unlike Play Billing, which binds to the store service and can fail, this stub becomes ready
     * at once and always reports OK.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    /**
     * This stub returns details for every requested id whether or not such a product exists; the
     * library returns only products that exist.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> list = new ArrayList<>();
        if (ready) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                list.add(new ProductDetails(product.productId));
            }
        }
        BillingResult res = result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        post(() -> responseListener.onProductDetailsResponse(res, list));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>();
        if (ready && ProductType.SUBS.equals(params.productType)) {
            synchronized (BillingClient.class) {
                list.addAll(OWNED.values());
            }
        }
        BillingResult res = result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        post(() -> responseListener.onQueryPurchasesResponse(res, list));
    }

    /** The flow ends with the purchase only when a test gave it; otherwise the user cancels. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown, unlike the library; the outcome reaches the app only
        // through the listener.
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = OWNED.get(params.productDetailsParamsList.get(0).productDetails.getProductId());
        }
        List<Purchase> purchases = new ArrayList<>();
        if (purchase != null) {
            purchases.add(purchase);
            post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases));
        } else {
            post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        }
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (Purchase purchase : OWNED.values()) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                    code = BillingResponseCode.OK;
                }
            }
        }
        BillingResult res = result(code);
        post(() -> responseListener.onAcknowledgePurchaseResponse(res));
    }

    private static BillingResult result(int code) {
        return new BillingResult(code);
    }

    // Like the real library, listeners are called later on the main thread.
    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String SUBS = "subs";
    }
}

/*
 * Decides whether the restricted area is open and runs the subscription purchase through Google
 * Play Billing. Access is granted when either the in-memory flag from the user's account or the
 * cached purchase of this device is set. checkSubscriptionActive and onPurchasesUpdated refresh
 * that cache from Play's answers through handlePurchase, which acknowledges and stores each valid
 * plan. Every Play call goes through whenReady, which builds the one BillingClient lazily from the
 * context stored by openPaymentLayer or checkSubscriptionActive, so one of those two has to run
 * first.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.databinding.DialogBoxSubscriptionRadiosBinding;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.model.SubInfo;
import hu.welvirel.onlineradioapplication.model.User.SubscriptionData;

/**
 * Google Play Billing helper. The device's own subscription is kept in filesDir/.billingCache
 * (Gson SubInfo, read by BillingFactory too); a subscription that comes with the user's account is
 * kept in memory only.
 */
public class MyGoogleBilling implements BillingHelper {
    /**
     * Play product ids of the two plans; handlePurchase ignores purchases of any other product.
     */
    public static final String SUB_MONTH = "subscription_1_month";
    public static final String SUB_YEAR = "subscription_1_year";
    /**
     * A name relative to the files directory: writeCache builds the full path itself, while ownSub
     * passes only the name to NetworkManager.readFile.
     */
    private static final String CACHE = ".billingCache";

    /**
     * Created lazily by getInstance; the fields below are shared by every caller of the singleton.
     */
    private static MyGoogleBilling instance;

    /**
     * Application context of the last Activity passed in; whenReady and writeCache both need it to
     * be set.
     */
    private Context context;
    private BillingClient billingClient;
    /**
     * The Activity that started the latest purchase; onPurchasesUpdated restarts the main screen
     * from it.
     */
    private Activity payActivity;
    /**
     * Set by handleOtherSub from the account data; volatile, so a write on one thread is seen by
     * allowRestrictedArea on another.
     */
    private volatile boolean otherSub;

    private MyGoogleBilling() {}

    public static synchronized MyGoogleBilling getInstance() {
        if (instance == null) {
            instance = new MyGoogleBilling();
        }
        return instance;
    }

    /** Never asks BillingFactory: its static check calls back into this one. */
    @Override
    public Boolean allowRestrictedArea() {
        // The account flag comes first, so the cache file is read only when the account has no
        // subscription. Example: otherSub false and a cache with status true gives true.
        return otherSub || ownSub().getStatus();
    }

    @Override
    public void handleOtherSub(SubscriptionData subs) {
        // Any non-null SubscriptionData counts as subscribed and its contents are not inspected;
        // null clears the flag.
        otherSub = subs != null;
    }

    /** Plan choice for the feature named by item; OK starts the Play purchase of the chosen plan. */
    @Override
    public void openPaymentLayer(Activity ac, String item) {
        // A finishing Activity cannot host the dialog, so nothing is shown.
        if (ac == null || ac.isFinishing()) {
            return;
        }
        // Stored before buy can run, so whenReady can create the BillingClient and writeCache can
        // find the files directory.
        context = ac.getApplicationContext();
        NetworkManager nm = NetworkManager.getInstance();
        DialogBoxSubscriptionRadiosBinding binding = DialogBoxSubscriptionRadiosBinding.inflate(ac.getLayoutInflater());
        binding.oneMonthSubscription.setText(nm.getLocalized("app-subscription-month"));
        binding.oneYearSubscription.setText(nm.getLocalized("app-subscription-year"));
        // Monthly is preselected, so pressing OK without changing the choice buys SUB_MONTH.
        binding.subscriptionRadios.check(R.id.one_month_subscription);
        // Asks DialogBoxService to close its dialog before this one is shown.
        DialogBoxService.getInstance().closeDialogBox();
        new AlertDialog.Builder(ac)
                .setTitle(item)
                .setMessage(nm.getLocalized("app-subscription-choose"))
                .setView(binding.getRoot())
                .setPositiveButton(nm.getLocalized("app-ok"), (d, which) ->
                        buy(ac, binding.oneYearSubscription.isChecked() ? SUB_YEAR : SUB_MONTH))
                .setNegativeButton(nm.getLocalized("app-cancel"), null)
                .show();
    }

    /** Asks Play for the owned subscriptions and brings .billingCache up to date. */
    @Override
    public void checkSubscriptionActive(Activity ac) {
        if (ac == null) {
            return;
        }
        context = ac.getApplicationContext();
        // The query runs once the client is connected; Play's list of owned subscriptions decides
        // what the cache holds.
        whenReady(() -> billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (result, purchases) -> {
                    // On a failed query the cache is left as it is, so the last known state stays
                    // in force.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        return;
                    }
                    boolean active = false;
                    for (Purchase purchase : purchases) {
                        // Every purchase is handled, not just the first, so each valid plan gets
                        // acknowledged; with two valid plans the one handled last is what stays in
                        // the cache.
                        active |= handlePurchase(purchase);
                    }
                    // The subscription this device bought has ended.
                    if (!active && ownSub().getStatus()) {
                        // Cleared only while the cache still says subscribed, so an already empty
                        // cache is not rewritten on every check.
                        writeCache(null);
                    }
                }));
    }

    /**
     * Looks up the chosen plan's details and launches the Play purchase screen; the result comes
     * back through onPurchasesUpdated.
     */
    private void buy(Activity ac, String productId) {
        // Remembered so onPurchasesUpdated can restart the app from this Activity once Play
        // reports the purchase.
        payActivity = ac;
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId).setProductType(BillingClient.ProductType.SUBS).build()))
                .build();
        whenReady(() -> billingClient.queryProductDetailsAsync(params, (result, details) -> {
            // An unknown product id or a failed query ends the purchase here, with no message to
            // the user.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details.isEmpty()) {
                return;
            }
            // Only one product was queried, so the first entry is the chosen plan.
            ProductDetails product = details.get(0);
            // The plan's first subscription offer is used; its offer token tells Play which offer
            // to charge.
            BillingFlowParams flow = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(product)
                            .setOfferToken(product.getSubscriptionOfferDetails().get(0).getOfferToken())
                            .build()))
                    .build();
            // The launch is moved onto the Activity's UI thread, whichever thread delivered the
            // details callback.
            ac.runOnUiThread(() -> billingClient.launchBillingFlow(ac, flow));
        }));
    }

    /** End of a billing flow: a bought plan is stored and MainActivity_ reopens to thank the user. */
    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A cancelled or failed flow, or a null list, changes nothing.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        boolean started = false;
        for (Purchase purchase : purchases) {
            started |= handlePurchase(purchase);
        }
        Activity ac = payActivity;
        // The main screen is restarted only for a valid plan and a live Activity; a pending
        // purchase or one of another product leaves the screen as it is.
        if (started && ac != null && !ac.isFinishing()) {
            Intent intent = new Intent(ac, MainActivity_.class);
            intent.putExtra("SUBSRIPTION_STARTED", true);
            // NEW_TASK with CLEAR_TASK drops the current back stack, so MainActivity_ starts fresh
            // with the extra set, and finish then closes the paying Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ac.startActivity(intent);
            ac.finish();
        }
    }

    /** Stores a bought plan of this app (acknowledging it once); false for anything else. */
    private boolean handlePurchase(Purchase purchase) {
        // Pending purchases and products other than the two plans are rejected. Example: a PENDING
        // purchase of SUB_YEAR returns false and writes nothing.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                || !(purchase.getProducts().contains(SUB_MONTH) || purchase.getProducts().contains(SUB_YEAR))) {
            return false;
        }
        // Play refunds subscriptions left unacknowledged, so each new one is acknowledged; the
        // result is ignored, and since isAcknowledged then stays false, the next handling of the
        // purchase tries again.
        if (!purchase.isAcknowledged()) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build(), ack -> { });
        }
        // Written even for an already acknowledged purchase, so each check rewrites the cache from
        // Play's data.
        writeCache(purchase);
        return true;
    }

    /**
     * Runs task at once on a ready client, otherwise connects first and runs it only after a
     * successful setup; a failed setup drops the task. The client is created once and then kept.
     */
    private void whenReady(Runnable task) {
        if (billingClient == null) {
            // The results of every purchase flow arrive at onPurchasesUpdated; the library
            // requires enablePendingPurchases before the client can be built.
            billingClient = BillingClient.newBuilder(context).setListener(this::onPurchasesUpdated).enablePendingPurchases().build();
        }
        if (billingClient.isReady()) {
            task.run();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    task.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Reads the file on every call; a blank file gives a freshly constructed SubInfo.
     */
    private SubInfo ownSub() {
        String json = NetworkManager.getInstance().readFile(CACHE);
        if (json.trim().isEmpty()) {
            return new SubInfo();
        }
        return new Gson().fromJson(json, SubInfo.class);
    }

    /** A null purchase stores "not subscribed". */
    private void writeCache(Purchase purchase) {
        SubInfo subInfo = new SubInfo();
        if (purchase != null) {
            subInfo.setStatus(true);
            // Only the first product id of the purchase is stored.
            subInfo.setProductId(purchase.getProducts().get(0));
            subInfo.setPurchaseToken(purchase.getPurchaseToken());
        }
        byte[] json = new Gson().toJson(subInfo).getBytes(StandardCharsets.UTF_8);
        // The path is built from context, so context must already have been set by one of the
        // public entry points.
        NetworkManager.getInstance().saveFile(new ByteArrayInputStream(json), context.getFilesDir().getAbsolutePath() + "/" + CACHE);
    }
}

/*
 * Drives the app's subscription paths through the UI and checks what results from them: the
 * purchase flow behind the no-ads button, the plan that the store account holds at start, the
 * subscription the server gives a signed-in account, and the static BillingFactory checks. The
 * .billingCache file in the app's files directory is shared state. cache() and write() reach it,
 * and several assertions read its presence or its JSON to tell whether a purchase was recorded.
 * Store state is set through the BillingClient test hooks before the click or start that reads it,
 * so the order of these calls matters.
 */
package hu.welvirel.onlineradioapplication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.model.User;
import hu.welvirel.onlineradioapplication.service.BillingFactory;
import hu.welvirel.onlineradioapplication.service.MyGoogleBilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the payment layer, the store's billing flow and a subscription that comes with the account. */
public class PaymentTest extends BillingAppTest {

    /**
     * The path is rebuilt on each call from the current app's files directory. Tests check the
     * file's existence and its JSON text, not any in-memory state.
     */
    private File cache() {
        return new File(app.getFilesDir(), ".billingCache");
    }

    @Test
    public void chosenPlanIsBoughtStoredAndThanked() throws Exception {
        MainActivity_ activity = launch(null);
        View noAds = activity.findViewById(R.id.noAdsButton);
        noAds.performClick();
        // The boolean passed to choose() picks the plan. Together with the owned-yearly case
        // below, false buys nothing and true buys the yearly plan.
        choose(planDialog("Quitar anuncios"), true);
        // The store answers unpaid: the flow ends without a purchase.
        assertFalse(cache().exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The store owns the yearly plan: choosing the monthly one buys nothing, the yearly one is bought.
        BillingClient.givePurchaseForTest(MyGoogleBilling.SUB_YEAR);
        // The plan dialog is reopened for each attempt. A pick that buys nothing must leave no
        // activity queued.
        noAds.performClick();
        choose(planDialog("Quitar anuncios"), false);
        assertNull(shadowOf(activity).getNextStartedActivity());
        noAds.performClick();
        choose(planDialog("Quitar anuncios"), true);
        // The file is read as UTF-8 text and checked by substring, so field order and any fields
        // besides status and the product id do not affect the result.
        String stored = new String(Files.readAllBytes(cache().toPath()), StandardCharsets.UTF_8);
        // Passing the stored text as the assertion message prints the cache contents if the check
        // fails.
        assertTrue(stored, stored.contains("\"status\":true") && stored.contains(MyGoogleBilling.SUB_YEAR));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The key is spelled SUBSRIPTION_STARTED. The lookup only works if it matches the key the
        // app puts on the intent.
        assertTrue(next.getBooleanExtra("SUBSRIPTION_STARTED", false));
        assertTrue(activity.isFinishing());

        activity = relaunch(next);
        // Idling 2100 ms is expected to give the thanks dialog time to appear. The next line then
        // takes the latest dialog shown.
        idleFor(2100);
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals("¡Gracias por suscribirte!", ((TextView) thanks.findViewById(R.id.dialog_box_message)).getText().toString());
        // buttonsLayout turning GONE is what these tests treat as the visible sign that the
        // subscription counts.
        assertEquals(View.GONE, activity.findViewById(R.id.buttonsLayout).getVisibility());
    }

    @Test
    public void theStoreDecidesTheSubscriptionAtStart() throws Exception {
        // An install without .billingCache finds the plan that the store account owns.
        BillingClient.givePurchaseForTest(MyGoogleBilling.SUB_MONTH);
        MainActivity_ activity = launch(null);
        // The cache appears some time after start, so the test polls for up to 5000 ms rather than
        // asserting at once.
        waitUntil(() -> cache().exists(), 5000);
        assertTrue(BillingFactory.getInstance(activity).allowRestrictedArea());

        // The store account no longer owns it: the next start is unpaid.
        BillingClient.clearPurchasesForTest();
        // The page-view count is set to 14 before the unpaid relaunch. A single station tap
        // afterwards must then produce exactly one interstitial.
        pageViewsSoFar(14);
        activity = relaunch(new Intent());
        idleFor(300);
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idleFor(500);
        assertEquals(1, interstitials());
        activity.getNowPlayingFragment().getView().findViewById(R.id.shazamControl).performClick();
        // On the unpaid start, the song recognition control must bring up the plan dialog titled
        // "Reconocer canción".
        planDialog("Reconocer canción");
    }

    @Test
    public void subscriptionComesWithTheAccount() throws Exception {
        MainActivity_ activity = launch(null);
        // The nanoTime suffix gives each run a new address, so the server has no earlier account
        // or subscription for it.
        String email = "sub" + System.nanoTime() + "@example.com";
        openSettings(activity, false);
        signIn(activity, email);
        idleFor(500);
        // Before the server grants anything, the account is unpaid and buttonsLayout is still
        // visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonsLayout).getVisibility());

        serverPost("/test/give-subscription", "email=" + email);
        // Back in the app, the settings sync brings the account's subscription.
        controller.pause().resume();
        // The subscription arrives through a sync after resume, so the layout change is polled for
        // up to 10 seconds.
        waitUntil(() -> activity.findViewById(R.id.buttonsLayout).getVisibility() == View.GONE, 10000);
        assertTrue(BillingFactory.getInstance(activity).allowRestrictedArea());
        // A subscription that comes from the account makes the restricted area allowed without
        // writing the store cache.
        assertFalse(cache().exists());
    }

    @Test
    public void storedSubscriptionIsTheFallbackWithoutBillingHelper() throws Exception {
        NetworkManager nm = NetworkManager_.getInstance_(app);
        // With no cache file, both static checks report unpaid.
        assertFalse(BillingFactory.allowRestrictedArea(app, nm));
        assertFalse(BillingFactory.getStoredSubInfo(app, nm).getStatus());
        // A cache with status true and the monthly product id is enough for both checks to report
        // paid.
        write("{\"status\":true,\"productId\":\"" + MyGoogleBilling.SUB_MONTH + "\"}");
        assertTrue(BillingFactory.allowRestrictedArea(app, nm));
        assertTrue(BillingFactory.getStoredSubInfo(app, nm).getStatus());
        // A null context gives unpaid from both checks, even while the file says paid.
        assertFalse(BillingFactory.allowRestrictedArea(null, nm));
        assertFalse(BillingFactory.getStoredSubInfo(null, nm).getStatus());

        // A live billing helper answers before the file: an account subscription counts, the file ended.
        write("{\"status\":false}");
        // The helper obtained for a fresh Activity is handed an empty SubscriptionData. After
        // that, allowRestrictedArea is true, while getStoredSubInfo still follows the file's
        // status false.
        BillingFactory.getInstance(Robolectric.setupActivity(Activity.class)).handleOtherSub(new User.SubscriptionData());
        assertTrue(BillingFactory.allowRestrictedArea(app, nm));
        assertFalse(BillingFactory.getStoredSubInfo(app, nm).getStatus());
    }

    /**
     * Replaces the cache contents with the given JSON. FileOutputStream truncates the file, and
     * try-with-resources closes it before the next check reads it.
     */
    private void write(String json) throws Exception {
        try (FileOutputStream out = new FileOutputStream(cache())) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
    }
}

package hu.welvirel.onlineradioapplication;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.android.billingclient.api.BillingClient;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.service.MyGoogleBilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the subscription tests: the payment layer on screen and a bought plan. */
public abstract class BillingAppTest extends AppTest {

    /** Interstitials loaded so far (the stand-in shows nothing; the app logs each one it gets). */
    protected static long interstitials() {
        // Counts the analytics log lines the app writes for each full-screen ad it loads.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(l -> l.msg.startsWith("event: fullscrn ")).count();
    }

    protected void pageViewsSoFar(int n) {
        // Uses commit rather than apply, so the count is written before launch reads it.
        app.getSharedPreferences("userStatistic", 0).edit().putInt("pageViewNum", n).commit();
    }

    /** The plan choice on screen, checked to be for this feature (a localized title). */
    protected static AlertDialog planDialog(String title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        assertEquals(title, shadowOf(d).getTitle().toString());
        // Also checks the monthly plan's localized label.
        assertEquals("Suscripción mensual", ((RadioButton) d.findViewById(R.id.one_month_subscription)).getText().toString());
        return d;
    }

    /** Picks a plan in the dialog on screen and presses OK: the store's billing flow starts. */
    protected static void choose(AlertDialog d, boolean year) {
        d.findViewById(year ? R.id.one_year_subscription : R.id.one_month_subscription).performClick();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(300);
    }

    /**
     * The store gives the plan (the test's own call); the user buys it from the no-ads button, and
     * the app is started again as the purchase reopens it.
     */
    protected MainActivity_ subscribe(MainActivity_ activity) {
        // The plan must be given before the click, so the billing flow finds it.
        BillingClient.givePurchaseForTest(MyGoogleBilling.SUB_MONTH);
        View noAds = activity.findViewById(R.id.noAdsButton);
        noAds.performClick();
        choose(planDialog("Quitar anuncios"), false);
        // The purchase starts a new activity, and its intent is what gets relaunched.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return relaunch(next);
    }

    protected MainActivity_ relaunch(Intent next) {
        // The old activity and service are torn down first, because launch binds a new service.
        controller.pause().stop().destroy();
        service.destroy();
        idleFor(200);
        return launch(next);
    }
}

/*
 * Checks ad placement by subscription state. A non-subscriber gets four things: the bottom banner,
 * a player banner that two buttons swap with the album cover, interstitials counted from the
 * preset page views, and a no-ads button that opens the plan choice. A subscriber who buys the
 * monthly plan sees none of these.
 */
package hu.welvirel.onlineradioapplication;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 11: ads for non-subscribers only. */
public class AdsTest extends BillingAppTest {

    /**
     * Clicks the list row at the adapter position and lets 500 ms of looper time pass; the row
     * must be laid out, or the holder is null.
     */
    private static void tap(MainActivity_ activity, int row) {
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idleFor(500);
    }

    @Test
    public void nonSubscribersSeeBannersToggleAndEvery15thViewAnInterstitial() {
        pageViewsSoFar(13);
        MainActivity_ activity = launch(null);
        ViewGroup sticky = activity.findViewById(R.id.bottomStickyAds);
        assertTrue(sticky.getChildAt(0) instanceof AdView);

        // With 13 views preset, only the second of the three taps below loads an interstitial.
        tap(activity, 0);
        assertEquals(0, interstitials());
        ViewGroup banner = activity.findViewById(R.id.albumAdsViewAD);
        View cover = activity.findViewById(R.id.album_cover_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // adButton shows the banner in place of the cover, and boritoButton switches back.
        activity.findViewById(R.id.adButton).performClick();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, cover.getVisibility());
        activity.findViewById(R.id.boritoButton).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.VISIBLE, cover.getVisibility());

        tap(activity, 1);
        assertEquals(1, interstitials());
        tap(activity, 2);
        assertEquals(1, interstitials());

        activity.findViewById(R.id.noAdsButton).performClick();
        planDialog("Quitar anuncios");
    }

    @Test
    public void subscribersSeeNoAds() {
        pageViewsSoFar(14);
        MainActivity_ activity = subscribe(launch(null));
        tap(activity, 0);
        assertEquals(0, interstitials());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.bottomStickyAds)).getChildCount());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.albumAdsViewAD)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonsLayout).getVisibility());
    }
}

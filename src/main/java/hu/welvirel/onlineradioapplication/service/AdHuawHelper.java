/*
 * Shows ads through the Huawei ads SDK: a full-screen interstitial, a bottom sticky banner and the
 * banner on the now-playing screen. Each show method stores the activity and the event logger in
 * fields and builds an AdListener with adListenerFactory. That listener runs a callback once the
 * ad loads and logs clicks. The callbacks read the ac field when they fire, so they act on
 * whichever activity the most recent call stored. Whether a loaded banner is actually made visible
 * depends on the daily usage count.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.InterstitialAd;
import com.huawei.hms.ads.banner.BannerView;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager_;

public class AdHuawHelper implements AdHelper {

    private static AdHuawHelper instance =null;
    private FirebaseManager firebaseManager;
    private String testAdsID = "testw6vs28auh3";
    private Activity ac;

    private AdHuawHelper(){}

    /**
     * Lazily creates a single shared instance, so the fields below keep their values across
     * activities.
     */
    public static AdHuawHelper getInstance(){
        if(instance == null){
            instance = new AdHuawHelper();
        }
        return instance;
    }

    /**
     * Every listener this builds reacts the same way to clicks, logging two events through
     * firebaseManager. Only the callback run on load differs between callers, and a failed load
     * does nothing.
     */
    protected AdListener adListenerFactory(Runnable callback){
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                callback.run();
                MyLog.addMessage("onAdLoaded");
            }

            @Override
            public void onAdFailed(int i) {

            }

            @Override
            public void onAdClicked() {
                firebaseManager.logEvent("mobileads_clicked","clicked");
                firebaseManager.logEvent("mobileads","clicked");
                MyLog.addMessage("onAdClicked");
            }
        };
    }

    /**
     * Loads a new interstitial on each call. The load callback shows it only if it still reports
     * being loaded.
     */
    @Override
    public void showFullScreenAds(Activity ac) {
        this.ac = ac;
        firebaseManager = FirebaseManager_.getInstance_(ac);
        String adID = this.ac.getString(R.string.iadIDHW);
        InterstitialAd interstitialAd = new InterstitialAd(this.ac);
        interstitialAd.setAdId(adID);

        // Create an ad request.
        AdParam adParam = new AdParam.Builder().build();
        interstitialAd.loadAd(adParam);

        // Set an ad listener.
        interstitialAd.setAdListener(adListenerFactory(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        }));
    }

    /**
     * The banner view must already exist in the activity layout under bottomStickyAdsHW. It is
     * only made visible after loading, and only past the usage threshold.
     */
    @Override
    public void showStickyBtmAds(Activity ac) {
        this.ac = ac;
        firebaseManager = FirebaseManager_.getInstance_(ac);
        String adID = ac.getString(R.string.adIDHW);
        BannerView bannerView = ac.findViewById(R.id.bottomStickyAdsHW);
        bannerView.setAdId(adID);
        AdParam adParam = new AdParam.Builder().build();
        bannerView.loadAd(adParam);
        bannerView.setAdListener(adListenerFactory(new Runnable() {
            @Override
            public void run() {
                showBottomBanner();
            }
        }));
    }

    /**
     * Requires the activity to be a MainActivity_, because the banner comes from its now-playing
     * fragment. Once the banner loads, setCoverStatus chooses between the banner and the cover
     * art.
     */
    @Override
    public void showMainRadioAds(Activity ac){
        this.ac = ac;
        firebaseManager = FirebaseManager_.getInstance_(ac);
        String adID = ac.getString(R.string.adIDHW);
        BannerView bannerView = ((MainActivity_) ac).getNowPlayingFragment().adLayoutHW;
        bannerView.setAdId(adID);
        AdParam adParam = new AdParam.Builder().build();
        bannerView.loadAd(adParam);
        bannerView.setAdListener(adListenerFactory(new Runnable() {
                @Override
                public void run() {
                    setCoverStatus();
                }
        }));
    }
    /**
     * Always true, so AdFactory sends full-screen requests for this provider through its
     * every-15th-view counter.
     */
    @Override
    public Boolean fullScreenAdReady() {
        return true;
    }

    private void setCoverStatus(){
        // With a daily usage count of 2 or more the banner replaces the album cover. With a count
        // of 0 or 1 the cover button action runs instead, which here requires the activity to be a
        // MainActivity.
        int dailyUsageCount=  UserStatisticHelper.getInstance(ac).getDailyUsage();
        if(dailyUsageCount > 1){
            //treshold over show banner
            BannerView bannerView = ((MainActivity_) ac).getNowPlayingFragment().adLayoutHW;
            ImageView albumArtView = ac.findViewById(R.id.album_cover_container);
            bannerView.setVisibility(View.VISIBLE);
            albumArtView.setVisibility(View.GONE);
        }else{
            //treshold not reached show borito

            ((MainActivity) ac).getNowPlayingFragment().boritoButtonPressed();
        }
    }

    private void showBottomBanner(){
        MyLog.addMessage("showBottomBnr");
        // Uses the same threshold as setCoverStatus: a count of 1 leaves the sticky banner hidden,
        // while a count of 2 shows it.
        int dailyUsageCount=  UserStatisticHelper.getInstance(ac).getDailyUsage();
        if(dailyUsageCount > 1){
            BannerView bannerView = ac.findViewById(R.id.bottomStickyAdsHW);
            bannerView.setVisibility(View.VISIBLE);
            MyLog.addMessage("KstickyBnr" + bannerView);
        }
    }

}

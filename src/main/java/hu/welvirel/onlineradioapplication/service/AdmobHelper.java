/*
 * Shows ads through the Google Mobile Ads SDK. It covers an interstitial that is shown as soon as
 * it loads, a bottom sticky banner added to a container, and a medium-rectangle ad on the
 * now-playing screen that competes with the album cover. The single shared instance keeps the
 * event logger and the current layout views in fields that listeners read when they fire.
 * initFullscreenAds stores the activity and logger and starts the SDK. showMainRadioAds fills in
 * the logger itself if it is still missing. Opens, clicks, loads and failures are logged through
 * firebaseManager.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager_;

public class AdmobHelper implements AdHelper {

    private static AdmobHelper instance =null;
    private AdView adView;
    private Activity ac;
    private FirebaseManager firebaseManager;
    private InterstitialAd mInterstitialAd;
    private LinearLayout adLayout;
    private LinearLayout albumArtView;
    private boolean adDidLoad = false;
    private boolean isAdSelected = true;
    private AdView bottomStickyAds;

    private AdmobHelper(){}

    public static AdmobHelper getInstance(){
        if(instance == null){
            instance = new AdmobHelper();
        }
        return instance;
    }

    /**
     * Stores the activity and logger used by later callbacks, then starts SDK initialization,
     * whose completion is only written to the debug log.
     */
    protected void initFullscreenAds(Activity ac){
        this.ac = ac;
        firebaseManager = FirebaseManager_.getInstance_(ac);
        //SetupAdmob
        MobileAds.initialize(ac, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("init status",initializationStatus.toString());
            }
        });
    }

    @Override
    public void showFullScreenAds(Activity ac) {
        // Loads an interstitial with the iadID unit. Nothing is retried on failure, and a
        // successful load attaches click logging and then shows the ad straight away on the given
        // activity.
        InterstitialAd.load(ac,ac.getString(R.string.iadID), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                // firebaseManager is read when the load finishes, so it relies on
                // initFullscreenAds or showMainRadioAds having set it before then.
                firebaseManager.logEvent("fullscrn","loaded");
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        firebaseManager.logEvent("mobileads_clicked","clicked");
                        firebaseManager.logEvent("mobileads","full_clicked");
                        MyLog.addMessage("onAdClicked" + "full_clicked");
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                    }
                });
                interstitialAd.show(ac);
            }
        });
    }

    @Override
    public void showStickyBtmAds(Activity ac) {
        // Builds a new full-width banner-size AdView on every call and adds it to the
        // bottomStickyAds container before loading. Repeated calls add one more view each time.
        RelativeLayout stickyAdContainer = ac.findViewById(R.id.bottomStickyAds);
        AdView bottomStickyAds = new AdView(ac);
        bottomStickyAds.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        bottomStickyAds.setAdSize(AdSize.BANNER);
        bottomStickyAds.setAdUnitId(ac.getString(R.string.stickyBtmAdID));

        AdListener bottomAdListener = new AdListener(){
            @Override
            public void onAdOpened() {
                MyLog.addMessage("onAdOpened");
                firebaseManager.logEvent("mobileads_clicked","clicked");
                firebaseManager.logEvent("mobileads","opened");
            }

            @Override
            public void onAdClicked() {
                MyLog.addMessage("onAdClicked");
                firebaseManager.logEvent("mobileads_clicked","clicked");
                firebaseManager.logEvent("mobileads","clicked");
            }
        };

        bottomStickyAds.setAdListener(bottomAdListener);
        stickyAdContainer.addView(bottomStickyAds);
        AdRequest adRequest = new AdRequest.Builder().build();
        bottomStickyAds.loadAd(adRequest);
    }

    @Override
    public void showMainRadioAds(Activity activity) {
        if(firebaseManager == null){
            firebaseManager = FirebaseManager_.getInstance_(activity);
        }
        ImageButton adButton = activity.findViewById(R.id.adButton);
        ImageButton boritoButton = activity.findViewById(R.id.boritoButton);
        // The tint follows the same rule as onAdLoaded below, since below 2 and above 1 split the
        // counts between them. A count of 1 highlights the cover button, and a count of 2
        // highlights the ad button.
        if(UserStatisticHelper.getInstance(activity).getDailyUsage() < 2){
            adButton.setColorFilter(ContextCompat.getColor(activity, R.color.unselectedColor));
            boritoButton.setColorFilter(ContextCompat.getColor(activity, R.color.white));
        }else{
            adButton.setColorFilter(ContextCompat.getColor(activity, R.color.white));
            boritoButton.setColorFilter(ContextCompat.getColor(activity, R.color.unselectedColor));
        }
        // A fresh AdView that fills its parent replaces the previous one, so the layout holds
        // exactly one ad view after either branch below.
        adView = new AdView(activity);
        adView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        String adID = activity.getString(R.string.adID);
        adView.setAdUnitId(adID);
        // Requires a MainActivity_ whose now-playing fragment exposes adLayoutAD. The album cover
        // view is kept in a field so the load callback can hide it later.
        adLayout = ((MainActivity_) activity).getNowPlayingFragment().adLayoutAD;
        albumArtView = activity.findViewById(R.id.album_cover_container);
        if(adLayout.getChildCount() == 0){
            adLayout.addView(adView);
        }else{
            adLayout.removeAllViews();
            adLayout.addView(adView);
        }
        // Create an ad listener.
        AdListener adListener = new AdListener(){
            @Override
            public void onAdLoaded() {
                adDidLoad= true;
                // adDidLoad is already true here and isAdSelected is never changed, so in effect
                // only the daily-usage threshold decides between ad and cover.
                if(adDidLoad && isAdSelected && UserStatisticHelper.getInstance(activity).getDailyUsage() > 1){
                    adLayout.setVisibility(View.VISIBLE);
                    albumArtView.setVisibility(View.GONE);
                }else{
                    ((MainActivity) activity).getNowPlayingFragment().boritoButtonPressed();
                }
                // The logger is null-checked here and in the failure path, but the open and click
                // handlers below use it directly.
                if(firebaseManager != null){
                    firebaseManager.logEvent("mobileads","loaded");
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                MyLog.addMessage("onAdFailedToLoad");
                if(firebaseManager != null){
                    firebaseManager.logEvent("mobileads","fail");
                }
            }
            @Override
            public void onAdOpened() {
                MyLog.addMessage("onAdOpened");
                firebaseManager.logEvent("mobileads_clicked","clicked");
                firebaseManager.logEvent("mobileads","opened");
            }

            @Override
            public void onAdClicked() {
                MyLog.addMessage("onAdClicked");
                firebaseManager.logEvent("mobileads_clicked","clicked");
                firebaseManager.logEvent("mobileads","clicked");
            }
        };
        adView.setAdListener(adListener);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }

    @Override
    public Boolean fullScreenAdReady() {
        return true;
    }

}

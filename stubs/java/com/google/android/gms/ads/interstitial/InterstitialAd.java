// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), an ad service: an
// interstitial that always loads (reported on the main thread) and shows nothing.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    /**
     * Nothing is shown, so no full-screen event ever comes.
     */
    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    }

    public void show(Activity activity) {
    }
}

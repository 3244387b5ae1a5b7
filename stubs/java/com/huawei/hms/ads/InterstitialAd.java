// Stand-in for Huawei HMS Ads (com.huawei.hms:ads-lite), an ad service: an interstitial that
// always loads (reported on the main thread to the listener set by then) and shows nothing.
package com.huawei.hms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * Every unit gets the same (empty) ad.
     */
    public void setAdId(String adId) {
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * Ignores param, unlike the real SDK, which sends it with the request.
     */
    public void loadAd(AdParam param) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
    }
}

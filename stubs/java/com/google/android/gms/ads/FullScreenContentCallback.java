// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): full-screen ad
// events. The stand-in interstitial shows nothing, so none is sent.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}

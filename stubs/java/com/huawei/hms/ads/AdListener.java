// Stand-in for Huawei HMS Ads (com.huawei.hms:ads-lite): ad events.
package com.huawei.hms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailed(int errorCode) {
    }

    public void onAdClicked() {
    }
}

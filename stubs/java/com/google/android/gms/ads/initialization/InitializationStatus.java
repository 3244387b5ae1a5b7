// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): the start-up
// status, always ready.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {

    @Override
    public String toString() {
        return "InitializationStatus{ready}";
    }
}

package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;

/**
 * Ad backend (AdMob or Huawei). allowExtraAds has a default, so a helper implements only the
 * other four.
 */
public interface AdHelper {
    void showFullScreenAds(Activity ac);

    void showStickyBtmAds(Activity ac);

    /**
     * The default allows extra ads. A backend overrides it to restrict them.
     */
    default Boolean allowExtraAds(Activity ac) {
        return Boolean.TRUE;
    }

    void showMainRadioAds(Activity ac);

    Boolean fullScreenAdReady();
}

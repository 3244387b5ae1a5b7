/*
 * Shows the cookie notice through DialogBoxService, with localized texts from NetworkManager, from
 * one lazily created instance. The box has only the accept button and no timer.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;
import android.content.Context;

import hu.welvirel.onlineradioapplication.manager.NetworkManager;

/**
 * Shows the cookie information; accepting stores "cookieConsentV1" in the "default" preferences,
 * which MainActivity checks before asking again.
 */
public class CookieConsent {
    private static CookieConsent instance;

    public static synchronized CookieConsent getInstance() {
        if (instance == null) {
            instance = new CookieConsent();
        }
        return instance;
    }

    public void getCookieInformation(Activity activity) {
        if (activity == null) {
            return;
        }
        NetworkManager nm = NetworkManager.getInstance();
        DialogBoxService.getInstance().showNoAutoCloseDialog(activity, nm.getLocalized("app-cookie-title"),
                nm.getLocalized("app-cookie-text"), nm.getLocalized("app-cookie-accept"), 0, accepted -> {
                    // A set onOk does not close the box, so after saving the consent flag the
                    // callback closes it itself. apply writes the preference in the background.
                    activity.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean("cookieConsentV1", true).apply();
                    DialogBoxService.getInstance().closeDialogBox();
                }, null);
    }
}

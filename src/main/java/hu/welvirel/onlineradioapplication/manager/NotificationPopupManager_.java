/*
 * Builds the one NotificationPopupManager for the process, bound to the application context, and
 * gives it the NetworkManager and RadioManager singletons before its init runs.
 */
package hu.welvirel.onlineradioapplication.manager;

import android.content.Context;

public final class NotificationPopupManager_ extends NotificationPopupManager {

    private static NotificationPopupManager_ instance_;

    private NotificationPopupManager_() {
    }

    public static synchronized NotificationPopupManager_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new NotificationPopupManager_();
            instance_.init_(context.getApplicationContext());
        }
        return instance_;
    }

    private void init_(Context context) {
        setContext(context);
        // Each getInstance_ keeps only the application context and reuses an existing singleton,
        // so this shares them with other managers.
        networkManager = NetworkManager_.getInstance_(context);
        radioManager = RadioManager_.getInstance_(context);
        // The activity is set later by MainActivity through setMActivity.
        init();
    }
}

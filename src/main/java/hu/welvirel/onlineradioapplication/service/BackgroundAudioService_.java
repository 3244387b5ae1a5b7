package hu.welvirel.onlineradioapplication.service;

import hu.welvirel.onlineradioapplication.manager.FirebaseManager_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.manager.NotificationPopupManager_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;

/**
 * The playback service component that PlayerManager binds to and the manifest declares.
 */
public final class BackgroundAudioService_ extends BackgroundAudioService {

    @Override
    public void onCreate() {
        // The managers are set before super.onCreate, which uses them at once. When Android Auto
        // starts the service first, these calls create the shared managers.
        init_();
        super.onCreate();
    }

    /**
     * Sets the fields the parent's onCreate reads. A manager added to the parent needs a line
     * here, or it stays null in onCreate.
     */
    private void init_() {
        networkManager = NetworkManager_.getInstance_(this);
        firebaseManager = FirebaseManager_.getInstance_(this);
        radioManager = RadioManager_.getInstance_(this);
        notificationPopupManager = NotificationPopupManager_.getInstance_(this);
        playerManager = PlayerManager_.getInstance_(this);
    }
}

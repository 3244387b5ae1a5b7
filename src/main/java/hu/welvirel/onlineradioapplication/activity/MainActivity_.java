package hu.welvirel.onlineradioapplication.activity;

import android.os.Bundle;

import hu.welvirel.onlineradioapplication.manager.FirebaseManager_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.manager.NotificationPopupManager_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;

/**
 * The activity that runs (launcher and media session activity). It only injects the managers;
 * MainActivity sets its own content view and binds no views through this class.
 */
public final class MainActivity_ extends MainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The managers are set before super.onCreate, which reads radioManager right after
        // setContentView.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Every manager comes from its getInstance_ with this activity as context; the saved state is
     * not read here.
     */
    private void init_(Bundle savedInstanceState) {
        radioManager = RadioManager_.getInstance_(this);
        playerManager = PlayerManager_.getInstance_(this);
        networkManager = NetworkManager_.getInstance_(this);
        firebaseManager = FirebaseManager_.getInstance_(this);
        notificationPopupManager = NotificationPopupManager_.getInstance_(this);
    }
}

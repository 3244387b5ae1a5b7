package hu.welvirel.onlineradioapplication.manager;

import android.content.Context;

public final class PlayerManager_ extends PlayerManager {

    private static PlayerManager_ instance_;

    private PlayerManager_() {
    }

    public static synchronized PlayerManager_ getInstance_(Context context) {
        // The activity and its fragments, the playback service and the media session all share
        // this one object; it is bound to the application context, never to an activity.
        if (instance_ == null) {
            instance_ = new PlayerManager_();
            instance_.init_(context.getApplicationContext());
        }
        return instance_;
    }

    private void init_(Context context) {
        setContext(context);
        // Dependencies are fetched after instance_ is set. The monitor is reentrant, so a
        // dependency asking back for PlayerManager_ during its own setup gets this object.
        radioManager = RadioManager_.getInstance_(context);
        networkManager = NetworkManager_.getInstance_(context);
        firebaseManager = FirebaseManager_.getInstance_(context);
        init();
    }
}

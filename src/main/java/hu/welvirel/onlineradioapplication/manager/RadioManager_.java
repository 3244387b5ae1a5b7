package hu.welvirel.onlineradioapplication.manager;

import android.content.Context;

public final class RadioManager_ extends RadioManager {

    private static RadioManager_ instance_;

    private RadioManager_() {
    }

    public static synchronized RadioManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The instance is published before its dependencies are fetched, so a manager that
            // asks for this one while being built gets the same object instead of a second one.
            instance_ = new RadioManager_();
            // Only the application context is kept, so no activity is held by the singleton.
            instance_.init_(context.getApplicationContext());
        }
        return instance_;
    }

    private void init_(Context context) {
        setContext(context);
        // Set before init, so init can use it. A first call here also builds NetworkManager_,
        // which runs its own init and starts its download.
        networkManager = NetworkManager_.getInstance_(context);
        // init creates a Handler, so the first call has to come from the main thread.
        init();
    }
}

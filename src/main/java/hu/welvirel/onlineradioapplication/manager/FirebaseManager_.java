package hu.welvirel.onlineradioapplication.manager;

import android.content.Context;

public final class FirebaseManager_ extends FirebaseManager {

    private static FirebaseManager_ instance_;

    private FirebaseManager_() {
    }

    public static synchronized FirebaseManager_ getInstance_(Context context) {
        // Once built, the context is not read again, so callers without an activity may pass null.
        if (instance_ == null) {
            instance_ = new FirebaseManager_();
            // The first call needs a non-null context. Only the application context is kept, so no
            // activity is held.
            instance_.init_(context.getApplicationContext());
        }
        return instance_;
    }

    private void init_(Context context) {
        setContext(context);
        init();
    }
}

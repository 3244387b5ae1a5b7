// Stand-in for Firebase Authentication's signed-in user (com.google.firebase:firebase-auth).
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String uid;
    private final String email;
    private final String displayName;

    FirebaseUser(String uid, String email, String displayName) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * No profile picture.
     */
    public Uri getPhotoUrl() {
        // Always null here, whereas a real user gives the photo from its profile when one is set.
        return null;
    }
}

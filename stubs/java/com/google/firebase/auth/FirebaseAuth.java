// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), a sign-in service
// that needs the maker's Firebase project. The signed-in user is kept in memory for the
// process; the user id is derived from the e-mail address.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * The signed-in user, or null when signed out.
     */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Any password succeeds here; the real service rejects a wrong one.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String uid = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
        int at = email.indexOf('@');
        FirebaseUser user = new FirebaseUser(uid, email, at >= 0 ? email.substring(0, at) : email);
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }
}

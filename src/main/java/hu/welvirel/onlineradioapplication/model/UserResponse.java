package hu.welvirel.onlineradioapplication.model;

/**
 * The answer of user/method/auth and sync-app(-extra).
 */
public class UserResponse {

    private boolean status;
    /**
     * May be null even when the answer arrives. Check status and user before use.
     */
    private User user;

    public boolean isStatus() {
        return status;
    }

    public User getUser() {
        return user;
    }
}

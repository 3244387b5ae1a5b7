/*
 * Fills the profile screen and handles its back and logout buttons. init writes the localized
 * labels, the signed-in user's name, an email and the subscription state. The email comes first
 * from the stored account answer and otherwise from the sign-in user. The view fields and
 * networkManager must be set before init runs.
 */
package hu.welvirel.onlineradioapplication.activity.fragment;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;

import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.model.UserResponse;
import hu.welvirel.onlineradioapplication.service.BillingFactory;
import hu.welvirel.onlineradioapplication.util.Util;

/**
 * Profile screen (MainActivity.showProfile): the stored user, the subscription state and logout.
 */
public class ProfileFragment extends Fragment {

    /**
     * Set by ProfileFragment_ in onCreate, before any view exists.
     */
    NetworkManager networkManager;

    TextView backButton;
    TextView profileTitle;
    TextView profileName;
    TextView profileEmail;
    TextView profileSubscription;
    TextView logoutButton;

    public void init() {
        backButton.setText(networkManager.getLocalized("app-back"));
        profileTitle.setText(networkManager.getLocalized("app-profile-title"));
        logoutButton.setText(networkManager.getLocalized("app-profile-logout"));

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // A missing user or a missing display name shows an empty string instead of null.
        profileName.setText(user != null && user.getDisplayName() != null ? user.getDisplayName() : "");
        // The "User" entry is the account answer that Util.updateSettings keeps.
        String stored = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE).getString("User", null);
        // Without a stored "User" entry, response stays null and the email falls back to the
        // sign-in user.
        UserResponse response = stored != null ? new Gson().fromJson(stored, UserResponse.class) : null;
        if (response != null && response.getUser() != null) {
            profileEmail.setText(response.getUser().getU_email());
        } else {
            profileEmail.setText(user != null ? user.getEmail() : "");
        }
        // The same BillingFactory check decides the label as elsewhere, e.g. a subscriber sees
        // app-profile-subscribed.
        profileSubscription.setText(networkManager.getLocalized(
                BillingFactory.getInstance(getActivity()).allowRestrictedArea() ? "app-profile-subscribed" : "app-profile-not-subscribed"));
    }

    public void backPressed() {
        getFragmentManager().popBackStack();
    }

    public void logoutPressed() {
        // Util.logout runs first, then the sign-in session ends, then the screen is popped back to
        // the one below it.
        Util.logout(getActivity(), networkManager, true);
        FirebaseAuth.getInstance().signOut();
        getFragmentManager().popBackStack();
    }
}

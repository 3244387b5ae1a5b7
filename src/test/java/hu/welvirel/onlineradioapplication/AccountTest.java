/*
 * Drives the account flow through the real screens against the test server. The first test tries a
 * blank sign-in, calls authenticate directly with a profile lacking a last name, signs in with a
 * fresh address, reads the profile screen and logs out. The second signs in and changes the
 * account's settings on the server as another device would. It then checks that a pause and resume
 * brings them into the list order, the liked stations, the favourites switch and the stored
 * default order, and that a rejected token ends the session.
 */
package hu.welvirel.onlineradioapplication;

import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.activity.SettingsActivity;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;
import hu.welvirel.onlineradioapplication.model.AuthBody;
import hu.welvirel.onlineradioapplication.model.SubInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 15: sign-in, profile, logout, and the account's settings synced on resume. */
public class AccountTest extends UiSteps {

    /**
     * Text of the TextView with the given id; throws if the view is missing or is not a TextView.
     */
    static String text(MainActivity_ a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void signInShowsTheUserTheProfileShowsItAndLogoutClearsTheToken() {
        MainActivity_ a = launch(null);
        openSettings(a, false);
        assertEquals(View.VISIBLE, a.findViewById(R.id.settings_logged_out).getVisibility());
        a.findViewById(R.id.login_button).performClick();
        idleFor(100);
        // Blank e-mail and password: the app answers with its localized failure toast and stores
        // no token.
        fillAndOk("", "");
        assertEquals(localized("app-login-failed"), ShadowToast.getTextOfLatestToast());
        assertNull(token());
        // A profile without a last name still gets its answer: no account.
        AtomicBoolean answered = new AtomicBoolean();
        NetworkManager_.getInstance_(app).authenticate(new AuthBody("x@example.org", "X", null, "password", "a", "uid-x",
                null, "inst", new SubInfo(), new HashSet<>(), false, 0, false), r -> answered.set(r == null));
        // Fails with "timed out" after 5 s unless the callback ran with a null result.
        waitUntil(answered::get, 5000);

        // The nanoTime suffix gives each run a new address, and the assertion below expects the
        // part before @ as the shown user name.
        String name = "ana" + System.nanoTime();
        signIn(a, name + "@example.org");
        assertEquals(View.GONE, a.findViewById(R.id.settings_logged_out).getVisibility());
        assertEquals(name, text(a, R.id.user_name_text));

        a.findViewById(R.id.settings_logged_in).performClick();
        // The profile screen appears later than the click, so its e-mail view is awaited before
        // the texts are read.
        waitUntil(() -> a.findViewById(R.id.profile_email) != null, 5000);
        idleFor(300);
        assertEquals(name + "@example.org", text(a, R.id.profile_email));
        assertEquals(name, text(a, R.id.profile_name));
        assertEquals(localized("app-profile-not-subscribed"), text(a, R.id.profile_subscription));

        a.findViewById(R.id.profile_logout).performClick();
        idleFor(300);
        assertNull(token());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        waitUntil(() -> a.findViewById(R.id.settings_logged_out) != null
                && a.findViewById(R.id.settings_logged_out).getVisibility() == View.VISIBLE, 5000);
    }

    @Test
    public void resumeBringsTheAccountsSettingsAndARejectedTokenSignsOut() throws Exception {
        MainActivity_ a = launch(null);
        openSettings(a, false);
        signIn(a, "sync" + System.nanoTime() + "@example.org");
        a.findViewById(R.id.back_button).performClick();
        idleFor(300);

        // Another device changes the account's settings: order by name Z to A, two favourites.
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/user/method/save-settings").openConnection();
        // The request carries the app's stored token in the mor-token cookie, to act as the
        // account just signed in.
        c.setRequestProperty("Cookie", "s=1;mor-token=" + token());
        c.setDoOutput(true);
        // Form body: order is 2, fav is the URL-encoded JSON array of "3" and "5", and fav-on
        // switches favourites on.
        c.getOutputStream().write("order=2&fav=%5B%223%22%2C%225%22%5D&fav-on=1".getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter reads the whole reply as one token, which must contain true.
            assertTrue(s.useDelimiter("\\A").next().contains("true"));
        }

        // Resuming is what starts the sync; the wait below allows it up to 10 s.
        controller.pause().resume();
        waitUntil(() -> "Ñandú Clásica".equals(title(a, 0)), 10000);
        assertEquals(new HashSet<>(Arrays.asList("3", "5")), RadioManager_.getInstance_(app).getLikedStations());
        assertTrue(app.getSharedPreferences("settings", 0).getBoolean(SettingsActivity.SETTINGS_SAVE_FAV_SELECTED_KEY, false));
        // The order setting is kept in the .defaultOrderBy file, compared after trimming.
        assertEquals("2", NetworkManager_.getInstance_(app).readFile(".defaultOrderBy").trim());

        // A token the account no longer accepts: the sync's answer signs the user out.
        app.getSharedPreferences("radio.sheredprefs", 0).edit().putString("TOKEN", "stale").apply();
        controller.pause().resume();
        waitUntil(() -> token() == null && FirebaseAuth.getInstance().getCurrentUser() == null, 10000);
    }
}

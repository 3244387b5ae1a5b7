package hu.welvirel.onlineradioapplication;

import androidx.mediarouter.app.MediaRouteButton;

import org.junit.Test;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.service.CCastService;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 18: the cast button is in the player; with no Cast session the device plays the stream. */
public class CastTest extends UiSteps {

    @Test
    public void withoutACastSessionPlaybackStaysLocal() {
        MainActivity_ a = launch(null);
        // The count before playing, so a larger count afterwards shows this device fetched the
        // stream itself rather than casting it.
        int before = streams("1");
        play(a, 0, "1"); // Radio Uno
        assertTrue(a.findViewById(R.id.castButton) instanceof MediaRouteButton);
        // No Cast session is active, so the local player must be the one playing.
        assertFalse(CCastService.getInstance().ccastServiceIsActive());
        assertTrue(localPlayer().isPlaying());
        assertTrue(streams("1") > before);
    }
}

/*
 * Plays stations from the list through the PlayerAppTest helpers and checks what follows: the test
 * server being asked for the stream, the expanded now-playing panel, the media notification's
 * buttons, a station's popup message, and a second server after a failed stream. Request counts
 * for a stream path are taken before each tap and must grow afterwards, so a stream fetched
 * earlier in the run cannot satisfy a wait.
 */
package hu.welvirel.onlineradioapplication;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;
import hu.welvirel.onlineradioapplication.service.MyMediaSessionService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: a tapped station plays, with its notification and its popups. */
public class PlayStationTest extends PlayerAppTest {

    @Test
    public void tappedStationPlaysItsStreamWithNotification() {
        MainActivity_ activity = launch(null);
        // streams() is cumulative, so the count is taken before the tap. waitForStream then needs
        // it to grow and the session to report playing.
        int before = streams("/stream/1/11.wav");
        tapStation(activity, "Radio Uno");
        waitForStream("/stream/1/11.wav", before);

        // drawn() runs inside the polled condition so that every poll draws a frame. The panel's
        // slide only advances while it is drawn.
        waitUntil(() -> drawn(activity).getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED, 5000);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(MyMediaSessionService.MSESSION_NOTI_ID);
        List<String> actions = new ArrayList<>();
        for (Notification.Action a : n.actions) actions.add(a.title.toString());
        // The order is checked as well as the titles. Index 1 is the toggle whose title
        // PlayerControlsTest reads as Play or Pause.
        assertEquals(Arrays.asList("Previous", "Pause", "Next", "Delete"), actions);
    }

    @Test
    public void streamErrorOrNoticeShownOnceWhenStationChanges() {
        MainActivity_ activity = launch(null);
        tapStation(activity, "Noticias 24");
        waitUntil(() -> dialogMessage() != null, 5000);
        // The message must match exactly, including its \r\n line breaks.
        assertEquals("El servidor principal de esta radio tiene problemas.\r\n\r\nPrueba con otro servidor.", dialogMessage());

        tapStation(activity, "Ñandú Clásica");
        waitUntil(() -> "Hoy transmitimos el concierto en vivo desde las 20 h.".equals(dialogMessage()), 5000);

        // The same station again: no popup.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_ok).performClick();
        // Pressing OK dismisses the box, so dialogMessage() returns null. That lets the later
        // check tell a new popup apart from this one.
        assertNull(dialogMessage());
        tapStation(activity, "Ñandú Clásica");
        // With no event to wait for, the test idles a fixed second before checking that no popup
        // appeared.
        idleFor(1000);
        assertNull(dialogMessage());
    }

    @Test
    public void failedStreamReportsErrorAndAnotherServerPlays() {
        MainActivity_ activity = launch(null);
        // The first server of station 1 is pointed at /stream/none.wav, so the first attempt to
        // play it is expected to fail.
        RadioManager_.getInstance_(app).getStationByID("1").getServers().get(0).setRsu_url(SERVER + "/stream/none.wav");
        List<Integer> states = new ArrayList<>();
        // The delegate records every state change. This lets the test show that STATE_PLAYING
        // never came before STATE_ERROR.
        PlayerManager_.getInstance_(app).addDelegate(s -> states.add(s.getState()));
        tapStation(activity, "Radio Uno");
        waitUntil(() -> states.contains(PlaybackStateCompat.STATE_ERROR), 20000);
        assertFalse(states.contains(PlaybackStateCompat.STATE_PLAYING));
        int before = streams("/stream/1/12.wav");
        activity.getNowPlayingFragment().getView().findViewById(R.id.serverItem).performClick();
        // Item 1 of the server list is the second server, whose stream is /stream/1/12.wav.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitForStream("/stream/1/12.wav", before);
    }
}

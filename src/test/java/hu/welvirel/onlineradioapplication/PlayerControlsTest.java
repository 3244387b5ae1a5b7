/*
 * Exercises the now-playing controls: the play toggle, previous and next with wrap-around at the
 * ends of the list, choosing another server of a station, and a pause sent through the media
 * session. Each check reads playbackState() and the server's request counts from streams(), taking
 * counts before an action and comparing after it. The server-choice test shows that a chosen
 * server is kept across a station change only with both an active subscription and the station
 * quality setting on. Without them, returning to Radio Uno starts its first server again.
 */
package hu.welvirel.onlineradioapplication;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.activity.SettingsActivity;
import hu.welvirel.onlineradioapplication.model.User;
import hu.welvirel.onlineradioapplication.service.MyGoogleBilling;
import hu.welvirel.onlineradioapplication.service.MyMediaSessionService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: play/pause, previous/next station, the stream choice and when it is remembered. */
public class PlayerControlsTest extends PlayerAppTest {

    @Test
    public void playStopAndSkipWrapAround() {
        MainActivity_ activity = launch(null);
        // rowName() counts a negative index from the end, so -1 gives the last row's name for the
        // wrap check.
        String first = rowName(activity, 0), last = rowName(activity, -1);
        tapStation(activity, first);
        waitUntil(() -> playbackState() == PlaybackStateCompat.STATE_PLAYING, 20000);
        View page = activity.getNowPlayingFragment().getView();

        page.findViewById(R.id.playToggleControl).performClick();
        // The on-screen toggle stops the stream. The session pause test below expects STATE_PAUSED
        // instead.
        waitUntil(() -> playbackState() == PlaybackStateCompat.STATE_STOPPED, 5000);
        page.findViewById(R.id.playToggleControl).performClick();
        waitUntil(() -> playbackState() == PlaybackStateCompat.STATE_PLAYING, 20000);

        // Previous from the first row wraps to the last one; next wraps back.
        int before = streams("/stream/");
        page.findViewById(R.id.prevControl).performClick();
        waitForStream("/stream/", before);
        assertEquals(last, playing());
        before = streams("/stream/");
        page.findViewById(R.id.nextControl).performClick();
        waitForStream("/stream/", before);
        assertEquals(first, playing());
    }

    @Test
    public void serverChoiceRememberedForSubscribersWithQualityOn() {
        MainActivity_ activity = launch(null);
        // The second server is chosen while unpaid. Tapping Radio Uno again must then drop that
        // choice and request 11.wav.
        chooseSecondServerOfRadioUno(activity);
        int before = streams("/stream/1/11.wav");
        tapStation(activity, "Onda Sur");
        waitUntil(() -> "Onda Sur".equals(playing()), 5000);
        tapStation(activity, "Radio Uno");
        waitForStream("/stream/1/11.wav", before); // unpaid: the first server again

        // Handing an empty SubscriptionData to the billing singleton gives this test an active
        // account subscription.
        MyGoogleBilling.getInstance().handleOtherSub(new User.SubscriptionData());
        // apply() updates the in-memory preferences at once, so the next tap already sees quality
        // on.
        app.getSharedPreferences("settings", 0).edit().putBoolean(SettingsActivity.SETTINGS_STATION_QUALITY_KEY, true).apply();
        // The choice is made again because the earlier one was not kept.
        chooseSecondServerOfRadioUno(activity);
        tapStation(activity, "Onda Sur");
        waitUntil(() -> "Onda Sur".equals(playing()), 5000);
        before = streams("/stream/1/12.wav");
        tapStation(activity, "Radio Uno");
        waitForStream("/stream/1/12.wav", before);
        TextView name = activity.getNowPlayingFragment().getView().findViewById(R.id.serverName);
        // The panel must name the second server, "Alternativo 64k", after it is restored.
        assertEquals("Alternativo 64k", name.getText().toString());
    }

    /**
     * Leaves Radio Uno playing its second server. The wait on /stream/1/12.wav shows the switch
     * reached the server.
     */
    private void chooseSecondServerOfRadioUno(MainActivity_ activity) {
        tapStation(activity, "Radio Uno");
        waitUntil(() -> "Radio Uno".equals(playing()) && playbackState() == PlaybackStateCompat.STATE_PLAYING, 20000);
        int before = streams("/stream/1/12.wav");
        activity.getNowPlayingFragment().getView().findViewById(R.id.serverItem).performClick();
        AlertDialog servers = ShadowAlertDialog.getLatestAlertDialog();
        // clickOnItem counts from zero, so 1 is the second server.
        shadowOf(servers).clickOnItem(1);
        waitForStream("/stream/1/12.wav", before);
    }

    @Test
    public void sessionPauseKeepsTheStreamAndPlayResumes() {
        MainActivity_ activity = launch(null);
        tapStation(activity, "Radio Uno");
        waitUntil(() -> playbackState() == PlaybackStateCompat.STATE_PLAYING, 20000);
        int before = streams("/stream/");
        // The pause is sent through the session's transport controls, not the on-screen toggle. In
        // this case the session reports PAUSED rather than STOPPED.
        MediaControllerCompat.getMediaController(activity).getTransportControls().pause();
        waitUntil(() -> playbackState() == PlaybackStateCompat.STATE_PAUSED, 5000);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Action 1 is the toggle. While paused, its title reads Play.
        assertEquals("Play", shadowOf(nm).getNotification(MyMediaSessionService.MSESSION_NOTI_ID).actions[1].title);
        activity.getNowPlayingFragment().getView().findViewById(R.id.playToggleControl).performClick();
        waitUntil(() -> playbackState() == PlaybackStateCompat.STATE_PLAYING, 5000);
        idleFor(500);
        // After half a second of play, the /stream/ count is still unchanged. This shows that
        // resuming reused the kept stream instead of requesting it again.
        assertEquals(before, streams("/stream/"));
        assertEquals("Pause", shadowOf(nm).getNotification(MyMediaSessionService.MSESSION_NOTI_ID).actions[1].title);
    }
}

package hu.welvirel.onlineradioapplication;

import android.net.Uri;

import com.google.android.exoplayer2.Player;

import org.junit.Test;

import hu.welvirel.onlineradioapplication.service.ExoMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** ExoMediaPlayer's start(): 0 when it plays, 1 when it cannot, which makes the service reload a podcast. */
public class ExoMediaPlayerTest extends AppTest {

    @Test
    public void startRefusesWithoutSourceAfterTheEndAndAfterRelease() {
        ExoMediaPlayer player = new ExoMediaPlayer(app);
        // With no data source set, start() refuses.
        assertEquals(1, player.start());
        int[] state = {Player.STATE_IDLE};
        player.setDataSource(app, Uri.parse(SERVER + "/podcast/1001.wav"), new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                state[0] = playbackState;
            }
        });
        player.prepareAsync();
        // start() returns 0 right after prepareAsync(), before the source is ready.
        assertEquals(0, player.start());
        // The podcast file lasts 45 s, so its duration reads 45000 ms once loaded.
        waitUntil(() -> player.getContentDuration() == 45000, 15000);

        player.seekTo(Long.MAX_VALUE); // kept to the end
        waitUntil(() -> state[0] == Player.STATE_ENDED, 15000);
        // The seek past the end leaves the position at the duration, 45000.
        assertEquals(45000, player.getCurrentPosition());
        assertTrue(player.isPlaying()); // still set to play, so the service's stop runs
        // At the end start() refuses even while play is still requested.
        assertEquals(1, player.start());
        player.stop(); // stopped at the end, so the service reloads it
        // Stopped at the end, start() keeps refusing, so the service reloads.
        assertEquals(1, player.start());

        player.seekTo(0);
        player.stop(); // stopped before the end, so it resumes
        assertEquals(0, player.start());
        waitUntil(player::isPlaying, 15000);

        player.release();
        assertEquals(1, player.start());
        // After release the position reads 0, not the last 45000.
        assertEquals(0, player.getCurrentPosition());
    }
}

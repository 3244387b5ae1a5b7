package hu.welvirel.onlineradioapplication;

import android.net.Uri;

import org.junit.Test;

import hu.welvirel.onlineradioapplication.service.ExoMediaPlayer;

import static org.junit.Assert.assertEquals;

/** ExoMediaPlayer's start(): 0 when it plays, 1 when it cannot, which makes the service reload a podcast. */
public class ExoMediaPlayerTest extends AppTest {

    @Test
    public void startRefusesWithoutSourceAfterTheEndAndAfterRelease() {
        ExoMediaPlayer player = new ExoMediaPlayer(app);
        assertEquals(1, player.start());
        player.setDataSource(app, Uri.parse(SERVER + "/podcast/1001.wav"), null);
        player.prepareAsync();
        assertEquals(0, player.start());
        waitUntil(() -> player.getContentDuration() == 45000, 15000);

        player.seekTo(Long.MAX_VALUE); // kept to the end
        waitUntil(() -> !player.isPlaying(), 15000);
        assertEquals(45000, player.getCurrentPosition());
        assertEquals(1, player.start());

        player.stop(); // the item is kept, so it can start again
        assertEquals(0, player.start());
        waitUntil(player::isPlaying, 15000);

        player.release();
        assertEquals(1, player.start());
        assertEquals(0, player.getCurrentPosition());
    }
}

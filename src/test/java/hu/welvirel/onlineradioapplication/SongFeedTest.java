/*
 * Checks how song data reaches the screen and the media session. With Azul FM the song title, the
 * session's artist metadata and the cover carousel follow the feed. Playing id "1" through the
 * controller fills the session queue from the history, and a station without song data shows its
 * programme with a single carousel entry. artist reads METADATA_KEY_ARTIST from the activity's
 * controller and gives null until a controller and metadata exist. The @After hook clears
 * BackgroundAudioService's static isAAuto flag through reflection, so its value does not carry
 * over into the next test.
 */
package hu.welvirel.onlineradioapplication;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.service.BackgroundAudioService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 8: the song feed and the song history. */
public class SongFeedTest extends PlayerAppTest {
    /**
     * The checks accept any entry of these lists, so they do not depend on which song is current
     * when the polling happens.
     */
    static final List<String> AZUL = Arrays.asList("Río Claro - Ciudad de noche", "Los Faroles - Esquina azul");
    static final List<String> UNO = Arrays.asList("Los Pájaros - Mañana de sol", "Marta Ríos - Luna del sur", "Banda Norte - Viento y sal");

    @Test
    public void songFeedUpdatesTitleMetadataQueueAndHistory() {
        MainActivity_ activity = launch(null);
        tapStation(activity, "Azul FM");
        View page = activity.getNowPlayingFragment().getView();
        TextView title = page.findViewById(R.id.songTitle);
        // The session's artist field carries the same "Artist - Title" text as the on-screen
        // title, so the wait requires both to agree.
        waitUntil(() -> AZUL.contains(title.getText().toString()) && title.getText().toString().equals(artist(activity)), 20000);

        // The cover page shows the history from get-song, newest last and centred in the title.
        page.findViewById(R.id.boritoButton).performClick();
        RecyclerView carousel = page.findViewById(R.id.album_cover_list);
        waitUntil(() -> carousel.getAdapter().getItemCount() == AZUL.size(), 10000);
        assertTrue(AZUL.contains(title.getText().toString()));

        // Played through the media session by id, the queue holds the history; the feed's song heads it.
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
        controller.getTransportControls().playFromMediaId("1", null);
        waitUntil(() -> UNO.contains(artist(activity)) && controller.getQueue() != null && controller.getQueue().size() >= UNO.size(), 20000);
        List<MediaSessionCompat.QueueItem> queue = controller.getQueue();
        assertTrue(queue.get(0).getDescription().getTitle().toString().endsWith(" - " + artist(activity)));
        // After cutting a fixed 8-character prefix from each queue title, exactly three distinct
        // song strings must remain; a song may repeat, but the queue holds three songs in all.
        assertEquals(UNO.size(), queue.stream().map(q -> q.getDescription().getTitle().toString().substring(8)).distinct().count());
    }

    @Test
    public void stationWithoutSongDataGetsNoFeedAndShowsItsProgramme() {
        MainActivity_ activity = launch(null);
        tapStation(activity, "Noticias 24");
        waitUntil(() -> playbackState() == PlaybackStateCompat.STATE_PLAYING, 20000);
        // Once playing starts, a further 1.5 s gives any feed time to run, so the programme text
        // that remains shows that no song data replaced it.
        idleFor(1500);
        assertEquals("Información sin pausa", artist(activity));
        View page = activity.getNowPlayingFragment().getView();
        page.findViewById(R.id.boritoButton).performClick();
        idleFor(500);
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.album_cover_list)).getAdapter().getItemCount());
        assertEquals("Boletín informativo", ((TextView) page.findViewById(R.id.songTitle)).getText().toString());
    }

    private static String artist(MainActivity_ activity) {
        MediaControllerCompat c = MediaControllerCompat.getMediaController(activity);
        MediaMetadataCompat m = c == null ? null : c.getMetadata();
        return m == null ? null : m.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
    }

    @After
    public void leaveCarMode() throws Exception {
        Field f = BackgroundAudioService.class.getDeclaredField("isAAuto");
        f.setAccessible(true);
        f.set(null, false);
    }
}

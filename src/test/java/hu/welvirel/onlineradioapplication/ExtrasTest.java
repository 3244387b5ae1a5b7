/*
 * Checks that lyrics, song recognition and recording are held back until the user subscribes, and
 * that they work afterwards, using BillingAppTest's launch, subscribe and planDialog. playStation
 * clicks a station row and stores the now-playing fragment's view in nowPlaying. lyricsRow and the
 * control lookups read that view, so playStation must come first. Unpaid, each extra opens a plan
 * dialog and nothing is written to the download directory. Subscribed, the shown lyrics and
 * recognised song are compared with the server's data file and live song list, and the recording
 * is compared byte for byte with the stream.
 */
package hu.welvirel.onlineradioapplication;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: lyrics, song recognition and recording, for subscribers only. */
public class ExtrasTest extends BillingAppTest {

    /**
     * The now-playing fragment's view from the latest playStation call; it stays null until that
     * call.
     */
    private View nowPlaying;

    /**
     * Clicks the row and waits 500 ms. It returns the same activity so calls can nest, as in
     * lyricsRow(playStation(activity, 3)).
     */
    private MainActivity_ playStation(MainActivity_ activity, int row) {
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idleFor(500);
        nowPlaying = activity.getNowPlayingFragment().getView();
        return activity;
    }

    private void lyricsRow(MainActivity_ activity) {
        nowPlaying.findViewById(R.id.part_player_settings).performClick();
        idleFor(500);
        // settings_lyrics is looked up on the activity rather than on nowPlaying, because it only
        // appears after the settings click.
        activity.findViewById(R.id.settings_lyrics).performClick();
        idleFor(300);
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Gives "" when the latest dialog lacks the view, so waitUntil's isEmpty check keeps polling
     * instead of throwing. It still throws if no dialog was ever shown.
     */
    private static String dialogText(int id) {
        TextView text = ShadowDialog.getLatestDialog().findViewById(id);
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void unpaidExtrasOpenThePaymentLayer() {
        MainActivity_ activity = playStation(launch(null), 0);
        lyricsRow(activity);
        planDialog("Letra").dismiss();
        nowPlaying.findViewById(R.id.shazamControl).performClick();
        planDialog("Reconocer canción").dismiss();
        nowPlaying.findViewById(R.id.recordControl).performClick();
        planDialog("Grabación").dismiss();
        // An empty download directory shows that no recording started without a subscription.
        assertEquals(0, new File(RadioApplication.DOWNLOAD_DIRECTORY).list().length);
    }

    @Test
    public void subscriberGetsLyricsRecognitionAndRecording() throws Exception {
        MainActivity_ activity = subscribe(launch(null));
        // Noticias 24 has no songs: asked for their lyrics, the player takes its spinner away.
        lyricsRow(playStation(activity, 3));
        waitUntil(() -> nowPlaying.findViewById(R.id.spin_kit).getVisibility() == View.GONE, 5000);

        playStation(activity, 0);
        TextView title = nowPlaying.findViewById(R.id.songTitle);
        // Waits for a song that the data file holds lyrics for, so the lyrics dialog has a known
        // text to compare against.
        waitUntil(() -> lyrics(title.getText().toString()) != null, 10000);

        lyricsRow(activity);
        waitUntil(() -> !dialogText(R.id.dialog_box_message).isEmpty(), 10000);
        // The dialog's title carries the song as "artist - track", and its message must equal the
        // lyrics stored for that title.
        assertEquals(lyrics(dialogText(R.id.dialog_box_title)), dialogText(R.id.dialog_box_message));

        // Radio Uno asks first which song is meant; the answer names the song on air.
        String before = onAir();
        nowPlaying.findViewById(R.id.shazamControl).performClick();
        assertEquals("¿Quieres saber qué suena en " + title.getText() + "?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        int toasts = ShadowToast.shownToastCount();
        ok();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts, 10000);
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast may name either the song on air before the click or the one on air after it,
        // because the song can change while recognition runs.
        assertTrue(toast, toast.equals(before) || toast.equals(onAir()));

        View rec = nowPlaying.findViewById(R.id.recordControl);
        rec.performClick();
        ok();
        File dir = new File(RadioApplication.DOWNLOAD_DIRECTORY);
        // A length above 44 bytes means audio data follows the canonical WAV header.
        waitUntil(() -> dir.listFiles().length == 1 && dir.listFiles()[0].length() > 44, 10000);
        // The stand-in's stream ends after 600 s of audio, which may come in before the stop.
        if (PlayerManager_.getInstance_(app).isRecording()) {
            rec.performClick();
            ok();
        }
        waitUntil(() -> dialogText(R.id.dialog_box_message).startsWith("Grabación guardada: "), 10000);
        File file = dir.listFiles()[0];
        // The name is the station's slug followed by two-digit date and time fields, with
        // underscores in the time part.
        assertTrue(file.getName(), file.getName().matches("radio-uno_\\d\\d-\\d\\d-\\d\\d \\d\\d_\\d\\d_\\d\\d\\.wav"));
        assertTrue(dialogText(R.id.dialog_box_message).endsWith(file.getName()));
        byte[] recorded = Files.readAllBytes(file.toPath());
        // Exactly as many bytes as were recorded are read from the start of server 11's stream.
        // The assertion therefore holds only if the recording begins at the stream's first byte.
        byte[] streamed = new byte[recorded.length];
        try (InputStream in = new URL(SERVER + "/stream/1/11.wav").openStream()) {
            for (int n = 0; n < streamed.length; ) n += in.read(streamed, n, streamed.length - n);
        }
        assertArrayEquals(streamed, recorded);
    }

    /** The lyrics the server keeps for a song of Radio Uno shown as "artist - track", or null. */
    private static String lyrics(String title) {
        // Only the first station in the file (index 0) is searched, and each song's name is
        // rebuilt as "artist - track" to match the player's title.
        try (FileReader in = new FileReader("stubs/radio-server/data/stations.json")) {
            for (JsonElement song : JsonParser.parseReader(in).getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("songs")) {
                String name = song.getAsJsonObject().get("rs_artist").getAsString() + " - " + song.getAsJsonObject().get("rs_track").getAsString();
                if (name.equals(title)) return song.getAsJsonObject().get("lyrics").getAsString();
            }
            return null;
        } catch (Exception e) {
            // Unchecked, so the helper can be called inside the lambdas given to waitUntil.
            throw new IllegalStateException(e);
        }
    }

    /** "artist - track" of Radio Uno's song on air, as the server says. */
    private static String onAir() throws Exception {
        try (InputStreamReader in = new InputStreamReader(new URL(SERVER + "/radio-api/get-radio-list-songs").openStream(), "UTF-8")) {
            // The song list is keyed by rid, and "1" is Radio Uno's.
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("1").get("title").getAsString();
        }
    }
}

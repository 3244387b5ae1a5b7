/*
 * Walks through the podcast list of the first station: paging, playing a podcast, its position
 * readout, seeking back and to the end, replaying from the start, picking a date, and leaving the
 * app while a date's request is held back. The list field is set once the podcast view opens and
 * is then shared by row(), time() and titles(). Row 0 opens the date picker, and podcasts start at
 * row 1. Server access is checked by substrings of serverLog(), including the byte range asked for
 * after a seek.
 */
package hu.welvirel.onlineradioapplication;

import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;

import static org.robolectric.Shadows.shadowOf;

/** Job 9: the podcasts of Radio Uno (archiveOn 1). */
@Config(qualifiers = "h900dp", shadows = {PlaybackShadows.Session.class, PlaybackShadows.Controller.class, PlaybackShadows.Track.class})
public class PodcastTest extends SessionAppTest {

    // Assigned once the podcast view is open. row(), time() and titles() all read it.
    private RecyclerView list;

    @Test
    public void listPagingPlayProgressSeekAndDatePicker() {
        MainActivity_ activity = launch(null);
        RecyclerView stations = activity.findViewById(R.id.my_recycler_view);
        // Tapping the first station and then its song title area opens the podcast list.
        stations.findViewHolderForAdapterPosition(0).itemView.performClick();
        idleFor(500);
        activity.getNowPlayingFragment().getView().findViewById(R.id.songTitleLayout).performClick();
        list = activity.findViewById(R.id.podcastList);
        // The first page has three; binding its end loads the next page, after the last id.
        waitUntil(() -> titles().equals(Arrays.asList("Entrevista de la mañana", "Clásicos del mediodía",
                "Charla de la tarde", "Resumen semanal", "Noche de tango")), 10000);

        List<Integer> states = new ArrayList<>();
        PlayerManager_.getInstance_(app).addDelegate(state -> states.add(state.getState()));
        // Row 1 is the first podcast, /podcast/1005.wav. The closing quote in the match counts a
        // plain request, not a ranged one.
        row(1).performClick();
        waitUntil(() -> served("/podcast/1005.wav\"") && states.contains(PlaybackStateCompat.STATE_PLAYING), 20000);
        // The row shows position/duration; seeking back behind it must load from the server again.
        waitUntil(() -> time().matches("\\d\\d:\\d\\d/01:30") && !time().matches("00:0[0-5]/.*"), 30000);
        // The readout has passed 00:05, so 00:03 lies behind it. 3 s × 8000 samples × 2 bytes =
        // 48000 bytes, plus the 44-byte header, gives the 48044 offset checked next.
        seek(0, 3);
        // 00:03 of 8 kHz 16-bit mono audio after the 44-byte header.
        waitUntil(() -> served("/podcast/1005.wav bytes=48044-"), 10000);
        // Played to its end, the podcast stops.
        states.clear();
        // 01:27 leaves three seconds of the 01:30 podcast, so it should reach its end and stop
        // within the wait.
        seek(1, 27);
        waitUntil(() -> states.contains(PlaybackStateCompat.STATE_STOPPED), 20000);
        // Tapped again, it plays from its start.
        states.clear();
        row(1).performClick();
        // The latest state must be PLAYING and the readout must be between 00:01 and 00:09. This
        // shows that playback restarted rather than resuming near the end.
        waitUntil(() -> states.contains(PlaybackStateCompat.STATE_PLAYING) && time().matches("00:0[1-9]/01:30")
                && states.get(states.size() - 1) == PlaybackStateCompat.STATE_PLAYING, 20000);

        row(0).performClick();
        View dates = shadowOf(app).getLatestPopupWindow().getContentView();
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls back across month and year boundaries, so yesterday is right on the
        // first day of a month too.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ((DatePicker) dates.findViewById(R.id.datePicker)).updateDate(yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        dates.findViewById(R.id.okButton).performClick();
        // Only two podcasts are expected for yesterday's date.
        waitUntil(() -> titles().equals(Arrays.asList("Resumen semanal", "Noche de tango")), 10000);

        // The app is left while a date's podcasts are still on their way: their answer is dropped.
        List<Runnable> pending = new ArrayList<>();
        // Background tasks are collected instead of run, so the date request is still pending when
        // the activity is destroyed.
        BackgroundExecutor.setExecutor(pending::add);
        try {
            row(0).performClick();
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.okButton).performClick();
            controller.pause().stop().destroy();
        } finally {
            // Restored in finally, so a failure cannot leave later code with the collecting
            // executor.
            BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        }
        // The held tasks run only after destroy. The test has no assertion here, so an exception
        // from the dropped answer is what would fail it.
        pending.forEach(Runnable::run);
    }

    // Opens the seek picker of podcast row 1, sets the minute and second, and confirms with OK.
    private void seek(int min, int sec) {
        row(1).findViewById(R.id.podcastSeek).performClick();
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        ((NumberPicker) picker.findViewById(R.id.minSelector)).setValue(min);
        ((NumberPicker) picker.findViewById(R.id.secSelector)).setValue(sec);
        picker.findViewById(R.id.okButton).performClick();
    }

    private View row(int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Returns null when the position has no bound view holder.
        return holder == null ? null : holder.itemView;
    }

    private String time() {
        // Reads the readout as position/duration, for example 00:12/01:30.
        return ((TextView) row(1).findViewById(R.id.podcastDuration)).getText().toString();
    }

    private List<String> titles() {
        List<String> out = new ArrayList<>();
        // Starts at 1 to skip the date row. The loop returns an empty list while the list is
        // hidden, and unbound rows add null, so a wait on titles() only matches once every row is
        // shown.
        for (int i = 1; i < list.getAdapter().getItemCount() && list.getVisibility() == View.VISIBLE; i++) {
            out.add(row(i) == null ? null : ((TextView) row(i).findViewById(R.id.podcastTitle)).getText().toString());
        }
        return out;
    }

    private static boolean served(String path) {
        return serverLog().contains(path);
    }
}

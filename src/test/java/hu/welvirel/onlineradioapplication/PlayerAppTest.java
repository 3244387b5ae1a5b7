package hu.welvirel.onlineradioapplication;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;
import hu.welvirel.onlineradioapplication.model.RadioStation;

import static org.junit.Assert.fail;

/** Helpers of the playback tests: tapping a list row, the player's state, what the server streamed. */
@Config(shadows = {PlaybackShadows.Session.class, PlaybackShadows.Controller.class, PlaybackShadows.Track.class})
public abstract class PlayerAppTest extends SessionAppTest {

    /** Taps the list row that shows this station name. */
    protected static void tapStation(MainActivity_ activity, String name) {
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // Each row is scrolled into view first, because rows off screen have no view holder.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = row(list, i);
            if (name.equals(((TextView) row.itemView.findViewById(R.id.radioStationTitle)).getText().toString())) {
                row.itemView.performClick();
                return;
            }
        }
        // Fails the test when no row shows the name.
        fail("no row " + name);
    }

    protected static String rowName(MainActivity_ activity, int i) {
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // A negative index counts from the end: -1 is the last row.
        if (i < 0) i += list.getAdapter().getItemCount();
        return ((TextView) row(list, i).itemView.findViewById(R.id.radioStationTitle)).getText().toString();
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        // Idling lets the list lay out and bind the row it scrolled to.
        idleFor(50);
        return list.findViewHolderForAdapterPosition(i);
    }

    protected String playing() {
        RadioStation s = RadioManager_.getInstance_(app).getActualStation();
        return s == null ? null : s.getR_name();
    }

    /** Waits until the server has seen one more request for this stream and the session plays. */
    protected void waitForStream(String path, int before) {
        // Both conditions are needed: a new request for the path and the session playing.
        waitUntil(() -> streams(path) > before && playbackState() == PlaybackStateCompat.STATE_PLAYING, 20000);
    }

    /** How often the server has been asked for a stream or podcast path starting so. */
    protected static int streams(String path) {
        // The leading quote matches the path only at the start of a logged request.
        return seen("\"" + path);
    }

    /** Draws the screen once, as a frame does: the panel's slide moves on while it is drawn. */
    protected static MainActivity_ drawn(MainActivity_ activity) {
        View root = activity.getWindow().getDecorView();
        // Before layout the size can be 0. Bitmap.createBitmap rejects a zero width or height,
        // hence at least 1.
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        return activity;
    }

    /** Message of the DialogBoxService box on screen, or null. */
    protected static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when there is no dialog, when it is hidden, or when it lacks the box's message
        // view.
        if (d == null || !d.isShowing() || d.findViewById(R.id.dialog_box_message) == null) return null;
        return ((TextView) d.findViewById(R.id.dialog_box_message)).getText().toString();
    }
}

package hu.welvirel.onlineradioapplication;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.service.BackgroundAudioService;
import hu.welvirel.onlineradioapplication.service.ExoMediaPlayer;

/**
 * Steps the settings/account/deep-link tests share: the user's taps and what they wait for.
 * SessionAppTest and PlaybackShadows join the media controller to the service's session.
 */
@Config(shadows = {PlaybackShadows.Session.class, PlaybackShadows.Controller.class, PlaybackShadows.Track.class})
abstract class UiSteps extends SessionAppTest {

    /**
     * waitUntil that also draws the screen's frames, as a device does: the player panel slides
     * (and reports DRAGGING, then EXPANDED) only from computeScroll, which drawing runs.
     */
    static void waitDrawn(Activity a, BooleanSupplier cond, long ms) {
        waitUntil(() -> {
            View root = a.getWindow().getDecorView();
            // Nothing is drawn until the window has a size, because a bitmap of width or height 0
            // cannot be created.
            if (root.getWidth() > 0) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            return cond.getAsBoolean();
        }, ms);
    }

    /** Taps the list row at pos (station rid) and waits until the panel shows it. */
    void tap(MainActivity_ a, int pos, String rid) {
        RecyclerView list = a.findViewById(R.id.my_recycler_view);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        // Both must hold: the player's station is rid, and the panel has finished sliding open.
        waitDrawn(a, () -> rid.equals(actualRid()) && expanded(a), 10000);
    }

    /** Taps the row and waits until the service plays it. */
    void play(MainActivity_ a, int pos, String rid) {
        tap(a, pos, rid);
        waitDrawn(a, () -> playbackState() == PlaybackStateCompat.STATE_PLAYING, 20000);
    }

    /** Waits until rid is the player's station, the panel is open and the server sees one more stream request. */
    void waitForStation(MainActivity_ a, String rid, int streamsBefore) {
        // Requiring more stream requests than before ensures the station was requested again, not
        // merely left over from an earlier play.
        waitDrawn(a, () -> rid.equals(actualRid()) && expanded(a) && streams(rid) > streamsBefore, 20000);
    }

    static boolean expanded(MainActivity_ a) {
        return a.getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    static String title(MainActivity_ a, int pos) {
        RecyclerView list = a.findViewById(R.id.my_recycler_view);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(pos);
        // Gives null when the row is not laid out, since no view holder exists for it then.
        return h == null ? null : ((android.widget.TextView) h.itemView.findViewById(R.id.radioStationTitle)).getText().toString();
    }

    /** How many stream requests of station rid the server has seen. */
    static int streams(String rid) {
        // The trailing slash keeps rid "1" from matching "/stream/10/".
        return seen("/stream/" + rid + "/");
    }

    String localized(String key) {
        return NetworkManager_.getInstance_(app).getLocalized(key);
    }

    String actualRid() {
        RadioStation s = RadioManager_.getInstance_(app).getActualStation();
        return s == null ? null : s.getRid();
    }

    /** The service's own player (ExoMediaPlayer), which plays on this device. */
    ExoMediaPlayer localPlayer() {
        return (ExoMediaPlayer) field(service.get(), BackgroundAudioService.class, "mediaPlayer");
    }

    float playerVolume() {
        return ((ExoPlayer) field(localPlayer(), ExoMediaPlayer.class, "player")).getVolume();
    }

    // Reflective failures are rethrown unchecked, so callers need no throws clause.
    private static Object field(Object o, Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

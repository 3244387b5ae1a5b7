package hu.welvirel.onlineradioapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.service.BackgroundAudioService;
import hu.welvirel.onlineradioapplication.service.ExoMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the settings/account/deep-link tests share: the user's taps and what they wait for.
 * SessionAppTest and PlaybackShadows join the media controller to the service's session.
 */
@Config(shadows = {PlaybackShadows.Session.class, PlaybackShadows.Controller.class, PlaybackShadows.Track.class})
abstract class UiSteps extends SessionAppTest {

    /** Taps the list's settings button, or the player's when fromPlayer, and waits for the screen. */
    static void openSettings(MainActivity_ a, boolean fromPlayer) {
        a.findViewById(fromPlayer ? R.id.part_player_settings : R.id.settings).performClick();
        waitUntil(() -> a.findViewById(R.id.settings_title) != null, 5000);
        idleFor(300);
    }

    /**
     * waitUntil that also draws the screen's frames, as a device does: the player panel slides
     * (and reports DRAGGING, then EXPANDED) only from computeScroll, which drawing runs.
     */
    static void waitDrawn(Activity a, BooleanSupplier cond, long ms) {
        waitUntil(() -> {
            View root = a.getWindow().getDecorView();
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
        waitDrawn(a, () -> rid.equals(actualRid()) && expanded(a), 10000);
    }

    /** Taps the row and waits until the service plays it. */
    void play(MainActivity_ a, int pos, String rid) {
        tap(a, pos, rid);
        waitDrawn(a, () -> playbackState() == PlaybackStateCompat.STATE_PLAYING, 20000);
    }

    /** Waits until rid is the player's station, the panel is open and the server sees one more stream request. */
    void waitForStation(MainActivity_ a, String rid, int streamsBefore) {
        waitDrawn(a, () -> rid.equals(actualRid()) && expanded(a) && streams(rid) > streamsBefore, 20000);
    }

    static boolean expanded(MainActivity_ a) {
        return a.getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    int playbackState() {
        PlaybackStateCompat s = PlayerManager_.getInstance_(app).getCurrentState();
        return s == null ? PlaybackStateCompat.STATE_NONE : s.getState();
    }

    static String title(MainActivity_ a, int pos) {
        RecyclerView list = a.findViewById(R.id.my_recycler_view);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(pos);
        return h == null ? null : ((android.widget.TextView) h.itemView.findViewById(R.id.radioStationTitle)).getText().toString();
    }

    /** How many stream requests of station rid the server has seen. */
    static int streams(String rid) {
        return log().split("/stream/" + rid + "/", -1).length - 1;
    }

    static String log() {
        try {
            return serverLog();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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

    private static Object field(Object o, Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Fills the text fields of the latest dialog's form and presses its OK button. */
    static void fillAndOk(String... values) {
        AlertDialog d = dialog();
        ViewGroup form = (ViewGroup) shadowOf(d).getView();
        for (int i = 0; i < values.length; i++) ((EditText) form.getChildAt(i)).setText(values[i]);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
    }

    String token() {
        return app.getSharedPreferences("radio.sheredprefs", 0).getString("TOKEN", null);
    }

    /** Signs in from the settings row (settings open) and waits for the account's answer. */
    void signIn(MainActivity_ a, String email) {
        a.findViewById(R.id.login_button).performClick();
        idleFor(100);
        fillAndOk(email, "secret");
        waitUntil(() -> token() != null && a.findViewById(R.id.settings_logged_in).getVisibility() == 0, 10000);
    }
}

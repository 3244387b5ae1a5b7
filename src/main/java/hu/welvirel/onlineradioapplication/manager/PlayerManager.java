package hu.welvirel.onlineradioapplication.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.SongDetails;
import hu.welvirel.onlineradioapplication.model.StreamServer;
import hu.welvirel.onlineradioapplication.service.BackgroundAudioService;
import hu.welvirel.onlineradioapplication.service.BackgroundAudioService_;
import hu.welvirel.onlineradioapplication.service.MyLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Client side of the media session: the browser connection to the playback service, its
 * controller and the last playback state, plus the process-wide player state the screens share.
 */
public class PlayerManager {

    /**
     * Delegates are called in the order they were added, each with the same state object.
     */
    public interface StateUpdate {
        void actualStateUpdated(PlaybackStateCompat state);
    }

    /**
     * state is 1 when the screen turns on and 0 when it turns off.
     */
    public interface ScreenEventListener {
        void onScreenStateChanged(int state);
    }

    /**
     * podcastSeek is in seconds.
     */
    public interface PodcastSeekListener {
        void onPodcastSeek(int podcastSeek);
    }

    /**
     * volume runs from 0.05 to 1.0.
     */
    public interface VolumeEventListener {
        void onVolumeChanged(float volume);
    }

    Context context;
    RadioManager radioManager;
    NetworkManager networkManager;
    FirebaseManager firebaseManager;

    /**
     * Held weakly so this process-wide manager does not keep a finished activity alive. It starts
     * empty, so getActivity returns null until setActivity is called.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private MediaBrowserCompat mediaBrowser;
    private MediaControllerCompat mediaController;
    private PlaybackStateCompat currentState;
    private List<StateUpdate> delegates;
    // Only the last transport action asked for while the browser connects is run, so several
    // connect() calls in a row start the station once.
    private Runnable pendingAction;

    private ScreenEventListener screenEventListener;
    private PodcastSeekListener podcastSeekListener;
    private VolumeEventListener volumeEventListener;

    private SongDetails songDetails;
    private boolean recording;
    private int currentIndex;
    private PopupWindow popup;
    private boolean needsToPresentPopup;

    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            updateState(state);
        }

        @Override
        public void onSessionDestroyed() {
            dropConnection();
        }
    };

    private final MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            // Built only here, because the browser's session token can be read only once it is
            // connected.
            mediaController = new MediaControllerCompat(context, mediaBrowser.getSessionToken());
            mediaController.registerCallback(controllerCallback);
            Activity ac = getActivity();
            if (ac != null) {
                // Also sets the framework controller that the screens read with getMediaController().
                MediaControllerCompat.setMediaController(ac, mediaController);
            }
            // A fresh session may report no state yet. Only a non-null state replaces
            // currentState.
            if (mediaController.getPlaybackState() != null) {
                updateState(mediaController.getPlaybackState());
            }
            Runnable action = pendingAction;
            // Cleared before running, so an action runs once even if onConnected fires again after
            // a reconnect.
            pendingAction = null;
            if (action != null) {
                action.run();
            }
        }

        @Override
        public void onConnectionSuspended() {
            MyLog.addMessage("PlayerManager: audio service connection suspended");
            dropConnection();
        }

        @Override
        public void onConnectionFailed() {
            MyLog.addMessage("PlayerManager: audio service connection failed");
            dropConnection();
        }
    };

    public void setContext(Context context) {
        this.context = context;
    }

    protected void init() {
        delegates = new ArrayList<>();
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
        if (activity != null && mediaController != null) {
            MediaControllerCompat.setMediaController(activity, mediaController);
        }
    }

    public Activity getActivity() {
        return activity.get();
    }

    /**
     * Plays RadioManager's actual station (or podcast) from the start. "placeholderID" makes the
     * service read the station and server from RadioManager; any other id is an Android Auto pick.
     */
    public void connect() {
        runWhenConnected(() -> mediaController.getTransportControls().playFromMediaId("placeholderID", null));
    }

    /**
     * A non-null mediaBrowser with no controller means a connect is already in progress, so only
     * the queued action is replaced.
     */
    private void runWhenConnected(Runnable action) {
        if (mediaController != null) {
            action.run();
            return;
        }
        pendingAction = action;
        if (mediaBrowser == null) {
            // A new browser is made on each attempt, because dropConnection discards the old one.
            mediaBrowser = new MediaBrowserCompat(context, new ComponentName(context, BackgroundAudioService_.class), connectionCallback, null);
            mediaBrowser.connect();
        }
    }

    /**
     * Safe to call when not connected and more than once.
     */
    public void disconnect() {
        // Dropped first, so nothing queued runs once a disconnect has been asked for.
        pendingAction = null;
        if (mediaController != null) {
            // The service then closes the socket, releases the player and stops itself.
            mediaController.sendCommand(BackgroundAudioService.COMMAND_DISCONNECT, null, null);
        }
        dropConnection();
    }

    private void dropConnection() {
        if (mediaController != null) {
            mediaController.unregisterCallback(controllerCallback);
            mediaController = null;
        }
        if (mediaBrowser != null) {
            mediaBrowser.disconnect();
            mediaBrowser = null;
        }
        // Clearing the state makes a later play() load the station again rather than send play to
        // nothing.
        currentState = null;
    }

    /**
     * Resumes a paused player; with nothing loaded (no state, stopped or failed) the station is
     * loaded again.
     */
    public void play() {
        // A missing state counts as STATE_NONE.
        int state = currentState == null ? PlaybackStateCompat.STATE_NONE : currentState.getState();
        if (mediaController == null || state == PlaybackStateCompat.STATE_NONE
                || state == PlaybackStateCompat.STATE_STOPPED || state == PlaybackStateCompat.STATE_ERROR) {
            connect();
        } else {
            // Paused, buffering or playing: only a plain play is sent, and the current item is
            // kept.
            mediaController.getTransportControls().play();
        }
    }

    public void pause() {
        if (mediaController != null) {
            mediaController.getTransportControls().pause();
        }
    }

    public void close() {
        if (mediaController != null) {
            // Stops playback but keeps the connection. A later play() sees STATE_STOPPED and loads
            // the station again.
            mediaController.getTransportControls().stop();
        }
    }

    /**
     * The service picks the next station or podcast and starts it itself.
     */
    public void next() {
        // Before the connection is up, a skip replaces a pending connect() action, so the station
        // start queued by connect is dropped.
        runWhenConnected(() -> mediaController.getTransportControls().skipToNext());
    }

    public void prev() {
        runWhenConnected(() -> mediaController.getTransportControls().skipToPrevious());
    }

    public PlaybackStateCompat getCurrentState() {
        return currentState;
    }

    public void addDelegate(StateUpdate delegate) {
        // init must have run first, because delegates is created there.
        delegates.add(delegate);
    }

    private void updateState(PlaybackStateCompat state) {
        currentState = state;
        RadioStation station = radioManager.getActualStation();
        // Server state is tracked only for type 0 stations with an in-range index. An index of -1,
        // or one left over from an earlier list, skips it.
        if (station != null && station.getStationType() == 0 && station.getServers() != null
                && currentIndex >= 0 && currentIndex < station.getServers().size()) {
            StreamServer server = station.getServers().get(currentIndex);
            server.setState(state);
        }
        // A copy is walked, and each delegate is guarded, so one left by a destroyed screen
        // cannot stop the others.
        for (StateUpdate delegate : new ArrayList<>(delegates)) {
            try {
                delegate.actualStateUpdated(state);
            } catch (Exception e) {
                MyLog.addMessage("actualStateUpdated", e);
            }
        }
    }

    public void setScreenEventListener(ScreenEventListener screenEventListener) {
        this.screenEventListener = screenEventListener;
    }

    public void setPodcastSeekListener(PodcastSeekListener podcastSeekListener) {
        this.podcastSeekListener = podcastSeekListener;
    }

    public void setVolumeEventListener(VolumeEventListener volumeEventListener) {
        this.volumeEventListener = volumeEventListener;
    }

    public void setScreenEventTo(int state) {
        // With no listener set, the event is dropped, not kept for one set later. The same holds
        // for seek and volume.
        if (screenEventListener != null) {
            screenEventListener.onScreenStateChanged(state);
        }
    }

    public void seekToPodcast(int seconds) {
        if (podcastSeekListener != null) {
            podcastSeekListener.onPodcastSeek(seconds);
        }
    }

    public void setVolumeTo(float volume) {
        if (volumeEventListener != null) {
            volumeEventListener.onVolumeChanged(volume);
        }
    }

    public SongDetails getSongDetails() {
        return songDetails;
    }

    public void setSongDetails(SongDetails songDetails) {
        this.songDetails = songDetails;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * Index of the playing server in the actual station's server list; -1 when it is not there.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public PopupWindow getPopup() {
        return popup;
    }

    public boolean isNeedsToPresentPopup() {
        return needsToPresentPopup;
    }

    /**
     * Asks for a store rating. The popup stays until one of its buttons is pressed; MainActivity
     * dismisses and presents it again after a rotation while needsToPresentPopup is set.
     */
    public void presentRatingPopup() {
        // Set before the activity check, so a request made without a usable activity stays
        // pending.
        needsToPresentPopup = true;
        final Activity ac = getActivity();
        if (ac == null || ac.isFinishing()) {
            return;
        }
        // Any earlier popup is dismissed first, so at most one is showing.
        if (popup != null) {
            popup.dismiss();
        }
        View view = LayoutInflater.from(ac).inflate(R.layout.popup_rating, null);
        ((TextView) view.findViewById(R.id.rating_title)).setText(networkManager.getLocalized("app-rating-title"));
        ((TextView) view.findViewById(R.id.rating_message)).setText(networkManager.getLocalized("app-rating-message"));
        TextView later = view.findViewById(R.id.rating_later);
        later.setText(networkManager.getLocalized("app-rating-later"));
        later.setOnClickListener(v -> closeRatingPopup("later"));
        TextView rate = view.findViewById(R.id.rating_rate);
        rate.setText(networkManager.getLocalized("app-rating-rate"));
        rate.setOnClickListener(v -> {
            radioManager.setRated(true);
            try {
                // The market scheme is tried first. If no app handles it,
                // ActivityNotFoundException falls back to the web store page.
                ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ac.getPackageName())));
            } catch (ActivityNotFoundException e) {
                ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ac.getPackageName())));
            }
            closeRatingPopup("rate");
        });
        // 80% of the screen width: 1080 px gives 864. The multiplication comes first, so 4 / 5
        // does not truncate to 0.
        popup = new PopupWindow(view, ac.getResources().getDisplayMetrics().widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setElevation(10.0f);
        popup.showAtLocation(ac.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        firebaseManager.logEvent("rating_popup", "show");
    }

    private void closeRatingPopup(String answer) {
        // Cleared only by a button. A popup dismissed any other way leaves the request pending.
        needsToPresentPopup = false;
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
        firebaseManager.logEvent("rating_popup", answer);
    }
}

/*
 * Runs background radio and podcast playback as a media browser service, holding one
 * ExoMediaPlayer at a time, a media session and a socket service that feeds live metadata into
 * that session. Play requests from the app, media buttons, search or browser clients end in
 * onPlayFromMediaId, which picks the station, rebuilds the session queue and calls loadSource.
 * loadSource then chooses a stream or podcast URL, and playSource builds a fresh player (or hands
 * the stream to the cast service) and reacts to its state changes. The current station and server
 * live in radioManager and are shared with the UI through playerManager's activity, while fields
 * such as actualRadio, actRsuHash, autoPause and lastPlaybackState carry state between callbacks.
 * onCreate has to run first because it builds the session, player and receivers; onDestroy
 * releases focus, receivers, timers, notification, session and player.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.car.app.connection.CarConnection;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.installations.FirebaseInstallations;

import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.activity.VolumeActivity;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.NotificationPopupManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.ListState;
import hu.welvirel.onlineradioapplication.model.NotificationPopup;
import hu.welvirel.onlineradioapplication.model.PodcastDetails;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.SongDetails;
import hu.welvirel.onlineradioapplication.model.StreamServer;
import hu.welvirel.onlineradioapplication.model.SubInfo;
import hu.welvirel.onlineradioapplication.util.Callback2;
import hu.welvirel.onlineradioapplication.util.CastMediaData;
import hu.welvirel.onlineradioapplication.util.Util;

import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements LifecycleOwner so that the CarConnection LiveData can be observed from a service; the
 * screen and podcast-seek listener interfaces take effect once onCreate registers this instance
 * with playerManager.
 */
@SuppressWarnings("deprecation")
public class BackgroundAudioService extends MediaBrowserServiceCompat implements LifecycleOwner, MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener, PlayerManager.ScreenEventListener, PlayerManager.PodcastSeekListener {
    /**
     * Step used by onRewind and onFastForward: at 45000 ms a rewind seeks to 15000 and a fast
     * forward seeks to 75000.
     */
    public static final int SEEK_INTERVAL = 30000; // ms
    /**
     * The action strings below are matched with equals in onCustomAction, so any action sent to
     * the session must use exactly these strings.
     */
    private static final String CUSTOM_ACTION_FAVORITE = "custom.action.favorite";
    private static final String CUSTOM_ACTION_SERVER = "custom.action.server";
    /**
     * Compared case-insensitively in onCommand; receiving it disconnects the socket, releases the
     * player and stops the service.
     */
    public static final String COMMAND_DISCONNECT = "disconnect";
    /**
     * Read by applyVolume; it is loaded in initMediaPlayer just before the first applyVolume call,
     * so applyVolume must not run before initMediaPlayer.
     */
    SharedPreferences preferenceSettings;
    private ExoMediaPlayer mediaPlayer; // MediaPlayer instance
    private MyMediaSessionService mediaSessionService; // MediaSession instance
    private SocketIOService socketIOService; // SocketIO class
    /**
     * Station last prepared by loadSource; compared by reference with radioManager's actual
     * station to decide whether the metadata socket must be restarted.
     */
    private RadioStation actualRadio = null;
    /**
     * Metadata reused when loadSource reloads the same station, and republished by
     * adbBtnPressReceiver.
     */
    private SongDetails lastSongDetail = null;
    /**
     * List filter picked in the browser tree: LIKE after the favourites folder is opened, null
     * after any other load that had favourites; passed to getPrevNextStation when skipping in car
     * mode or without an activity.
     */
    private ListState androidAutoListState = null;
    /**
     * Queue published to the media session; onPlayFromMediaId replaces it with a new list on every
     * real station id.
     */
    private List<MediaSessionCompat.QueueItem> playlist = new ArrayList<>();
    /**
     * Server hash the metadata socket was last started with; it stays "" while the first server of
     * a station whose rid has no "_" is in use.
     */
    private String actRsuHash = "";
    private Boolean ccastStatus = false;
    private int lastPlaybackState = -1;
    private Boolean isSeeking = false;
    /**
     * Set only when an audio focus loss paused playback, and cleared by onPlay; on AUDIOFOCUS_GAIN
     * it decides whether playback resumes on its own.
     */
    private Boolean autoPause = false;
    /**
     * Car connection flag kept current by onConnectionStateUpdated; isCarUiMode reads it at R and
     * below.
     */
    private Boolean androidAuto = false;
    /**
     * Last session state pushed in through setLastMSessionState; onCustomAction re-applies it and
     * doSomethingOnNetworkChange checks it.
     */
    private int lastMSessionState;
    private LifecycleRegistry lifecycleRegistry;
    private Socket socket;
    CarConnection carconnection;
    /**
     * Handler and runnable of the one-second podcast position refresh; the runnable is kept so
     * that a later call can cancel exactly that task.
     */
    public Handler myPodcastHandler = null;
    public Runnable myPodcastRunnable = null;
    /**
     * Handler of the delayed settings sync started by startRadioStatTimer.
     */
    public Handler myRadioStatHandler = null;
    // Network Manager
    NetworkManager networkManager;
    // Firebase Analytics Manager
    FirebaseManager firebaseManager;
    RadioManager radioManager;
    NotificationPopupManager notificationPopupManager;
    PlayerManager playerManager;
    /**
     * Static, so it outlives one service instance: true after onPlayFromMediaId gets a real
     * station id, false after the placeholderID or clearPodcast ids.
     */
    private static Boolean isAAuto = false;

    public void setLastSongDetail(SongDetails songDetails) {
        this.lastSongDetail = songDetails;
    }

    public List<MediaSessionCompat.QueueItem> getPlaylist() {
        return playlist;
    }

    public void setPlaylist(List<MediaSessionCompat.QueueItem> playlist) {
        this.playlist = playlist;
    }

    public void setLastMSessionState(int state) {
        this.lastMSessionState = state;
    }

    /**
     * Any pending sync is cancelled first, so repeated calls push the deadline forward instead of
     * stacking tasks; onPlayerStateChanged calls this on every new player state, which restarts
     * the 60000 ms countdown each time.
     */
    public void startRadioStatTimer(String rid) {
        if (myRadioStatHandler != null) {
            stopRadioStatTimer();
        }
        myRadioStatHandler = new Handler();
        myRadioStatHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fetches the Firebase installation id asynchronously, then syncs settings for the
                // station rid only when the stored subscription is active or a Firebase user is
                // signed in.
                FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
                    SubInfo subInfo = BillingFactory.getStoredSubInfo(BackgroundAudioService.this, networkManager);
                    if (subInfo.getStatus() || FirebaseAuth.getInstance().getCurrentUser() != null)
                        networkManager.syncSettings(task.getResult(), subInfo, rid, null);
                });
            }
        }, 60000); // Each One Minute check
    }

    /**
     * Removes every pending callback, yet keeps the handler, so a later start still finds it and
     * cancels it again.
     */
    public void stopRadioStatTimer() {
        if (myRadioStatHandler != null) {
            myRadioStatHandler.removeCallbacksAndMessages(null);
        }
    }

    public MyMediaSessionService getMediaSessionService() {
        return mediaSessionService;
    }

    /**
     * Each run pushes the current player position to the podcast list and then calls this method
     * again, giving a refresh every 1000 ms until stopPodcastTime removes the latest runnable. It
     * casts the player manager's activity to MainActivity, so it must only run while that activity
     * is shown.
     */
    public void refreshPodcastTime() {
        if (myPodcastHandler != null)
            myPodcastHandler.removeCallbacks(myPodcastRunnable);
        myPodcastRunnable = new Runnable() {
            @Override
            public void run() {
                ((MainActivity) playerManager.getActivity()).getPlayerFragment()
                        .getPodcastListFragment()
                        .updatePodcastCurrentTime(mediaPlayer.getCurrentPosition());
                // Re-entering here cancels the runnable that is running now and posts a new one on
                // a fresh Handler, so only one refresh is ever pending.
                refreshPodcastTime();
            }
        };
        myPodcastHandler = new Handler();
        myPodcastHandler.postDelayed(myPodcastRunnable, 1000);
    }

    /**
     * Cancels only the runnable stored last; the paths that stop playback, as well as loadSource's
     * stream callback, call this.
     */
    public void stopPodcastTime() {
        if (myPodcastHandler != null)
            myPodcastHandler.removeCallbacks(myPodcastRunnable);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * Service is being created
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // A LifecycleRegistry in CREATED state lets the CarConnection observer attach, but
        // LiveData delivers values only once the owner is STARTED, which onStartCommand sets.
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.markState(Lifecycle.State.CREATED);

        // Car connection types reach onConnectionStateUpdated, which sets androidAuto; the
        // observer is removed again in removeReceivers.
        carconnection = new CarConnection(this);
        carconnection.getType().observe(this, type -> onConnectionStateUpdated(type));


        // Get Active radio station
        RadioStation activeRadioStation = radioManager.getActualStation();
        MyLog.addMessage("BG AUDIO ONCREATE! " + (activeRadioStation == null ? "NULL" : "NOT NULL"));

        // Call Analytics Log
        firebaseManager.logEvent("BackgroundAudioService_onCreate", "onCreate");

        // Init SocketIo Service
        socketIOService = new SocketIOService(this);

        // Create new MediaSession

        mediaSessionService = new MyMediaSessionService(this);

        // Initialize Mediasession from MediaSessionService
        mediaSessionService.initMediaSession(getApplicationContext(), playerManager.getActivity(), mediaSessionCallback, radioManager);
        // Initialize the MediaPlayer instance
        initMediaPlayer();

        // Show a notification that service is running
        if (activeRadioStation != null) {
            // The playing notification is shown only when a station is already selected; otherwise
            // the skip is logged.
            mediaSessionService.showPlayingNotification(getApplicationContext());
        } else {
            firebaseManager.logEvent("BackgroundAudioService_onPlaySkipp", "2");
        }

        // Remove all listeners that was setted up before
        removeReceivers();

        // The noisy and ADB receivers are skipped in car mode. At this point androidAuto is still
        // false, because the car observer only receives values after STARTED, so on newer systems
        // only the static isAAuto from an earlier play can skip them.
        if (!isCarUiMode(getApplicationContext())) {

            // Add Noisy Listener (Headphone listener)
            registerReceiver(mNoisyReceiver, new IntentFilter(
                    AudioManager.ACTION_AUDIO_BECOMING_NOISY)
            );
            // Add ADB Connect Press listener
            registerReceiver(adbBtnPressReceiver, new IntentFilter("nowplaying.adbtn.press"));
        }
        // Add networkStageListenet (detect network status)
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkStateReceiver, filter);

        // Add DESTROY_APP Listener
        registerReceiver(buttonReceiver, new IntentFilter("DESTROY_APP"));

        // Increase daily usage for statistics
        try {
            // Daily usage is counted only when the bound activity is a MainActivity; any failure
            // is sent to the admin log so that onCreate still finishes.
            if (playerManager.getActivity() != null && playerManager.getActivity() instanceof MainActivity)
                UserStatisticHelper.getInstance((MainActivity) playerManager.getActivity()).increaseDailyUsage();
        } catch (Exception e) {
            networkManager.sendLogToAdmin(e);
        }

        // Registering this service last means screen and podcast-seek events arrive only after the
        // socket, session and player exist.
        playerManager.setScreenEventListener(this);
        playerManager.setPodcastSeekListener(this);
    }

    /**
     * The system calls this method when an activity, requests the service be started
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Moving to STARTED activates the CarConnection observer registered in onCreate.
        lifecycleRegistry.markState(Lifecycle.State.STARTED);

        MyLog.addMessage("BG onStartCommand! " + (intent != null ? intent.getExtras() : null) + " - " + flags + " - " + startId);

        // After a START_STICKY restart the system can deliver a null intent, so the extras and the
        // logging handle null.
        Bundle extras = intent != null ? intent.getExtras() : null;
        // Call Analytics Log
        firebaseManager.logEvent("BackgroundAudioService_onStartCommand", "onStartCommand " + extras);


        // Forwards any media button key event carried by the intent to the session callback;
        // intents without one are ignored by the library.
        MediaButtonReceiver.handleIntent(mediaSessionService.mMediaSessionCompat, intent);

        // Asks the system to recreate the service after it is killed, which leads to the null
        // intent case above.
        return START_STICKY;
    }

    /**
     * Service is being destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Abandon Audio Focus
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The listener-based abandon call matches the focus requested through that listener; focus
        // is given up first so no focus callback reaches a player that is about to be released.
        audioManager.abandonAudioFocus(this);

        // Remove Listeners
        removeReceivers();

        // Remove all pending tasks
        stopPodcastTime();
        stopRadioStatTimer();

        // Remove the Notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(BackgroundAudioService.this);
        // Cancels the same notification id that the session service posts while playing or paused.
        notificationManager.cancel(MyMediaSessionService.MSESSION_NOTI_ID);

        // Remove MediaSession
        mediaSessionService.mMediaSessionCompat.release();

        // Destroy mediaPlayer
        destroyMediaPlayer();

        Log.e("K", "BG AUDIO GOOD BY!");
    }


    /**
     * Initialize the ExoPlayer mediaPlayer instance
     */
    private void initMediaPlayer() {
        // Any earlier player is released before it is replaced, so each source starts on a fresh
        // ExoMediaPlayer.
        destroyMediaPlayer();
        preferenceSettings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        mediaPlayer = new ExoMediaPlayer(getApplicationContext());
        // Starts at full volume, or at the saved last volume when that preference is on.
        applyVolume(VolumeMode.MODE_MAX);
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build());
    }

    /**
     * Safe on a null player; the field is not cleared, so later code still calls methods on the
     * released instance.
     */
    private void destroyMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer.reset();
        }
    }

    /**
     * Returns true only on AUDIOFOCUS_REQUEST_GRANTED, so a delayed or failed grant makes onPlay
     * show the disabled toast instead of playing.
     */
    private boolean successfullyRetrievedAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int result = 0;
        // From O the request is built as an AudioFocusRequest with music attributes; earlier
        // releases use the stream-based call. Both register this service as the focus listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest audioFocusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setOnAudioFocusChangeListener(this)
                            .setAudioAttributes(new android.media.AudioAttributes.Builder()
                                    .setContentType(android.media.AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .build())
                            .build();

            result = audioManager.requestAudioFocus(audioFocusRequest);
        } else {
            result = audioManager.requestAudioFocus(this,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
        }

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(@NonNull String clientPackageName,
                                                           int clientUid,
                                                           Bundle rootHints) {
        // Only two callers get a root: this app gets the package name as root id, and the package
        // checked below gets the package name plus "AAUTO" and is logged as android_auto. Any
        // other client gets null and is refused.
        BrowserRoot rootBrowserObj = null;
        // To ensure you are not allowing any arbitrary app to browse your app's contents, you
        // need to check the origin:
        if (TextUtils.equals(clientPackageName, getPackageName())) {
            rootBrowserObj = new BrowserRoot(getPackageName(), null);
        } else if (TextUtils.equals(clientPackageName, "com.google.android.projection.gearhead")
        ) {
            rootBrowserObj = new BrowserRoot(getPackageName() + "AAUTO", null);
            Bundle bundle = new Bundle();
            bundle.putString("button", "yes");
            firebaseManager.logEvent("android_auto", bundle);
        }

        // null means reject all connection
        return rootBrowserObj;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId,
                               @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Only ids containing "AAUTO" have children; the app's own root and any other id get a
        // null result.
        if (parentId.indexOf("AAUTO") < 0) {
            result.sendResult(null);
            return;
        }

        // The station list arrives asynchronously, so result.detach() after this call lets the
        // callback send the items later. Each load also refreshes the station list and
        // notification popups held by the managers.
        networkManager.getRadioStations(new Callback2<List<RadioStation>, List<NotificationPopup>>() {
            @Override
            public void handle(List<RadioStation> rs, List<NotificationPopup> np) {
                List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
                radioManager.setRadioStationList(rs);
                List<RadioStation> ps = radioManager.getRadioStationList();
                notificationPopupManager.setNotificationPopups(np);

                // Folders appear only when at least one station is liked; with no liked stations
                // every id, the root included, lists all stations directly.
                if (radioManager.getLikedStations().size() > 0) {
                    String yourFavoriteRadios = networkManager.getLocalized("app-your-fav-radios");
                    MediaDescriptionCompat favoritesDescription = new MediaDescriptionCompat.Builder()
                            .setMediaId("favoriteAAUTO")
                            .setTitle(yourFavoriteRadios)
                            .build();
                    MediaBrowserCompat.MediaItem itemFavorites =
                            new MediaBrowserCompat.MediaItem(favoritesDescription,
                                    MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
                    String allRadio = networkManager.getLocalized("app-all-radio");
                    MediaDescriptionCompat allPlaylist = new MediaDescriptionCompat.Builder()
                            .setMediaId("allAAUTO")
                            .setTitle(allRadio)
                            .build();
                    MediaBrowserCompat.MediaItem itemAllPlaylist =
                            new MediaBrowserCompat.MediaItem(allPlaylist,
                                    MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);

                    // Reset the state
                    androidAutoListState = null;
                    // For parent "favoriteAAUTO" the liked list is shown and LIKE is stored for
                    // skipping; for "allAAUTO" the full list stays; for the root "pkgAAUTO" the
                    // list is emptied and only the two browsable folders are returned.
                    if (parentId.indexOf("favoriteAAUTO") > -1) {
                        // Set Android Auto specific list
                        androidAutoListState = ListState.LIKE;
                        radioManager.filterLikedStations();
                        ps = radioManager.getOrderedLikedRadioStationList();
                    } else if (parentId.indexOf("allAAUTO") > -1) {
                    } else {
                        ps = new ArrayList<>();
                        mediaItems.add(itemFavorites);
                        mediaItems.add(itemAllPlaylist);
                    }
                }

                // Each station becomes a playable item whose media id is its rid, which
                // onPlayFromMediaId later resolves through getStationByID.
                for (RadioStation mediaItem : ps) {
                    Uri imageUri = null;
                    String imageUrl = null;
                    // A station without usable image settings is logged and still listed, only
                    // without an icon.
                    try {
                        imageUrl = mediaItem.getSettings().getPlay_250_250();
                    } catch (Exception e) {
                        networkManager.sendLogToAdmin(e, "Radio: " + mediaItem.getR_name());
                    }
                    if (imageUrl != null) {
                        imageUri = Uri.parse(imageUrl);
                    }
                    MediaDescriptionCompat description =
                            new MediaDescriptionCompat.Builder().setMediaId(mediaItem.getRid())
                                    .setTitle(mediaItem.getR_name())
                                    .setSubtitle(mediaItem.getActProgram().getTitle())
                                    .setDescription("The Description")
                                    .setIconUri(imageUri)
                                    .build();

                    MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(description,
                            MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);

                    mediaItems.add(item);

                    // Keeps the first playable item ever loaded; it is not reset between loads.
                    // onCustomAction uses it as a monitor to wake waiting threads.
                    if (myMediaItem == null) {
                        myMediaItem = item;
                    }
                }
                result.sendResult(mediaItems);
                firebaseManager.logEvent("aauto_load_playlist", "loaded");
            }
        });
        // Allow this method to success
        result.detach();

    }

    /**
     * Above R the result is the static isAAuto flag set by onPlayFromMediaId, not the real
     * connection state.
     */
    public boolean isCarUiMode(@NonNull Context context) {
        // Above Android 11 the flag set when playing from a media id is used
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            return isAAuto;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                UiModeManager uiModeManager = (UiModeManager) context.getSystemService(UI_MODE_SERVICE);
                int uiMode = uiModeManager.getCurrentModeType();
                return uiMode == Configuration.UI_MODE_TYPE_CAR;
            } else {
                // At R and below the answer comes from androidAuto, which the CarConnection
                // observer keeps current.
                return androidAuto;
            }
        }
    }

    /**
     * OnAudioFocusChangeListener to handle different audio focus states
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        try {
            Log.e("K", "onAudioFocusChange: " + focusChange);
            // Ducking lowers the volume, transient and full losses pause, and gain resumes only a
            // pause that a focus loss caused.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (mediaPlayer != null) {
                        applyVolume(VolumeMode.MODE_30_PERCENT);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (mediaPlayer != null) {
                        // autoPause is set only when something was playing, so a user pause
                        // followed by a transient loss is not resumed on gain.
                        if (mediaPlayer.isPlaying()) autoPause = true;
                        mediaSessionCallback.onPause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaSessionCallback.onPause();
                        autoPause = true;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (mediaPlayer != null) {
                        // onPlay requests focus again and resets autoPause to false, so a later
                        // gain does not resume twice.
                        if (!mediaPlayer.isPlaying() && autoPause) {
                            mediaSessionCallback.onPlay();
                        }
                        applyVolume(VolumeMode.MODE_MAX);
                    }
                    break;
            }
        } catch (IllegalStateException e) {
            // A player in an illegal state is released and rebuilt, so the next focus event or
            // play request works on a fresh instance.
            e.printStackTrace();
            mediaPlayer.release();
            initMediaPlayer();
        }
    }

    /**
     * MODE_MAX restores either full volume or the saved last volume; MODE_30_PERCENT ducks to 0.3.
     */
    private void applyVolume(VolumeMode volumeMode) {
        boolean loadLastVolume = preferenceSettings.getBoolean(VolumeActivity.VOLUME_LOAD_LAST_VOLUME_KEY, false);
        switch (volumeMode) {
            case MODE_MAX:
                // The saved value is a percent: a stored 60 gives 0.6; when the preference is off
                // the volume is 1.0.
                float newVolume = loadLastVolume ? preferenceSettings.getInt(VolumeActivity.LAST_VOLUME_KEY, 100) / 100f : 1.0f;
                mediaPlayer.setVolume(newVolume);
                break;
            case MODE_30_PERCENT:
                // With the saved volume on and stored at 40 or lower the duck leaves the volume as
                // it is; with 60 stored it drops to 0.3.
                if (!loadLastVolume || preferenceSettings.getInt(VolumeActivity.LAST_VOLUME_KEY, 100) > 40) {
                    mediaPlayer.setVolume(0.3f);
                }
                break;
        }

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    // Do something on network state changed
    private void doSomethingOnNetworkChange(NetworkInfo networkInfo) {
        MyLog.addMessage("doSomethingOnNetworkChange!!!!");
        // Acts only when the session was last PLAYING: a missing or unavailable network then turns
        // the session state into STATE_ERROR.
        if (lastMSessionState == PlaybackStateCompat.STATE_PLAYING) {
            if (networkInfo == null) {
                mediaSessionService.setMediaPlaybackState(PlaybackStateCompat.STATE_ERROR, playerManager, radioManager);
            } else if (networkInfo != null && !networkInfo.isAvailable()) {
                mediaSessionService.setMediaPlaybackState(PlaybackStateCompat.STATE_ERROR, playerManager, radioManager);
            }
        }
    }

    /**
     * Unregistering a receiver that was never registered throws. The receivers sit in two try
     * blocks so that the noisy and ADB receivers, which car mode skips, cannot prevent the network
     * and DESTROY_APP receivers from being removed.
     */
    private void removeReceivers() {
        try {
            //Unregister Headphone Listener
            unregisterReceiver(mNoisyReceiver);
            //Unregister ADB Listener
            unregisterReceiver(adbBtnPressReceiver);
            //Unregister Car mode
            carconnection.getType().removeObservers(this);
        } catch (Exception e) {
        }

        // The car observer removal is repeated here because the first block may have thrown before
        // reaching it.
        try {
            //Unregister Network State Changer Listner
            unregisterReceiver(networkStateReceiver);
            unregisterReceiver(buttonReceiver);
            //Unregister Car mode
            carconnection.getType().removeObservers(this);
        } catch (Exception e) {
        }
    }

    private MediaBrowserCompat.MediaItem myMediaItem = null;

    /**
     * Handles the media session callbacks
     */
    private MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        // State of the recurring play analytics ping; only the latest runnable is kept so that a
        // new ping can cancel the old one.
        public Handler myHandler = null;
        public Runnable myRunnable = null;

        // Cancels the pending ping and posts a new one after the given delay; onPlay passes 0, so
        // the first ping fires right away.
        public void pingPlayAnalytics(int milliSecond) {
            if (myHandler != null)
                myHandler.removeCallbacks(myRunnable);

            myRunnable = getPingPlayRunnable(milliSecond == 0);

            myHandler = new Handler();
            myHandler.postDelayed(myRunnable, milliSecond);
        }

        protected Runnable getPingPlayRunnable(boolean first) {
            return new Runnable() {
                @Override
                public void run() {
                    // The chain stops once the player is no longer playing; while it plays it logs
                    // radio_on_play for the actual station and schedules itself again in 300000
                    // ms.
                    if (mediaPlayer.isPlaying()) {
                        if (radioManager.getActualStation() != null) {
                            // Create bundle for analytics
                            Bundle bundleAnalytics = new Bundle();
                            bundleAnalytics.putString("station_id", radioManager.getActualStation().getRid());
                            firebaseManager.logEvent("radio_on_play", bundleAnalytics);
                        }
                        pingPlayAnalytics(5 * 60 * 1000); // 5 Minute
                    }
                }
            };
        }

        @Override
        public void onSkipToQueueItem(long id) {
            Log.e("KKK", "OnSkipToQueueItem:" + id);

        }

        @Override
        public void onPlay() {
            super.onPlay();
            // Clearing autoPause here means any explicit play cancels a pending automatic resume.
            autoPause = false;
            // Playback starts only with granted focus and while the cast service is not active;
            // otherwise a localized toast is shown.
            if (successfullyRetrievedAudioFocus() && !CCastService.getInstance().ccastServiceIsActive()) {
                try {
                    firebaseManager.logEvent("BackgroundAudioService_startForeground", "onCreate");

                    // The session is made active and reported as PLAYING before start() runs, so
                    // controllers see the new state even if start then throws.
                    mediaSessionService.mMediaSessionCompat.setActive(true);


                    mediaSessionService.setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING, playerManager, radioManager);

                    RadioStation activeRadio = radioManager.getActualStation();
                    // The int from start() drives two choices: when it is 1 the playing
                    // notification is skipped and, for a podcast station, the source is reloaded
                    // through loadSource.
                    int result = mediaPlayer.start();
                    // Show a notification that service is running
                    if (activeRadio != null && result != 1) {
                        mediaSessionService.showPlayingNotification(getApplicationContext());
                    } else {
                        firebaseManager.logEvent("BackgroundAudioService_onPlaySkipp", "1");
                    }
                    // Station type 1 is handled as a podcast: its list row is marked with status
                    // 0. Any other type stops the podcast position refresh.
                    if (activeRadio != null && activeRadio.getStationType() == 1) {

                        if (result == 1) {
                            loadSource("placeholderID", null);
                        }
                        ((MainActivity) playerManager.getActivity()).getPlayerFragment().getPodcastListFragment().setPausePlayPodcastStatus(activeRadio.getActPodcastIndex(), 0);
                    } else {
                        // Stop refresh time of podcast
                        stopPodcastTime();
                    }
                    // Create bundle for analytics
                    Bundle bundleAnalytics = new Bundle();
                    bundleAnalytics.putString("button", "onPlay");
                    // Audit this type action
                    firebaseManager.logEvent("media_player", bundleAnalytics);

                    // Restarts the analytics ping chain with an immediate first ping.
                    pingPlayAnalytics(0);

                    // Each play routes volume changes from the player UI straight to the current
                    // player instance.
                    playerManager.setVolumeEventListener(volume -> {
                        if (mediaPlayer != null) {
                            mediaPlayer.setVolume(volume);
                        }
                    });
                } catch (IllegalStateException e) {
                    networkManager.sendLogToAdmin(e, "ACTR: " + radioManager.getActualStation());
                    Log.e("K", "MediaPlayer Play FAIL");
                    mediaSessionService.setMediaPlaybackState(PlaybackStateCompat.STATE_ERROR, playerManager, radioManager);
                }
            } else {
                Toast.makeText(getApplicationContext(), networkManager.getLocalized("app-button-disabled"), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onStop() {
            super.onStop();
            // Stop and pause share one path; the flag chooses STATE_STOPPED with stop() or
            // STATE_PAUSED with pause().
            onPauseProcess(true);
        }

        @Override
        public void onPause() {
            super.onPause();
            onPauseProcess(false);
        }

        // Does nothing unless the player is playing, so duplicate pauses from focus loss, the
        // noisy receiver or the UI have no effect. An illegal player state becomes STATE_ERROR,
        // and any other exception is only logged.
        public void onPauseProcess(Boolean stop) {
            try {
                if (mediaPlayer.isPlaying()) {
                    int newState = PlaybackStateCompat.STATE_PAUSED;
                    if (stop) {
                        newState = PlaybackStateCompat.STATE_STOPPED;
                        mediaPlayer.stop();
                    } else {
                        mediaPlayer.pause();
                    }
                    mediaSessionService.setMediaPlaybackState(newState, playerManager, radioManager);

                    // Show Pause Notification
                    mediaSessionService.showPausedNotification(getApplicationContext());

                    RadioStation radioStation = radioManager.getActualStation();
                    // For a podcast station (type 1) the list row is marked with status 1, the
                    // value used here on pause.
                    if (radioStation != null && radioStation.getStationType() == 1) {
                        ((MainActivity) playerManager.getActivity()).getPlayerFragment().getPodcastListFragment().setPausePlayPodcastStatus(radioStation.getActPodcastIndex(), 1);
                    }

                    // Stop refresh time of podcast
                    stopPodcastTime();

                    // Stop Radio Stat timer
                    stopRadioStatTimer();
                    // Create bundle for analytics
                    Bundle bundleAnalytics = new Bundle();
                    bundleAnalytics.putString("button", "onPause");
                    // Audit this type action
                    firebaseManager.logEvent("media_player", bundleAnalytics);
                }
            } catch (IllegalStateException e) {
                mediaSessionService.setMediaPlaybackState(PlaybackStateCompat.STATE_ERROR, playerManager, radioManager);
                Log.e("K", "MediaPlayer Pause FAIL");
            } catch (Exception exc) {
                networkManager.sendLogToAdmin(exc);
            }

        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            try {
                // Failures while skipping are logged and not rethrown, so a failed skip leaves the
                // current playback running.
                skipToPrevNext(1);
            } catch (Exception e) {
                networkManager.sendLogToAdmin(e);
            }
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            try {
                skipToPrevNext(-1);
            } catch (Exception e) {
                networkManager.sendLogToAdmin(e);
            }
        }

        // offs is 1 for next and -1 for previous. Without an activity or in car mode the next
        // station follows androidAutoListState and plays through onPlayFromMediaId; with the app
        // open the list fragment's state decides.
        protected void skipToPrevNext(int offs) {
            RadioStation newStation;
            if (null == playerManager.getActivity() || isCarUiMode(getApplicationContext())) {
                newStation = radioManager.getPrevNextStation(offs, androidAutoListState);
                Log.e("K", "NEXT MEDIA: " + newStation.getR_name());
                this.onPlayFromMediaId(newStation.getRid(), null);
            } else {
                RadioStation activeRadio = radioManager.getActualStation();
                // For a podcast station the podcast at the returned index plus one is loaded, and
                // the same station rid is replayed, so loadSource reads the station's current
                // podcast again.
                if (activeRadio != null && activeRadio.getStationType() == 1) {
                    // Load Next Podcast
                    ((MainActivity) playerManager.getActivity()).getPlayerFragment().getPodcastListFragment().loadPodcast(activeRadio.getNextPrevPodcast(offs) + 1);
                    this.onPlayFromMediaId(activeRadio.getRid(), null);
                } else {
                    // A radio skip in the app only updates the actual station and the list, then
                    // asks playerManager to connect instead of loading the source here.
                    newStation = radioManager.getPrevNextStation(offs, ((MainActivity) playerManager.getActivity()).getListFragment().getListState());
                    radioManager.setActualStation(newStation);
                    ((MainActivity) playerManager.getActivity()).getListFragment().loadRadio(newStation, true);
                    playerManager.connect();
                }

            }
            // Close Timed Dialog Box
            DialogBoxService.getInstance().closeTimedDialogBox();
            // Create bundle for analytics
            Bundle bundleAnalytics = new Bundle();
            bundleAnalytics.putString("button", "onSkipToNext");
            // Audit this type action
            firebaseManager.logEvent("media_player", bundleAnalytics);
        }

        @Override
        public void onRewind() {
            super.onRewind();
            // Moves back by SEEK_INTERVAL from the current position; onFastForward moves forward
            // by the same step.
            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - BackgroundAudioService.SEEK_INTERVAL);
        }

        @Override
        public void onFastForward() {
            super.onFastForward();
            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + BackgroundAudioService.SEEK_INTERVAL);
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            RadioStation searchedStation;
            // An empty query plays the next station after the current one; otherwise the first
            // station matching the query is played.
            if (TextUtils.isEmpty(query)) {
                // If empty query if received, we can start our recommended radio
                searchedStation = radioManager.getPrevNextStation(1);
            } else {
                // If there is not error, we proceed with our search
                searchedStation = radioManager.searchRadioStation(query);
            }

            if (searchedStation != null) {
                Toast.makeText(getApplicationContext(), networkManager.getLocalized("app-aauto-searched-radio") + ": " + query, Toast.LENGTH_LONG).show();
                onPlayFromMediaId(searchedStation.getRid(), null);
            } else {
                Toast.makeText(getApplicationContext(), networkManager.getLocalized("app-no-result") + " " + networkManager.getLocalized("app-aauto-searched-radio") + ": " + query, Toast.LENGTH_LONG).show();
                // When nothing matches, a localized toast is shown and the current playback is
                // stopped.
                mediaPlayer.stop();
            }
        }

        @Override
        public void onCustomAction(final String action, final Bundle extras) {
            Log.e("K", "onCustomAction " + action);
            // The favourite action toggles the like of the actual station and saves the resulting
            // liked list under the fav setting.
            if (CUSTOM_ACTION_FAVORITE.equals(action)) {
                RadioStation rs = radioManager.getActualStation();
                Map<String, String> settings = new HashMap<>();
                settings.put("fav", Util.transferArray(radioManager.likeActionStation(rs)));

                networkManager.saveSetting(settings, null);
            } else if (CUSTOM_ACTION_SERVER.equals(action)) {
                Log.e("k", "ONCUSTOMA - > " + myMediaItem);
                // The server action wakes any thread waiting on the first loaded media item;
                // nothing happens if no browse load has run.
                if (myMediaItem != null) {
                    synchronized (myMediaItem) {
                        myMediaItem.notifyAll();
                    }
                }
            }
            // After either action the last session state is published again with the same value.
            mediaSessionService.setMediaPlaybackState(lastMSessionState, playerManager, radioManager);

        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // placeholderID and clearPodcast are internal ids that reload the current station;
            // every other id is a station rid, which also marks the play as coming from a browser
            // client through isAAuto.
            if (!mediaId.equals("placeholderID") && !mediaId.equals("clearPodcast")) {
                isAAuto = true;
                // The station is looked up by id before the server is checked, so a missing server
                // is filled with the station's default.
                radioManager.setActualStation(radioManager.getStationByID(mediaId));
                mediaSessionService.mMediaSessionCompat.setQueueTitle(networkManager.getLocalized("app-playlists"));
                final RadioStation radioStation = radioManager.getActualStation();
                StreamServer ss = radioManager.getActualServer();

                if (ss == null && radioStation != null) {
                    radioManager.setDefaultServer(radioStation);
                    ss = radioManager.getActualServer();
                }

                // The queue is replaced at once; stations that are null or have an st_id of 0 or
                // below get an empty queue, the others get their song list asynchronously.
                playlist = new ArrayList<>();

                if (radioStation == null || Integer.parseInt(radioStation.getSt_id()) <= 0) {
                    mediaSessionService.mMediaSessionCompat.setQueue(playlist);
                } else {

                    networkManager.songs(radioStation, ss, null, "", new hu.welvirel.onlineradioapplication.util.Callback<List<SongDetails>>() {
                        @Override
                        public void handle(List<SongDetails> songs) {
                            for (SongDetails se : songs) {
                                MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                                        .setMediaId(mediaId)
                                        .setTitle(se.getTime() + " - " + se.getRs_artist() + " - " + se.getRs_track())
                                        .setIconUri(Uri.parse(se.getImageUrl()))
                                        .build();
                                // Queue ids start at 1: the first song gets 1 because the list is
                                // empty when it is added. Each item carries the station id as
                                // media id and a time, artist and track title.
                                MediaSessionCompat.QueueItem item = new MediaSessionCompat.QueueItem(description, playlist.size() + 1);
                                playlist.add(item);
                            }
                            try {
                                // A failing setQueue is logged and does not stop the rest of
                                // playback.
                                mediaSessionService.mMediaSessionCompat.setQueue(playlist);
                            } catch (Exception e) {
                                networkManager.sendLogToAdmin(e);
                                MyLog.addMessage("mediaSessionService.mMediaSessionCompat.setQueue", e);
                            }
                        }
                    });
                }
            } else {
                isAAuto = false;
            }
            // Refresh Playback info
            loadSource(mediaId, extras);
        }

        // Picks the station, server and URL for the current station, sets the session metadata and
        // passes a callback to playSource that runs once playback is ready or handed to cast. Any
        // exception destroys the player.
        void loadSource(String rid, Bundle extras) {
            try {
                // Reference comparison: the same station object reloaded counts as unchanged even
                // when the rid is checked again below.
                boolean stationChanged = (actualRadio != radioManager.getActualStation());
                SongDetails playMetadataDetails = null;
                // A new station becomes actualRadio and the default radio; a reload of the same
                // rid reuses lastSongDetail so the metadata stays filled.
                if (actualRadio == null || !actualRadio.getRid().equals(radioManager.getActualStation().getRid())) {
                    actualRadio = radioManager.getActualStation();
                    if (actualRadio != null) {
                        radioManager.setDefaultRadio(radioManager.getActualStation().getRid());
                    }
                } else if (lastSongDetail != null) {
                    playMetadataDetails = lastSongDetail;
                }

                StreamServer as;

                // Without an actual station nothing is played.
                if (actualRadio == null) {
                    return;
                }

                // A missing server is replaced by the station default; an existing one updates
                // playerManager's current index to its position in the station's server list.
                if (radioManager.getActualServer() == null) {
                    radioManager.setDefaultServer(actualRadio);
                    as = radioManager.getActualServer();
                } else {
                    as = radioManager.getActualServer();
                    playerManager.setCurrentIndex(radioManager.getActualStation().getServers().indexOf(radioManager.getActualServer()));
                }

                // Initialize Podcast details
                PodcastDetails pd = actualRadio.getActPodcast();

                // Init mediaSession metadata
                mediaSessionService.initMediaSessionMetadata(playMetadataDetails, radioManager, playerManager, getApplicationContext());

                // Callback for a stream: the server hash is used only when the server is not the
                // first in the list or the rid contains "_", otherwise it is "". Switching the
                // same station from server 0 to server 2 changes "" to that server's hash and
                // restarts the socket.
                Runnable callbackAfterPlay = new Runnable() {
                    @Override
                    public void run() {
                        String newHash = "";
                        StreamServer actualServer = radioManager.getActualServer();
                        if (actualServer != null) {
                            int serverIndex = -1;
                            try {
                                serverIndex = radioManager.getActualStation().getServers().indexOf(actualServer);
                            } catch (Exception e) {
                                networkManager.sendLogToAdmin(e, "Server: " + actualServer.getRsu_id());
                            }

                            if (serverIndex > 0 || actualRadio.getRid().indexOf("_") > -1) {
                                newHash = actualServer.getRsu_hash();
                            }
                        }
                        // The socket is started again on a station change, a hash change or a
                        // clearPodcast reload; otherwise the running socket keeps its
                        // subscription.
                        if (stationChanged || !TextUtils.equals(actRsuHash, newHash) || rid.equals("clearPodcast")) {
                            actRsuHash = newHash;

                            // Init Socket Service
                            socketIOService.initMediaDataSocketService(actualRadio, actRsuHash, mediaSessionService, radioManager, playerManager, getApplicationContext());
                        }

                        // A stream stops the podcast position refresh so no podcast row keeps
                        // updating.
                        stopPodcastTime();
                    }
                };
                // A stream plays the server URL; a podcast station with a current podcast
                // overrides it below.
                String sourcePlay = as.getRsu_url();

                // Set Playback Source based on Podcast or Radio statioom
                if (actualRadio.getStationType() == 1 && pd != null) {
                    // Replace old state
                    PlaybackStateCompat.Builder playBackBuilder = new PlaybackStateCompat.Builder();

                    // The server's stored playback state is reset to STATE_NONE at position 0
                    // before a podcast plays.
                    playBackBuilder.setState(PlaybackStateCompat.STATE_NONE, 0, 1.0f);

                    as.setState(playBackBuilder.build());

                    // Set podcast url
                    sourcePlay = pd.getA_source_url();
                    // The podcast callback replaces the stream one: it sets metadata with the
                    // podcast title and the station's 250x250 image, disconnects the socket
                    // because a podcast has no live data, and starts the position refresh.
                    callbackAfterPlay = new Runnable() {
                        @Override
                        public void run() {
                            // Set some dummy data
                            SongDetails details = new SongDetails();
                            details.setArtist(pd.getA_title());
                            details.setTrack("");
                            details.setItunes_pic(radioManager.getActualStation().getSettings().getPlay_250_250());
                            mediaSessionService.initMediaSessionMetadata(details, radioManager, playerManager, getApplicationContext());

                            //Disconnect Socket
                            socketIOService.disconnectSocket();

                            // Refresh podcast
                            refreshPodcastTime();
                        }
                    };
                }

                // Init mediaPlayer
                playSource(sourcePlay, callbackAfterPlay, rid);

            } catch (Exception e) {
                Log.e("K", "loadSource FAIL", e);
                destroyMediaPlayer();
            }
        }

        // Stops any playback, rebuilds the player and reports CONNECTING. It then either hands the
        // stream to the cast service or sets the local data source with a state listener and
        // prepares it asynchronously. Any failure rebuilds the player and reports STATE_ERROR.
        public void playSource(final String source, final Runnable callbackAfterPlay, final String rid) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }

                initMediaPlayer();

                mediaSessionService.setMediaPlaybackState(PlaybackStateCompat.STATE_CONNECTING, playerManager, radioManager);
                RadioStation rs = radioManager.getActualStation();
                String url = source;
                // Stream stations (type 0) get "#" plus the current time in milliseconds appended;
                // a URI fragment is not sent in HTTP requests, so the server sees the same URL.
                if (rs.getStationType() == 0) {
                    url += "#" + new Date().getTime();
                }
			    // While casting, the local player is not prepared: the cast service gets the URL
			    // and metadata, and the play callback runs at once.
			    if (CCastService.getInstance().ccastServiceIsActive()) {
                    // The 512 image is preferred, and the 250x250 one is used when that is null.
                    String imageUrl = rs.getSettings().getPlay_512() != null
                            ? rs.getSettings().getPlay_512()
                            : rs.getSettings().getPlay_250_250();
                    String title = (rs.getStationType() == 1 ? "Podcast - " : "") + rs.getR_name();
                    // Podcasts describe their current title; streams use the schedule title only
                    // when the schedule type is 2 and the title is not the string "null",
                    // otherwise an empty text.
                    String description = rs.getStationType() == 1
                            ? rs.getActPodcast().getA_title()
                            : (rs.getActSchedule() != null
                            && !"null".equals(rs.getActSchedule().getTitle())
                            && rs.getActSchedule().getType().equals(2)
                            ? rs.getActSchedule().getTitle() : "");

                    CastMediaData mediaData = new CastMediaData(url, title, description, imageUrl);
                    CCastService.getInstance().loadStream(mediaData);
                    if (callbackAfterPlay != null) {
                        callbackAfterPlay.run();
                    }
                    return;
                }

                mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(url), new Player.Listener() {
                    @Override
                    public void onLoadingChanged(boolean isLoading) {
                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        // Repeated reports of the same state are ignored; lastPlaybackState starts
                        // at -1 so the first real state always passes.
                        if (lastPlaybackState == playbackState) {
                            return;
                        }

                        lastPlaybackState = playbackState;
                        switch (playbackState) {

                            // A podcast that reaches its end goes through the stop path; a stream
                            // that ends only gets the stat timer restarted below.
                            case Player.STATE_ENDED:
                                // A finished podcast is stopped
                                if (rs != null && rs.getStationType() == 1)
                                    onPauseProcess(true);
                                break;
                            // Readiness goes through onPlay, which requests focus and publishes
                            // PLAYING, before the source-specific callback sets the socket or
                            // podcast metadata.
                            case Player.STATE_READY: {
                                mediaSessionCallback.onPlay();
                                if (callbackAfterPlay != null) {
                                    callbackAfterPlay.run();
                                }
                            }
                            break;

                            case Player.STATE_BUFFERING: {
                                mediaSessionService.setMediaPlaybackState(PlaybackStateCompat.STATE_BUFFERING, playerManager, radioManager);
                                break;
                            }
                            // An idle player is shown to controllers as paused.
                            case Player.STATE_IDLE: {
                                mediaSessionService.setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED, playerManager, radioManager);
                                break;
                            }
                        }
                        // Every state change that passes the check restarts the one-minute
                        // settings sync for this station.
                        startRadioStatTimer(rs.getRid());
                    }

                    @Override
                    public void onPlayerError(PlaybackException error) {
                        Log.e("K", "ExoPlaybackException!!! " + error.getMessage());
                        StreamServer actualServer = radioManager.getActualServer();
                        // Workaround because android do not trust the server certificate
                        if (error.getMessage().indexOf("Unable to connect") > -1 && actualServer != null) {
                            String causeMessage = error.getCause().getCause().getMessage();
                            if (causeMessage != null && (causeMessage.indexOf("Could not validate certificate") > -1 || causeMessage.indexOf("Chain validation failed") > -1)) {
                                String streamUrl = actualServer.getRsu_url();
                                if (streamUrl.indexOf("https://") > -1) {
                                    streamUrl = streamUrl.replace("https://", "http://");
                                    actualServer.setRsu_url(streamUrl);
                                    loadSource("0", null);
                                    return;
                                } else {
                                    firebaseManager.logEvent("connect_err_cert", actualServer.getRsu_url() + " \r\n\r\n" + causeMessage);
                                }
                            } else {
                                firebaseManager.logEvent("connect_err", actualServer.getRsu_url() + " \r\n\r\n" + causeMessage);
                            }
                        }

                        // In car mode a playback error moves to the next server and reloads; with
                        // the app open the session only shows STATE_ERROR.
                        if (isCarUiMode(getApplicationContext())) {
                            radioManager.setNextServerAndReturn();
                            loadSource("0", null);
                        } else {
                            MyLog.addMessage("Hello STATE_ERROR 2");
                            mediaSessionService.setMediaPlaybackState(PlaybackStateCompat.STATE_ERROR, playerManager, radioManager);
                        }
                    }
                });

                // Preparation runs asynchronously; playback continues from the listener's
                // STATE_READY case.
                mediaPlayer.prepareAsync();

                // Push analytics
                Bundle bundleAnalytics = new Bundle();
                bundleAnalytics.putString("type", rs.getStationType() == 1 ? "podcast" : "stream");
                bundleAnalytics.putString("rid", rs.getRid());
                firebaseManager.logEvent("play_source", bundleAnalytics);
            } catch (Exception e) {
                // A setup failure leaves a fresh player behind, so the next play request does not
                // reuse a half-configured one.
                Log.e("k","STATE_ EEEE" + e.toString());
                initMediaPlayer();
                mediaSessionService.setMediaPlaybackState(PlaybackStateCompat.STATE_ERROR, playerManager, radioManager);
            }
        }

        @Override
        public void onCommand(@NonNull String command, Bundle extras, ResultReceiver cb) {
            super.onCommand(command, extras, cb);

            // Disconnecting tears everything down before stopSelf, so onDestroy then works on a
            // released player.
            if (COMMAND_DISCONNECT.equalsIgnoreCase(command)) {
                socketIOService.disconnectSocket();
                mediaPlayer.release();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    stopForeground(true);
                }
                stopSelf();
            }
        }

        @Override
        public void onSeekTo(long position) {
            super.onSeekTo(position);
        }
    };

    /**
     * Handles headphones coming unplugged. cannot be done through a manifest receiver
     */
    private BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
        // Pauses when the audio output becomes noisy, which is how the platform reports headphones
        // being unplugged.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaSessionCallback.onPause();
                }
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                destroyMediaPlayer();
                // If pausing hits an illegal player state, the player is destroyed, the error is
                // shown and the current station is reloaded with placeholderID.
                mediaSessionService.setMediaPlaybackState(PlaybackStateCompat.STATE_ERROR, playerManager, radioManager);
                // Start the radio again
                mediaSessionCallback.onPlayFromMediaId("placeholderID", null);
            }

        }
    };

    /**
     * Action when ADB trigger button
     */
    private BroadcastReceiver adbBtnPressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Republishes the last received song metadata to the session on each broadcast.
            mediaSessionService.initMediaSessionMetadata(lastSongDetail, radioManager, playerManager, getApplicationContext());
        }
    };

    private NotificationBroadcastReceiver buttonReceiver = new NotificationBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A DESTROY_APP broadcast disconnects through playerManager and clears the actual
            // station, so later reloads find no station.
            playerManager.disconnect();
            radioManager.setActualStation(null);
        }
    };
    /**
     * Handle network state listener
     */
    private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // WE DO NOT NEED THIS EVENT NOW
        }
    };

    @Override
    public void onScreenStateChanged(int state) {

        // State 1 reconnects the metadata socket for stream stations (type 0) with the last hash.
        // Any other state disconnects it, except in car mode where it stays connected.
        if (state == 1) {
            RadioStation activeRadioStation = radioManager.getActualStation();
            if (activeRadioStation != null && activeRadioStation.getStationType() == 0) {
                try {
                    socketIOService.initMediaDataSocketService(activeRadioStation, actRsuHash, mediaSessionService, radioManager, playerManager, getApplicationContext()); // Init Socket Service
                } catch (Exception e) {
                    MyLog.addMessage("initMediaDataSocketService", e);
                    networkManager.sendLogToAdmin(e);
                }
            }
        } else {
            if (!isCarUiMode(getApplicationContext())) {
                socketIOService.disconnectSocket(); // Disconnect Socket Service
            }
        }
    }

    private void onConnectionStateUpdated(int value) {
        // Native and projection connections both count as car mode; any other type, including not
        // connected, clears the flag.
        if (value == CarConnection.CONNECTION_TYPE_NATIVE || value == CarConnection.CONNECTION_TYPE_PROJECTION) {
            androidAuto = true;
        } else {
            androidAuto = false;
        }
    }

    @Override
    public void onPodcastSeek(int podcastSeek) {
        // The podcast list passes seconds, converted here to milliseconds: 90 becomes 90000.
        long podcastSeekLong = podcastSeek * 1000;

        // A target at or beyond the end is pulled back 30000 ms before the end: with a 80000 ms
        // duration a 90000 target becomes 50000.
        if (mediaPlayer.getContentDuration() <= podcastSeekLong)
            podcastSeekLong = mediaPlayer.getContentDuration() - 30000;

        mediaPlayer.seekTo(podcastSeekLong);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        // Returns the registry that onCreate and onStartCommand move through CREATED and STARTED.
        return lifecycleRegistry;
    }

    /**
     * Volume targets for applyVolume: full or saved volume, and the ducked level used on a
     * transient focus loss.
     */
    enum VolumeMode {
        MODE_MAX,
        MODE_30_PERCENT
    }
}

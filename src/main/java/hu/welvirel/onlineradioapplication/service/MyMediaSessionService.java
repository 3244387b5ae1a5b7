/*
 * Keeps the Android media session of a radio player in step with what is playing, and builds its
 * media-style notification and playback state. initMediaSession has to run first, because the
 * other public methods rely on the session, RadioManager and FirebaseManager fields it sets.
 * initMediaSessionMetadata picks a title, subtitle and image URI from the current station and
 * song, then loads the image with Glide. Both the success and failure outcomes call
 * setMediaSessionMetaData, which publishes the metadata and reposts the playing notification.
 * setMediaPlaybackState publishes the allowed transport actions and the state, then records that
 * state on the audio service.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.session.MediaButtonReceiver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.activity.fragment.player.NowPlayingFragment;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.SongDetails;

/**
 * Wraps one session for the BackgroundAudioService given to the constructor; the session field is
 * public so callers can reach it directly.
 */
public class MyMediaSessionService {

    /**
     * One id is shared by the playing notification, the paused notification and the close
     * broadcast, so each post replaces the same notification instead of adding another.
     */
    public static int MSESSION_NOTI_ID = 1;

    /**
     * Set only in initMediaSession, so every method that logs must run after it.
     */
    FirebaseManager firebaseManager;

    private static final String CUSTOM_ACTION_SERVER = "custom.action.server";
    /**
     * Serves as both the action id and the display name of the favorite custom action built in
     * setMediaPlaybackState.
     */
    private static final String CUSTOM_ACTION_FAVORITE = "custom.action.favorite";

    private BackgroundAudioService audioService;
    /**
     * Set in initMediaSession; setNotificationButtons reads the current station from it to decide
     * whether to add seek buttons.
     */
    private RadioManager radioManager;
    public MediaSessionCompat mMediaSessionCompat;

    public MyMediaSessionService(BackgroundAudioService audioService) {
        this.audioService = audioService;
    }

    /**
     * Creates the session bound to MediaButtonReceiver, then wires the callback, the launch
     * activity and the media-button broadcast. It passes the token to audioService.setSessionToken
     * and returns the same session it stored in mMediaSessionCompat.
     */
    public MediaSessionCompat initMediaSession(final Context context, final Activity activity, MediaSessionCompat.Callback mediaSessionCallback, RadioManager radioManager) {
        this.radioManager = radioManager;
        firebaseManager = FirebaseManager_.getInstance_(activity);
        ComponentName mediaButtonReceiver =
                new ComponentName(context, MediaButtonReceiver.class);
        mMediaSessionCompat = new MediaSessionCompat(context, "Tag", mediaButtonReceiver, null);


        mMediaSessionCompat.setCallback(mediaSessionCallback);


        // The session's tap target is only set when an activity is given; FLAG_IMMUTABLE is
        // required for PendingIntents when targeting Android 12 and later.
        if (activity != null) {
            Intent intent = new Intent(activity, MainActivity_.class);
            PendingIntent pi = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            mMediaSessionCompat.setSessionActivity(pi);
        }


        mMediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);

        // An explicit broadcast to MediaButtonReceiver with request code 0, through which hardware
        // media-button presses are routed to this session.
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setClass(context, MediaButtonReceiver.class);
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);
        mMediaSessionCompat.setMediaButtonReceiver(mediaPendingIntent);


        // Must come after the session is created, since the token identifies the session that
        // controllers connect to.
        audioService.setSessionToken(mMediaSessionCompat.getSessionToken());

        return mMediaSessionCompat;
    }


    /**
     * Adds actions in a fixed order: previous; then either rewind, pause, forward or just play;
     * then next; then close. Example: a stationType 1 station while playing gets previous, rewind,
     * pause, forward, next, close (six actions), and a paused station gets previous, play, next,
     * close. If MediaStyleHelper.from returns null, null is returned.
     */
    public NotificationCompat.Builder setNotificationButtons(Boolean setPause, Context context) {
        NotificationCompat.Builder builder = MediaStyleHelper.from(audioService, mMediaSessionCompat);

        if (builder != null) {

            // Must equal the channel id that createNotification registers, or Android O and later
            // will not post the notification.
            builder.setChannelId(context.getPackageName() + "Playback");

            // add skip to previous action
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_skip_previous_black_32dp,
                    "Previous",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(audioService, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)));

            if (setPause) { // add pause action
                // Stays 0 when no station is selected, so no seek buttons are added.
                int activePlayerType = 0;
                if (radioManager.getActualStation() != null) {
                    activePlayerType = radioManager.getActualStation().getStationType();
                }

                if (activePlayerType == 1) {
                    builder.addAction(new NotificationCompat.Action(R.drawable.ic_fast_rewind_black_32dp,
                            "Rewind",
                            MediaButtonReceiver.buildMediaButtonPendingIntent(audioService, PlaybackStateCompat.ACTION_REWIND)));
                }

                builder.addAction(new NotificationCompat.Action(R.drawable.ic_pause_black_32dp,
                        "Pause",
                        MediaButtonReceiver.buildMediaButtonPendingIntent(audioService, PlaybackStateCompat.ACTION_PLAY_PAUSE)));

                // Ongoing while playing, so the user cannot swipe the notification away; the play
                // branch clears it again.
                builder.setOngoing(true);

                if (activePlayerType == 1) {
                    builder.addAction(new NotificationCompat.Action(R.drawable.ic_fast_forward_black_32dp,
                            "Forward",
                            MediaButtonReceiver.buildMediaButtonPendingIntent(audioService, PlaybackStateCompat.ACTION_FAST_FORWARD)));
                }

            } else { // add play action
                builder.addAction(new NotificationCompat.Action(R.drawable.ic_play_arrow_black_32dp,
                        "Play",
                        MediaButtonReceiver.buildMediaButtonPendingIntent(audioService, PlaybackStateCompat.ACTION_PLAY_PAUSE)));
                builder.setOngoing(false);
            }

            // Add skip to next action.
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_skip_next_black_32dp,
                    "Next",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(audioService, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)));


            // The close action, a broadcast to NotificationBroadcastReceiver carrying the
            // notification id, is left out in car UI mode and when context is null.
            if (context != null && audioService.isCarUiMode(context) == false) {
                Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
                intent.putExtra("notificationId", MSESSION_NOTI_ID);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                builder.addAction(new NotificationCompat.Action(R.drawable.ic_close_black_32dp, "Delete", pendingIntent));
            }


            // setShowActionsInCompactView(0, 1) picks the first two actions added: previous plus
            // play or pause for ordinary stations, but previous plus rewind for a playing
            // stationType 1 station.
            builder.setStyle((new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1).setMediaSession(mMediaSessionCompat.getSessionToken())));
            builder.setSmallIcon(R.drawable.ic_radio_white_32dp);


        }


        return builder;
    }

    /**
     * Does nothing while CCastService reports itself active. On O and later it registers the
     * channel and makes the audio service a foreground service showing this notification. Below O
     * it only posts the notification through NotificationManagerCompat.
     */
    public void showPlayingNotification(final Context context) {
        if (CCastService.getInstance().ccastServiceIsActive()) {
            return;
        }


        // Registering a channel whose id already exists does not create a second one, so this can
        // run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotification(context);
        }


        firebaseManager.logEvent("BGAUDIO_startForeground", "showPlayingNotification");

        NotificationCompat.Builder builder = setNotificationButtons(true, context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioService.startForeground(MSESSION_NOTI_ID, builder.build());
        } else {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(audioService);
            notificationManager.notify(MSESSION_NOTI_ID, builder.build());
        }
    }

    /**
     * Builds the play-button variant, which is not ongoing. It uses the close broadcast as the
     * delete intent, so swiping the notification away also reaches NotificationBroadcastReceiver.
     */
    public void showPausedNotification(Context context) {
        NotificationCompat.Builder builder = setNotificationButtons(false, context);
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.putExtra("notificationId", MSESSION_NOTI_ID);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);


        builder.setDeleteIntent(pendingIntent);

        firebaseManager.logEvent("BGAUDIO_startForeground", "showPausedNotification");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioService.startForeground(MSESSION_NOTI_ID, builder.build());
            // Out of the foreground again, so the paused notification can be swiped away.
            audioService.stopForeground(false);
        } else {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(audioService);
            notificationManager.notify(MSESSION_NOTI_ID, builder.build());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Low importance and a null sound keep the frequent metadata reposts silent; public
        // visibility shows the full controls on the lock screen.
        NotificationChannel channel = new NotificationChannel(context.getPackageName() + "Playback",
                "Playback",
                NotificationManager.IMPORTANCE_LOW);

        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setSound(null, null);

        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Does nothing when there is no current station. The image URI and subtitle depend on whether
     * song details are present, and are fixed before the asynchronous image load starts.
     */
    public void initMediaSessionMetadata(final SongDetails songDetails, RadioManager radioManager, final PlayerManager playerManager, final Context appContext) {
        final RadioStation station = radioManager.getActualStation();
        if (station != null) {
            // stationType 1 adds a prefix; for example a station named "X" of that type becomes
            // "Podcast - X".
            final String finalTitle = (station.getStationType() == 1 ? "Podcast - " : "") + station.getR_name();
            firebaseManager.logEvent("initMediaSessionMetadata", finalTitle);


            Uri uri = null;
            final String finalSubTitle;
            if (songDetails != null || station == null) {
                boolean isImage = false;

                // An empty image URL means there is no song art: isImage stays false and the
                // station image is chosen below.
                if (songDetails.getImageUrl().equals("") == false) {
                    uri = Uri.parse(songDetails.getImageUrl());
                    isImage = true;
                }

                // With artist "A" and track "B" this gives "A - B"; a null or empty track gives
                // just "A".
                finalSubTitle = (songDetails.getTrack() != null && !songDetails.getTrack().isEmpty()) ? String.format("%s - %s", songDetails.getArtist(), songDetails.getTrack()) : songDetails.getArtist();

                NowPlayingFragment fragment = null;
                // The ad state is read from the now-playing fragment only when the player's
                // activity is a MainActivity; otherwise fragment stays null and only isImage
                // decides.
                Activity activity = playerManager.getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    fragment = ((MainActivity) playerManager.getActivity()).getNowPlayingFragment();
                }
                // while an ad is shown, or without a song image, the station image is used
                if ((fragment != null && fragment.getIsAdSelected() && station != null) || isImage == false) {
                    uri = Uri.parse(station.getSettings().getPlay_250_250());
                }

            } else {
                // Without song details, the station's 250x250 image and its slogan are shown
                // instead.
                uri = Uri.parse(station.getSettings().getPlay_250_250());
                finalSubTitle = String.format("%s", station.getR_slogen());
            }


            // submit() starts the load without blocking. Both callbacks publish the metadata, the
            // failure path with a null bitmap, so the title and subtitle are set whether or not
            // the image loads. Returning false lets Glide finish its normal handling.
            Glide.with(appContext)
                    .asBitmap().load(uri)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<Bitmap> target,
                                                    boolean isFirstResource) {

                            setMediaSessionMetaData(finalTitle, finalSubTitle, null, appContext);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model,
                                                       Target<Bitmap> target, DataSource dataSource,
                                                       boolean isFirstResource) {


                            setMediaSessionMetaData(finalTitle, finalSubTitle, resource, appContext);
                            return false;
                        }


                    })
                    .submit();

        }
    }

    /**
     * Ignores a repeated STATE_ERROR when playerManager's current state is already an error, so an
     * error is not published twice in a row.
     */
    public void setMediaPlaybackState(int state, PlayerManager playerManager, RadioManager radioManager) {
        if (state == PlaybackStateCompat.STATE_ERROR &&
                playerManager.getCurrentState() != null &&
                playerManager.getCurrentState().getState() == PlaybackStateCompat.STATE_ERROR) {
            return;
        }

        PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();

        // The favorite icon follows radioManager.isLikedStation, and the custom action is rebuilt
        // on each state update.
        int likeIcon = radioManager.isLikedStation() ? R.drawable.sziv_full : R.drawable.sziv;

        playbackStateBuilder.addCustomAction(new PlaybackStateCompat.CustomAction.Builder(
                CUSTOM_ACTION_FAVORITE,
                CUSTOM_ACTION_FAVORITE,
                likeIcon
        ).build());

        // Starts with the controls every station gets. For stationType 1 it also adds seek, then
        // exactly one of ACTION_PAUSE or ACTION_PLAY depending on whether the state is
        // STATE_PLAYING. The flags are distinct single bits, so the += below gives the same
        // result as a bitwise OR.
        Long supportedActions = PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH | PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM;
        RadioStation station = radioManager.getActualStation();
        if (station != null && station.getStationType() == 1) {
            supportedActions += PlaybackStateCompat.ACTION_FAST_FORWARD | PlaybackStateCompat.ACTION_REWIND;
        }
        supportedActions = state == PlaybackStateCompat.STATE_PLAYING ? (supportedActions | PlaybackStateCompat.ACTION_PAUSE) : (supportedActions | PlaybackStateCompat.ACTION_PLAY);

        playbackStateBuilder.setActions(supportedActions);
        // The position is reported as unknown and the playback speed as 0 for every state.
        playbackStateBuilder.setState(state,
                PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
                0);

        mMediaSessionCompat.setPlaybackState(playbackStateBuilder.build());
        // Recorded on the audio service only after the session has received the new state.
        audioService.setLastMSessionState(state);
    }

    /**
     * Puts the same bitmap under the display icon, album art and art keys, and puts title and
     * artist under both the display and the standard keys. The track number and count are fixed at
     * 1 of 1. It then calls showPlayingNotification, so each metadata update also reposts the
     * notification and, on O and later, puts the service in the foreground unless casting is
     * active.
     */
    public void setMediaSessionMetaData(String title, String artistInfo, Bitmap image, Context appContext) {
        firebaseManager.logEvent("setMediaSessionMetaData", title);
        MediaMetadataCompat.Builder mediaBuilder = new MediaMetadataCompat.Builder();
        if (image != null) {
            mediaBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, image);
            mediaBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, image);
            mediaBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, image);
        }
        mediaBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title);
        mediaBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, artistInfo);
        mediaBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
        mediaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artistInfo);
        mediaBuilder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1);
        mediaBuilder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1);


        mMediaSessionCompat.setMetadata(mediaBuilder.build());
        showPlayingNotification(appContext);
    }


}

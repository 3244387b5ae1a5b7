/*
 * Turns the current state of a media session into a notification builder. The controller's
 * metadata supplies the title, texts and large icon, the session activity becomes the tap target,
 * and dismissing the notification sends a stop media-button event. No small icon, actions or style
 * are set here.
 */
package hu.welvirel.onlineradioapplication.service;

import android.content.Context;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

/**
 * Builds the playback notification from the media session's metadata and controller.
 */
public class MediaStyleHelper {

    /** Never null; before any metadata exists the notification has no texts or art yet. */
    public static NotificationCompat.Builder from(Context context, MediaSessionCompat mediaSession) {
        MediaControllerCompat controller = mediaSession.getController();
        // The channel id is the package name followed by "Playback"; on Android 8 and later a
        // channel with exactly this id has to exist before the notification is posted.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName() + "Playback");

        MediaMetadataCompat metadata = controller.getMetadata();
        if (metadata != null) {
            MediaDescriptionCompat description = metadata.getDescription();
            builder.setContentTitle(description.getTitle())
                    .setContentText(description.getSubtitle())
                    .setSubText(description.getDescription())
                    .setLargeIcon(description.getIconBitmap());
        }

        // Set even when there is no metadata: the delete intent turns a swipe-away into
        // ACTION_STOP through MediaButtonReceiver, and public visibility shows the notification's
        // content on the lock screen.
        builder.setContentIntent(controller.getSessionActivity())
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        return builder;
    }
}

/*
 * Connects the app to Google Cast receivers through one lazily created instance. initCastButton
 * must run first: it keeps the application context, wires the route button and, once per
 * CastContext, registers a session listener. When a session starts or resumes, the listener makes
 * PlayerManager connect again for the station on air. disconnect unregisters the listener, ends
 * the session and drops the CastContext, so a later initCastButton registers again. Every
 * framework call is wrapped, so failures are logged through MyLog and never reach the caller.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import hu.welvirel.onlineradioapplication.manager.PlayerManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;
import hu.welvirel.onlineradioapplication.util.CastMediaData;

/**
 * Google Cast sender. Without Play services (or before initCastButton) the Cast framework is not
 * set up, and the service reports no session.
 */
public class CCastService {

    /**
     * Set by the first getInstance and never cleared.
     */
    private static CCastService instance;

    /**
     * Holds the application context rather than the activity, so the singleton does not keep a
     * finished activity. While it is null, sendActualStation does nothing.
     */
    private Context context;
    /**
     * Null until initCastButton succeeds, and null again after disconnect. While it is null,
     * connectedSession reports no session and loadStream does nothing.
     */
    private CastContext castContext;

    /**
     * Only session start and resume act; an ended session is logged and the other events are
     * ignored.
     */
    private final SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            sendActualStation();
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            sendActualStation();
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            MyLog.addMessage("Cast session ended: " + error);
        }

        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }
    };

    public static synchronized CCastService getInstance() {
        if (instance == null) {
            instance = new CCastService();
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public void initCastButton(Activity activity, MediaRouteButton button) {
        try {
            context = activity.getApplicationContext();
            CastButtonFactory.setUpMediaRouteButton(activity, button);
            // Repeated calls, one per activity, still set up each button, but the listener is
            // added only for the first CastContext obtained.
            if (castContext == null) {
                CastContext sharedContext = CastContext.getSharedInstance(activity);
                sharedContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
                // Assigned only after the listener is added, so if either call throws, castContext
                // stays null and the next initCastButton tries again.
                castContext = sharedContext;
            }
        } catch (Throwable e) {
            MyLog.addMessage("Cast is not available: " + e);
        }
    }

    /** True only while a Cast session is connected. */
    public boolean ccastServiceIsActive() {
        return connectedSession() != null;
    }

    /** Plays the stream on the connected receiver. */
    public void loadStream(CastMediaData data) {
        try {
            CastSession session = connectedSession();
            RemoteMediaClient client = session == null ? null : session.getRemoteMediaClient();
            // Nothing is sent without a connected session and its media client.
            if (client == null) return;
            MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
            metadata.putString(MediaMetadata.KEY_TITLE, data.getTitle());
            metadata.putString(MediaMetadata.KEY_SUBTITLE, data.getDescription() == null ? "" : data.getDescription());
            if (data.getImageUrl() != null) {
                metadata.addImage(new WebImage(Uri.parse(data.getImageUrl())));
            }
            // The title prefix picks the stream type: "Podcast - Morning news" loads as a buffered
            // stream, while a plain station name loads as live. Both are sent as audio/mpeg.
            boolean podcast = data.getTitle() != null && data.getTitle().startsWith("Podcast - ");
            MediaInfo mediaInfo = new MediaInfo.Builder(data.getUrl())
                    .setStreamType(podcast ? MediaInfo.STREAM_TYPE_BUFFERED : MediaInfo.STREAM_TYPE_LIVE)
                    .setContentType("audio/mpeg")
                    .setMetadata(metadata)
                    .build();
            // Autoplay makes the receiver start playing as soon as the media is loaded.
            client.load(new MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).setAutoplay(true).build());
        } catch (Throwable e) {
            MyLog.addMessage("Cast load failed: " + e);
        }
    }

    public void disconnect() {
        try {
            if (castContext != null) {
                SessionManager sessionManager = castContext.getSessionManager();
                sessionManager.removeSessionManagerListener(sessionListener, CastSession.class);
                sessionManager.endCurrentSession(true);
            }
        } catch (Throwable e) {
            MyLog.addMessage("Cast disconnect failed: " + e);
        }
        // Cleared even when ending the session failed, so a later initCastButton fetches the
        // shared context and adds the listener again.
        castContext = null;
    }

    private CastSession connectedSession() {
        try {
            if (castContext == null) return null;
            CastSession session = castContext.getSessionManager().getCurrentCastSession();
            // A session that exists but is not yet connected counts as none.
            return session != null && session.isConnected() ? session : null;
        } catch (Throwable e) {
            return null;
        }
    }

    /** A new session gets the station that is on: the service's playSource hands its stream over. */
    private void sendActualStation() {
        // Skipped before initCastButton has run or while no station is selected.
        if (context != null && RadioManager_.getInstance_(context).getActualStation() != null) {
            PlayerManager_.getInstance_(context).connect();
        }
    }
}

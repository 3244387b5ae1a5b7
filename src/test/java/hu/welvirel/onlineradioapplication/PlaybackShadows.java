package hu.welvirel.onlineradioapplication;

import android.media.AudioTrack;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Playback under Robolectric as on a device. A framework MediaSession has no system service
 * behind it, so what a MediaController asks never reaches the session: SessionAppTest relays the
 * transport controls, Session and Controller the metadata and queue. Track plays audio in time.
 */
public class PlaybackShadows {
    /**
     * Static, so it is shared by every test in the JVM. A released session removes itself.
     */
    static final List<Session> SESSIONS = new ArrayList<>();

    static Session sessionOf(MediaController controller) {
        for (Session s : SESSIONS) {
            // Tokens are compared by reference. With no match, the most recently registered
            // session answers.
            if (s.real.getSessionToken() == controller.getSessionToken()) return s;
        }
        return SESSIONS.isEmpty() ? null : SESSIONS.get(SESSIONS.size() - 1);
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject MediaSession real;
        MediaMetadata metadata;
        List<MediaSession.QueueItem> queue;

        @Implementation
        protected void setCallback(MediaSession.Callback cb, Handler h) {
            // The real setCallback still runs, so the session keeps its callback. The session is
            // listed only once.
            reflector(SessionReflector.class, real).setCallback(cb, h);
            if (!SESSIONS.contains(this)) SESSIONS.add(this);
        }

        @Implementation
        protected void setMetadata(MediaMetadata m) {
            // Kept only for Controller to read. No system service takes it.
            metadata = m;
        }

        @Implementation
        protected void setQueue(List<MediaSession.QueueItem> q) {
            queue = q;
        }

        @Implementation
        protected void release() {
            SESSIONS.remove(this);
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback cb, Handler h);
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject MediaController real;

        @Implementation
        protected MediaMetadata getMetadata() {
            Session s = sessionOf(real);
            // Without any registered session, Robolectric's own answer is used.
            return s != null ? s.metadata : super.getMetadata();
        }

        @Implementation
        protected List<MediaSession.QueueItem> getQueue() {
            Session s = sessionOf(real);
            return s != null ? s.queue : null;
        }
    }

    /**
     * Robolectric's AudioTrack counts every written frame as played at once, so ExoPlayer would play
     * a stream as fast as it loads and buffer all the time; here frames play at their sample rate.
     */
    @Implements(AudioTrack.class)
    public static class Track extends ShadowAudioTrack {
        @RealObject AudioTrack track;
        private long played;
        private long last;

        @Implementation
        protected void play() {
            super.play();
            // The clock starts at play, so time before play counts no frames.
            last = SystemClock.uptimeMillis();
        }

        @Implementation
        protected int getPlaybackHeadPosition() {
            long now = SystemClock.uptimeMillis();
            // Only playing time counts: elapsed ms × rate / 1000. For example, 250 ms at 8000 Hz
            // gives 2000 frames.
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) played += (now - last) * track.getSampleRate() / 1000;
            last = now;
            // The position never passes the frames written so far, which the superclass counts as
            // played at once.
            played = Math.min(played, super.getPlaybackHeadPosition());
            return (int) played;
        }
    }
}

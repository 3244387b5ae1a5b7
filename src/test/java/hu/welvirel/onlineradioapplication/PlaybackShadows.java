package hu.welvirel.onlineradioapplication;

import android.media.AudioTrack;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Playback under Robolectric as on a device. A framework MediaSession has no system service
 * behind it, so what a MediaController asks (transport controls, metadata, queue) never reaches
 * the session: Session, Controller and Controls join them in-process. Track plays audio in time.
 */
public class PlaybackShadows {
    static final List<Session> SESSIONS = new ArrayList<>();

    static Session sessionOf(MediaController controller) {
        for (Session s : SESSIONS) {
            if (s.real.getSessionToken() == controller.getSessionToken()) return s;
        }
        return SESSIONS.isEmpty() ? null : SESSIONS.get(SESSIONS.size() - 1);
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject MediaSession real;
        MediaSession.Callback callback;
        Handler handler;
        MediaMetadata metadata;
        List<MediaSession.QueueItem> queue;

        @Implementation
        protected void setCallback(MediaSession.Callback cb, Handler h) {
            callback = cb;
            handler = h != null ? h : new Handler(Looper.getMainLooper());
            if (!SESSIONS.contains(this)) SESSIONS.add(this);
        }

        @Implementation
        protected void setMetadata(MediaMetadata m) {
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

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject MediaController real;

        @Implementation
        protected MediaMetadata getMetadata() {
            Session s = sessionOf(real);
            return s != null ? s.metadata : super.getMetadata();
        }

        @Implementation
        protected List<MediaSession.QueueItem> getQueue() {
            Session s = sessionOf(real);
            return s != null ? s.queue : null;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject MediaController.TransportControls real;

        private void run(Consumer<MediaSession.Callback> call) {
            try {
                Field outer = MediaController.TransportControls.class.getDeclaredField("this$0");
                outer.setAccessible(true);
                Session s = sessionOf((MediaController) outer.get(real));
                if (s != null && s.callback != null) s.handler.post(() -> call.accept(s.callback));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation protected void play() { run(MediaSession.Callback::onPlay); }
        @Implementation protected void pause() { run(MediaSession.Callback::onPause); }
        @Implementation protected void stop() { run(MediaSession.Callback::onStop); }
        @Implementation protected void skipToNext() { run(MediaSession.Callback::onSkipToNext); }
        @Implementation protected void skipToPrevious() { run(MediaSession.Callback::onSkipToPrevious); }
        @Implementation protected void fastForward() { run(MediaSession.Callback::onFastForward); }
        @Implementation protected void rewind() { run(MediaSession.Callback::onRewind); }
        @Implementation protected void seekTo(long pos) { run(c -> c.onSeekTo(pos)); }
        @Implementation protected void skipToQueueItem(long id) { run(c -> c.onSkipToQueueItem(id)); }
        @Implementation protected void playFromMediaId(String id, Bundle extras) { run(c -> c.onPlayFromMediaId(id, extras)); }
        @Implementation protected void playFromSearch(String query, Bundle extras) { run(c -> c.onPlayFromSearch(query, extras)); }
        @Implementation protected void sendCustomAction(String action, Bundle args) { run(c -> c.onCustomAction(action, args)); }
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
            last = SystemClock.uptimeMillis();
        }

        @Implementation
        protected int getPlaybackHeadPosition() {
            long now = SystemClock.uptimeMillis();
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) played += (now - last) * track.getSampleRate() / 1000;
            last = now;
            played = Math.min(played, super.getPlaybackHeadPosition());
            return (int) played;
        }
    }
}

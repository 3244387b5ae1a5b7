package hu.welvirel.onlineradioapplication.service;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

/**
 * MediaPlayer-like wrapper of ExoPlayer, used by BackgroundAudioService on the main thread.
 * The service keeps the object after release(), so every call is a no-op once released.
 */
public class ExoMediaPlayer {

    private ExoPlayer player;
    private Player.Listener listener;

    public ExoMediaPlayer(Context context) {
        // Stream URLs that redirect between http and https would otherwise fail to open.
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setAllowCrossProtocolRedirects(true);
        // WAKE_MODE_NETWORK keeps the CPU and Wi-Fi awake while playing, so a screen-off stream
        // keeps loading.
        player = new ExoPlayer.Builder(context)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSource.Factory(context, httpFactory)))
                // The service handles the noisy broadcast and the audio focus itself
                .setHandleAudioBecomingNoisy(false)
                .setWakeMode(C.WAKE_MODE_NETWORK)
                .build();
    }

    public void setAudioAttributes(AudioAttributes audioAttributes) {
        // false: ExoPlayer does not take audio focus, because the service manages it.
        if (player != null) player.setAudioAttributes(audioAttributes, false);
    }

    public void setVolume(float volume) {
        if (player != null) player.setVolume(volume);
    }

    /** Sets the source and the listener; playback is prepared by prepareAsync() and started by start(). */
    public void setDataSource(Context context, Uri uri, Player.Listener newListener) {
        if (player == null) return;
        // Only one listener is attached at a time; the old one stops getting events for the new
        // item.
        if (listener != null) player.removeListener(listener);
        listener = newListener;
        if (listener != null) player.addListener(listener);
        player.setMediaItem(MediaItem.fromUri(uri));
    }

    public void prepareAsync() {
        if (player != null) player.prepare();
    }

    /** @return 0 when playback starts or resumes, 1 when it cannot (released, no source, ended or stopped at the end). */
    public int start() {
        if (player == null || player.getMediaItemCount() == 0) return 1;
        int state = player.getPlaybackState();
        if (state == Player.STATE_ENDED) return 1;
        // IDLE at or past the duration means stopped at the end. A live stream reports
        // Long.MAX_VALUE, so this never holds for it.
        if (state == Player.STATE_IDLE && getCurrentPosition() >= getContentDuration()) return 1;
        // After stop() or an error the player is IDLE and must be prepared again before it can
        // play.
        if (state == Player.STATE_IDLE) player.prepare();
        player.setPlayWhenReady(true);
        return 0;
    }

    /** Set to play: true while buffering and at the end too, so pause/stop work then. */
    public boolean isPlaying() {
        if (player == null) return false;
        // playWhenReady can stay true after stop(), so IDLE is excluded.
        return player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_IDLE;
    }

    public void pause() {
        if (player != null) player.setPlayWhenReady(false);
    }

    /** Stops and keeps the media item, so start() can prepare it again, unless stopped at the end. */
    public void stop() {
        if (player != null) player.stop();
    }

    public void release() {
        if (player == null) return;
        if (listener != null) player.removeListener(listener);
        listener = null;
        player.release();
        // null marks the released state that every method checks.
        player = null;
    }

    public void reset() {
        if (player == null) return;
        player.stop();
        // Without a media item, start() returns 1 until setDataSource is called again.
        player.clearMediaItems();
        if (listener != null) player.removeListener(listener);
        listener = null;
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    /** Milliseconds; Long.MAX_VALUE while unknown (live stream). */
    public long getContentDuration() {
        if (player == null) return 0;
        long duration = player.getContentDuration();
        return duration == C.TIME_UNSET ? Long.MAX_VALUE : duration;
    }

    public void seekTo(long positionMs) {
        if (player == null) return;
        long duration = player.getContentDuration();
        // Clamped to the known duration, then to 0. Example: seekTo(-500) seeks to 0. A live
        // stream is only clamped at 0.
        if (duration != C.TIME_UNSET && positionMs > duration) positionMs = duration;
        player.seekTo(Math.max(0, positionMs));
    }
}

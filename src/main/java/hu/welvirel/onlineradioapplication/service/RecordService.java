package hu.welvirel.onlineradioapplication.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.activity.fragment.player.NowPlayingFragment;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;

/**
 * Recording state shared with NowPlayingFragment. RecordTracker copies the stream on its own
 * worker thread; this class names the output file and reports the end of a recording.
 */
public class RecordService extends Service {

    /** True from a stop request until the output file is final. */
    public static volatile boolean CONVERTER_RUNNING = false;
    /** Read when the file is finished, since it is detected while the recording starts. */
    public static volatile String ACT_REC_FILE_EXT = "mp3";
    /**
     * Base name without extension; RecordTracker reads it once when a recording starts.
     */
    public static volatile String ACT_REC_FILE_NAME;
    /**
     * Either may be null; recordingEnded checks both.
     */
    public static MainActivity mainActivity;
    public static NetworkManager networkManager;

    /**
     * Suffixes accepted by the URL fallback.
     */
    private static final List<String> AUDIO_SUFFIXES = Arrays.asList("mp3", "aac", "ogg", "opus", "flac", "wav", "m4a");

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The file extension for a stream: from its content type, else its URL suffix, else "mp3". Never throws. */
    public static String detectStreamType(String url) {
        String ext = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 10 s each, so a silent server holds the caller for at most about 20 s before the
            // fallback.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                // Only the headers are read: the body of a live stream never ends
                ext = extensionForContentType(connection.getContentType());
            } finally {
                connection.disconnect();
            }
        } catch (Throwable e) {
            MyLog.addMessage("detectStreamType: " + e);
        }
        if (ext == null) {
            try {
                String path = new URL(url).getPath();
                // With no dot, lastIndexOf gives -1 and the whole path is taken, which the next
                // check rejects.
                String suffix = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                // The dot must follow the last slash. Example: "/live/radio.aac" gives "aac",
                // while "/live.v2/radio" gives no suffix.
                if (path.lastIndexOf('.') > path.lastIndexOf('/') && AUDIO_SUFFIXES.contains(suffix)) {
                    ext = suffix;
                }
            } catch (Throwable e) {
                // no usable suffix
            }
        }
        return ext != null ? ext : "mp3";
    }

    static String extensionForContentType(String contentType) {
        if (contentType == null) return null;
        String type = contentType.toLowerCase(Locale.ROOT);
        // Must stay first: "audio/x-mpegurl" also contains "mpeg". Order matters below too:
        // "audio/ogg; codecs=opus" gives "opus".
        if (type.contains("mpegurl")) return null; // a playlist, not audio
        if (type.contains("wav")) return "wav";
        if (type.contains("mpeg") || type.contains("mp3")) return "mp3";
        if (type.contains("aac")) return "aac";
        if (type.contains("opus")) return "opus";
        if (type.contains("ogg")) return "ogg";
        if (type.contains("flac")) return "flac";
        if (type.contains("mp4") || type.contains("m4a")) return "m4a";
        return null;
    }

    /** Called by RecordTracker's worker once the file is final: the player screen is told on the UI thread. */
    static void recordingEnded(final Exception error) {
        if (error != null) {
            MyLog.addMessage("Recording failed: " + error);
            if (networkManager != null) networkManager.sendLogToAdmin(error);
        }
        // Copied once so a concurrent change of mainActivity cannot split the check from the use.
        final MainActivity activity = mainActivity;
        if (activity == null || activity.isFinishing()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NowPlayingFragment fragment = activity.getNowPlayingFragment();
                // A detached fragment has no screen to update.
                if (fragment == null || fragment.getActivity() == null) return;
                if (error == null) {
                    fragment.stopRecording();
                } else {
                    fragment.handleRecordError();
                }
            }
        });
    }
}

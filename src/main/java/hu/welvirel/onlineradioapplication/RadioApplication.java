/*
 * Sets up process-wide state when the app starts. onCreate chooses the recordings folder and
 * publishes its absolute path and its storage-relative path in static fields.
 * buildRenderersFactory makes renderer factories for the player, and getRecordTracker hands out
 * one RecordTracker that is created on first use.
 */
package hu.welvirel.onlineradioapplication;

import android.app.Application;
import android.os.Environment;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;

import java.io.File;

import hu.welvirel.onlineradioapplication.service.RecordTracker;

public class RadioApplication extends Application {

    /** Absolute directory of the recordings. */
    public static String DOWNLOAD_DIRECTORY;
    /** The same directory as the user finds it on the device storage. */
    public static String DOWNLOAD_DIRECTORY_READABLE;

    /**
     * Null until the first getRecordTracker call creates it.
     */
    private RecordTracker recordTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // The app's own download folder needs no storage permission on any version
        File directory = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when shared storage is unavailable, so the folder falls
        // back to a Download folder under internal storage.
        if (directory == null) {
            directory = new File(getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        directory.mkdirs();
        DOWNLOAD_DIRECTORY = directory.getAbsolutePath();
        String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        // Example: with root /storage/emulated/0/ and folder
        // /storage/emulated/0/Android/data/app/files/Download, the readable form is
        // Android/data/app/files/Download; an internal fallback folder stays absolute.
        DOWNLOAD_DIRECTORY_READABLE = DOWNLOAD_DIRECTORY.startsWith(storageRoot)
                ? DOWNLOAD_DIRECTORY.substring(storageRoot.length())
                : DOWNLOAD_DIRECTORY;
    }

    /**
     * PREFER tries extension renderers before the platform decoders; ON keeps them, but only after
     * the platform ones.
     */
    public RenderersFactory buildRenderersFactory(boolean preferExtensionRenderer) {
        return new DefaultRenderersFactory(this)
                .setExtensionRendererMode(preferExtensionRenderer
                        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    }

    /**
     * synchronized, so two threads calling at once cannot each build a tracker.
     */
    public synchronized RecordTracker getRecordTracker() {
        if (recordTracker == null) {
            recordTracker = new RecordTracker(this);
        }
        return recordTracker;
    }
}

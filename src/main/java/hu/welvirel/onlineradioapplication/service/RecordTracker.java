/*
 * Records a radio stream by copying its raw bytes on a worker thread until a stop is requested.
 * toggleDownload starts at most one Recording at a time and, on stop, only sets flags. The thread
 * writes a .part file, renames it with the extension RecordService holds at that moment, clears
 * the current slot through finished and then reports through RecordService.recordingEnded.
 * RecordService.CONVERTER_RUNNING is true from the stop request until the rename is done.
 */
package hu.welvirel.onlineradioapplication.service;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.RenderersFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import hu.welvirel.onlineradioapplication.RadioApplication;

/**
 * Records a stream: its bytes are copied to
 * RadioApplication.DOWNLOAD_DIRECTORY/RecordService.ACT_REC_FILE_NAME.RecordService.ACT_REC_FILE_EXT
 * until the recording is stopped.
 */
public class RecordTracker {

    /**
     * The running recording, or null; read and written only under this object's lock.
     */
    private Recording current;

    public RecordTracker(Context context) {
    }

    /** start true begins recording uri; false stops the running recording, and does nothing while idle. */
    public synchronized void toggleDownload(String name, Uri uri, String extension, RenderersFactory renderersFactory, Boolean start) {
        // Boolean.TRUE.equals treats a null start like false, so null stops instead of failing on
        // unboxing.
        if (Boolean.TRUE.equals(start)) {
            // A second start while recording is ignored, so the first recording and its file name
            // stay in use.
            if (current == null) {
                // The file name is taken from RecordService now, so later changes to it do not
                // affect this recording.
                current = new Recording(uri.toString(), RecordService.ACT_REC_FILE_NAME);
                current.start();
            }
        } else if (current != null && !current.stopRequested) {
            // Stopping only raises a flag; the worker notices it after its current read returns,
            // which on a silent stream can take up to the 15 second read timeout.
            RecordService.CONVERTER_RUNNING = true;
            current.stopRequested = true;
        }
    }

    /**
     * Once the slot is null, toggleDownload with start true can begin a new recording.
     */
    private synchronized void finished(Recording recording) {
        if (current == recording) current = null;
    }

    private class Recording extends Thread {
        private final String url;
        private final String fileName;
        volatile boolean stopRequested;

        Recording(String url, String fileName) {
            super("RecordTracker");
            this.url = url;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            File directory = new File(RadioApplication.DOWNLOAD_DIRECTORY);
            // The extension is not known yet, so the bytes go to a part file renamed at the end
            File partFile = new File(directory, fileName + ".part");
            Exception error = null;
            HttpURLConnection connection = null;
            try {
                directory.mkdirs();
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(partFile)) {
                    byte[] buffer = new byte[16 * 1024];
                    int read;
                    // The flag is checked before each read, so at most one more 16 KB buffer is
                    // written after a stop.
                    while (!stopRequested && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                }
            } catch (Exception e) {
                // A failure after the stop request only cut the end of the recording
                if (!stopRequested) error = e;
            } finally {
                if (connection != null) connection.disconnect();
            }

            // Set here too, because the stream can also end on its own or fail without any stop
            // request.
            RecordService.CONVERTER_RUNNING = true;
            // Example: fileName "show" with extension "aac" renames show.part to show.aac in the
            // download directory.
            File outFile = new File(directory, fileName + "." + RecordService.ACT_REC_FILE_EXT);
            // A failed rename becomes the error only if the copy itself succeeded; with no part
            // file, as when the connection failed, no rename is tried.
            if (partFile.exists() && !partFile.renameTo(outFile) && error == null) {
                error = new IOException("Cannot write " + outFile);
            }
            // The slot is cleared before the report, so a new recording can start as soon as the
            // screen reacts.
            finished(this);
            RecordService.CONVERTER_RUNNING = false;
            RecordService.recordingEnded(error);
        }
    }
}

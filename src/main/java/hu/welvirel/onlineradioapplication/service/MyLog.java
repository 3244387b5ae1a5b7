package hu.welvirel.onlineradioapplication.service;

import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

/**
 * The app's own log: the last MAX_LINES messages in memory (sent with error reports), each also
 * written to Logcat.
 */
public final class MyLog {

    private static final String TAG = "MyLog";
    private static final int MAX_LINES = 200;
    /**
     * Guarded by the class lock through the synchronized add and getBuffer.
     */
    private static final ArrayDeque<String> lines = new ArrayDeque<>();

    private MyLog() {
    }

    public static void addMessage(String msg) {
        // valueOf so a null message is logged as "null".
        Log.d(TAG, String.valueOf(msg));
        add(String.valueOf(msg));
    }

    public static void addMessage(String msg, Exception e) {
        Log.e(TAG, String.valueOf(msg), e);
        add(msg + "\n" + Log.getStackTraceString(e));
    }

    /**
     * All kept messages, oldest first, one per line; clear empties the buffer.
     */
    public static synchronized String getBuffer(boolean clear) {
        String result = TextUtils.join("\n", lines);
        if (clear) {
            lines.clear();
        }
        return result;
    }

    private static synchronized void add(String msg) {
        // The oldest line is dropped, so the buffer never exceeds 200 lines.
        if (lines.size() >= MAX_LINES) {
            lines.removeFirst();
        }
        // Timestamps use the local time zone; Locale.US keeps the digits ASCII.
        lines.addLast(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + msg);
    }
}

package hu.welvirel.onlineradioapplication;

import android.media.session.MediaSession;
import android.os.Binder;
import android.os.Process;
import android.support.v4.media.session.PlaybackStateCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import hu.welvirel.onlineradioapplication.manager.PlayerManager_;

/**
 * Robolectric has no media-session system service: a MediaController's transport controls and
 * sendCommand reach nothing. This base class plays that service's part for the playback service's
 * session: its token carries a controller binder that hands each call, with the caller's package,
 * to the session's callback stub (play -> onPlay, sendCommand -> onCommand, ...), as the system does.
 */
public abstract class SessionAppTest extends AppTest {

    @Override
    protected void bindableService() {
        super.bindableService();
        try {
            // The session exists only once the base class has bound the service, so the relay has
            // to come after super.bindableService().
            relay(service.get().getMediaSessionService().mMediaSessionCompat.getMediaSession());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void relay(Object fwkSession) throws Exception {
        MediaSession session = (MediaSession) fwkSession;
        // The callback stub's methods take the caller's package, pid and uid ahead of the
        // controller call's own arguments.
        Object callbacks = field(MediaSession.class, "mCbStub").get(session);
        Class<?> controller = Class.forName("android.media.session.ISessionController");
        Binder binder = new Binder();
        Object proxy = Proxy.newProxyInstance(controller.getClassLoader(), new Class<?>[]{controller}, (p, m, args) -> {
            if (m.getName().equals("asBinder")) return binder;
            // Maps a controller method name to the stub's name: "play" becomes "onPlay",
            // "sendCommand" becomes "onCommand", "playFromMediaId" becomes "onPlayFromMediaId".
            String name = m.getName().replaceFirst("^send", "");
            name = "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            int n = args == null ? 0 : args.length;
            for (Method target : callbacks.getClass().getMethods()) {
                // A call is passed on only when it has arguments and a same-named stub method
                // takes two more, with a String package first.
                if (n > 0 && target.getName().equals(name) && target.getParameterCount() == n + 2
                        && target.getParameterTypes()[0] == String.class) {
                    Object[] a = new Object[n + 2];
                    a[0] = args[0];
                    a[1] = Process.myPid();
                    a[2] = Process.myUid();
                    // The remaining arguments move two places right to make room for pid and uid:
                    // args[1] lands in a[3].
                    System.arraycopy(args, 1, a, 3, n - 1);
                    target.invoke(callbacks, a);
                    return null;
                }
            }
            // Calls with no match do nothing. A null return for a primitive return type would
            // throw when the proxy unboxes it, so these get false, 0 or 0L.
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            return r == long.class ? (Object) 0L : null;
        });
        field(MediaSession.Token.class, "mBinder").set(session.getSessionToken(), proxy);
    }

    /** How often the stand-in server's log (serverLog) holds this text. */
    static int seen(String part) {
        // Quoting makes the part match literally. The -1 limit keeps trailing empty pieces, so a
        // match at the very end still counts: "x|y|" split on "|" gives 3 pieces, which is 2
        // matches.
        return serverLog().split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** The session's state as the app's player manager has it (NONE before any). */
    int playbackState() {
        PlaybackStateCompat s = PlayerManager_.getInstance_(app).getCurrentState();
        return s == null ? PlaybackStateCompat.STATE_NONE : s.getState();
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}

/*
 * Base of the app tests. A static initializer starts the Node test server once per JVM and points
 * the app's API address at it through system properties. Before each test, static singletons named
 * by string are nulled by reflection, Firebase is signed out and test purchases are cleared. After
 * each test, the activity and the playback service are torn down, the service's song socket first.
 * launch starts the activity from the launcher intent, with the service already bindable, and
 * returns once the station list has rows; with the main looper paused, every wait goes through
 * idleFor.
 */
package hu.welvirel.onlineradioapplication;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.media.MediaBrowserServiceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.service.BackgroundAudioService;
import hu.welvirel.onlineradioapplication.service.BackgroundAudioService_;
import hu.welvirel.onlineradioapplication.service.SocketIOService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its user starts it, under Robolectric, against stubs/radio-server (started once
 * for the whole run on a free port of 127.0.0.1, and reached through the app's address settings).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    /**
     * Initialized on class load, so one server serves every subclass test; if startServer throws,
     * the class fails to initialize.
     */
    static final String SERVER = startServer();

    protected Application app;
    protected ActivityController<MainActivity_> controller;
    protected ServiceController<BackgroundAudioService_> service;

    private static String startServer() {
        try {
            // Argument 0 asks the server for a free port; its first output line is expected to end
            // with the port number.
            Process p = new ProcessBuilder("node", "stubs/radio-server/server.js", "0")
                    .redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
            String line = out.readLine();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            // The rest of the output is read and dropped so a full pipe cannot stall the server;
            // as a daemon thread it does not keep the JVM alive.
            Thread drain = new Thread(() -> out.lines().forEach(l -> { }));
            drain.setDaemon(true);
            drain.start();
            String url = "http://127.0.0.1:" + line.substring(line.lastIndexOf(' ') + 1);
            System.setProperty("radio.api.url", url);
            // The song feed is pointed at the loopback host too, with no port.
            System.setProperty("radio.songfeed.url", "http://127.0.0.1");
            return url;
        } catch (Exception e) {
            throw new IllegalStateException("stubs/radio-server did not start", e);
        }
    }

    @Before
    public void resetProcess() throws Exception {
        // Pairs of class (relative to the app package) and static field; each is set to null so no
        // instance from an earlier test is read in this one. A name that does not resolve makes
        // every test fail here.
        String[][] statics = {
                {"manager.PlayerManager_", "instance_"}, {"manager.NetworkManager_", "instance_"},
                {"manager.NetworkManager", "instance"}, {"manager.RadioManager_", "instance_"},
                {"manager.NotificationPopupManager_", "instance_"}, {"manager.FirebaseManager_", "instance_"},
                {"service.DialogBoxService", "instance"}, {"service.BillingFactory", "instance"},
                {"service.BillingFactory", "myBillingHelper"}, {"service.BillingFactory", "currentActivity"},
                {"service.MyGoogleBilling", "instance"}, {"service.CookieConsent", "instance"},
                {"service.CCastService", "instance"}, {"service.UserStatisticHelper", "instance"},
                {"service.AdFactory", "instance"}, {"service.AdFactory", "myAdhelper"},
                {"service.AdFactory", "currentActivity"}, {"service.AdmobHelper", "instance"},
                {"service.AdHuawHelper", "instance"}};
        for (String[] s : statics) {
            Field f = Class.forName("hu.welvirel.onlineradioapplication." + s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        Class.forName("hu.welvirel.onlineradioapplication.activity.MainActivity").getField("DESTROY_APP").set(null, false);
        FirebaseAuth.getInstance().signOut();
        BillingClient.clearPurchasesForTest();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Runs the remaining lifecycle steps only when the test left the activity alive.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        if (service != null) {
            // The service leaves its song socket open, and its thread would reach the session
            // while the next test's shadows are put in place.
            Field socket = BackgroundAudioService.class.getDeclaredField("socketIOService");
            socket.setAccessible(true);
            ((SocketIOService) socket.get(service.get())).disconnectSocket();
            service.destroy();
        }
        idleFor(200);
    }

    /** The app as its launcher starts it, with the playback service bindable as on a device. */
    protected MainActivity_ launch(Intent extras) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Extras are merged into the launcher intent; relaunch passes a whole started intent here.
        if (extras != null) intent.putExtras(extras);
        // The service must be bindable before setup, which creates, starts and resumes the
        // activity.
        bindableService();
        controller = Robolectric.buildActivity(MainActivity_.class, intent).setup();
        MainActivity_ activity = controller.get();
        // Returns only once the list's adapter has at least one station, or fails after 10 s.
        waitUntil(() -> stationCount(activity) > 0, 10000);
        return activity;
    }

    protected void bindableService() {
        // Replaces any earlier controller in service; tearDown destroys only the latest one.
        service = Robolectric.buildService(BackgroundAudioService_.class).create();
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)
                .setComponent(new ComponentName(app, BackgroundAudioService_.class));
        IBinder binder = service.get().onBind(bind);
        // Any bindService with this intent is answered with the binder of the service just
        // created.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
    }

    protected static int stationCount(MainActivity_ activity) {
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // 0 while the list or its adapter is not there yet, so polling can start before layout.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Runs the main looper (and lets the app's worker threads and the server work) until cond holds. */
    protected static void waitUntil(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            // The deadline is wall-clock time, checked only while cond is false, so a cond that
            // turns true in the last idle still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleFor(50);
        }
    }

    protected static void idleFor(long ms) {
        // Advances the paused main looper by ms, running every task due in that span, then sleeps
        // 20 ms of real time so other threads and the server can progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** What the stand-in server has seen: stream requests, e-mails, listens, saved settings. */
    protected static String serverLog() {
        try (Scanner s = new Scanner(new URL(SERVER + "/test/log").openStream(), "UTF-8")) {
            // \A makes the whole body one token; an empty body makes next throw.
            return s.useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected static void serverPost(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and waits for the reply; anything but 200 fails the
        // test.
        assertTrue(c.getResponseCode() == 200);
    }

    /** Taps the list's settings button, or the player's when fromPlayer, and waits for the screen. */
    static void openSettings(MainActivity_ a, boolean fromPlayer) {
        a.findViewById(fromPlayer ? R.id.part_player_settings : R.id.settings).performClick();
        // The settings screen exists once its title view can be found.
        waitUntil(() -> a.findViewById(R.id.settings_title) != null, 5000);
        idleFor(300);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Fills the text fields of the latest dialog's form and presses its OK button. */
    static void fillAndOk(String... values) {
        AlertDialog d = dialog();
        ViewGroup form = (ViewGroup) shadowOf(d).getView();
        // The form's first children are taken as EditTexts in order; fewer values leave the rest
        // untouched.
        for (int i = 0; i < values.length; i++) ((EditText) form.getChildAt(i)).setText(values[i]);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
    }

    String token() {
        return app.getSharedPreferences("radio.sheredprefs", 0).getString("TOKEN", null);
    }

    /** Signs in from the settings row (settings open) and waits for the account's answer. */
    void signIn(MainActivity_ a, String email) {
        a.findViewById(R.id.login_button).performClick();
        idleFor(100);
        fillAndOk(email, "secret");
        // 0 is View.VISIBLE; waits up to 10 s for both the stored token and the logged-in row.
        waitUntil(() -> token() != null && a.findViewById(R.id.settings_logged_in).getVisibility() == 0, 10000);
    }
}

/*
 * Drives the app's exit paths and prompts through a launched MainActivity_ and its playback
 * service, with the class-wide PlaybackShadows.Track shadow from @Config. Each test launches the
 * activity and acts on it through list clicks, a notification's pending intent, system broadcasts
 * or a launch extra. It then checks the outcome through Robolectric shadows: the latest dialog,
 * toasts, started activities and the service's foreground notification. play and dialogTitle are
 * shared by the tests. play needs a laid-out list row, and dialogTitle reads the newest dialog
 * only while it is on screen.
 */
package hu.welvirel.onlineradioapplication;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.service.NotificationBroadcastReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: exit from the notification and by extra, the battery prompt, cookie consent, error reports. */
@Config(shadows = PlaybackShadows.Track.class)
public class ExitAndPromptsTest extends SessionAppTest {

    /**
     * Clicks the row at the given adapter position and then blocks for up to 15 s until
     * playbackState() reports STATE_PLAYING. The row's view holder must already exist, or the
     * click fails with a NullPointerException.
     */
    void play(MainActivity_ activity, int position) {
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        waitUntil(() -> playbackState() == PlaybackStateCompat.STATE_PLAYING, 15000);
    }

    /**
     * Yields null both when no dialog was ever shown and when the newest one has been dismissed,
     * so a closed prompt can be asserted with assertNull.
     */
    static String dialogTitle() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.dialog_box_title)).getText().toString();
    }

    @Test
    public void closeActionOfTheNotificationExitsTheApp() throws Exception {
        MainActivity_ activity = launch(null);
        play(activity, 0);
        idleFor(2000); // listens a while (the podcast list's loading animation ends)
        // The foreground notification is read from the service's shadow, and its close action is
        // found by the title "Delete".
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        Notification.Action close = null;
        for (Notification.Action a : n.actions) if ("Delete".contentEquals(a.title)) close = a;
        // The pending intent must target NotificationBroadcastReceiver, so the exit runs through
        // that receiver rather than through the activity.
        assertEquals(NotificationBroadcastReceiver.class.getName(),
                shadowOf(close.actionIntent).getSavedIntent().getComponent().getClassName());
        // Sending the pending intent delivers it as the system would. The idle that follows lets
        // the receiver finish the activity and stop the service.
        close.actionIntent.send();
        idleFor(500);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Once the service has stopped itself, its shadow no longer reports a foreground
        // notification.
        assertNull(shadowOf(service.get()).getLastForegroundNotification());
    }

    @Test
    public void exitMeExtraFinishesAtOnce() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("Exit me", true);
        bindableService();
        // setup() runs create, start and resume in one call, so a finish requested by the "Exit
        // me" extra is already visible when it returns.
        controller = Robolectric.buildActivity(MainActivity_.class, intent).setup();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void batteryPromptOnScreenOffOnlyOnce() {
        MainActivity_ activity = launch(null);
        idleFor(2500); // past the start-up popup
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // Already exempt from battery optimisation: nothing to ask, and asked later if that changes.
        shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // The screen-off broadcast is what triggers the battery check. While the app is exempt, no
        // dialog opens.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(300);
        assertNull(dialogTitle());
        shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(300);
        // Once the exemption is gone, the same broadcast opens the prompt, and
        // "openBatteryPermissionIfNeed" in the "default" preferences is already true.
        assertEquals("Optimización de batería", dialogTitle());
        assertTrue(app.getSharedPreferences("default", Context.MODE_PRIVATE).getBoolean("openBatteryPermissionIfNeed", false));
        // Pressing OK closes the dialog and starts the system's request screen for a result. The
        // request names the app's own package as a "package:" URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_ok).performClick();
        idleFor(300);
        assertNull(dialogTitle());
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.getAction());
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
        // Feeding RESULT_OK back to the activity is what produces the "Permiso concedido" toast.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals("Permiso concedido", ShadowToast.getTextOfLatestToast());
        // Asked once only.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(300);
        assertNull(dialogTitle());
    }

    /** The library's state changes at the end of a user's drag that opens the player. */
    static void dragOpen(MainActivity_ activity) throws Exception {
        // The private setPanelStateInternal is called by reflection, first with DRAGGING and then
        // with EXPANDED, so listeners see the same state sequence a finger drag gives.
        Method set = SlidingUpPanelLayout.class.getDeclaredMethod("setPanelStateInternal", SlidingUpPanelLayout.PanelState.class);
        set.setAccessible(true);
        set.invoke(activity.getSlidingUpPanelLayout(), SlidingUpPanelLayout.PanelState.DRAGGING);
        set.invoke(activity.getSlidingUpPanelLayout(), SlidingUpPanelLayout.PanelState.EXPANDED);
        idleFor(300);
    }

    @Test
    public void cookieConsentOnPlayerDragUntilAccepted() throws Exception {
        MainActivity_ activity = launch(null);
        idleFor(2500);
        dragOpen(activity);
        assertEquals("Cookies", dialogTitle());
        // Closed without accepting: asked again on the next drag.
        ShadowDialog.getLatestDialog().dismiss();
        dragOpen(activity);
        assertEquals("Cookies", dialogTitle());
        // Only the OK button stores the consent. Afterwards a drag opens no dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_ok).performClick();
        idleFor(300);
        assertNull(dialogTitle());
        assertTrue(app.getSharedPreferences("default", Context.MODE_PRIVATE).getBoolean("cookieConsentV1", false));
        dragOpen(activity);
        assertNull(dialogTitle());
    }

    @Test
    public void firstStartWithoutCachedListReportsToAdmin() {
        // The count is taken before launch, so the wait only succeeds on a report made by this
        // launch. The second check then looks for an "APP ERR" subject in the same record.
        int before = seen("Empty Station Cache FILE");
        launch(null);
        waitUntil(() -> seen("Empty Station Cache FILE") > before, 10000);
        assertTrue(seen("\"subject\":\"APP ERR\"") > 0);
    }
}

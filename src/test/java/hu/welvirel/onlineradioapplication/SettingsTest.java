/*
 * Drives the settings screen of the main activity under Robolectric. Each test launches the app,
 * opens settings and checks one group of rows by what they visibly cause: the station order saved
 * to .defaultOrderBy, the activities and links they start, the contact mail reaching the server
 * log, the alarm booked with AlarmManager, the sleep timer finishing the activity, and the
 * subscriber-only boxes. The app's work lands later on the main looper, so every assertion follows
 * the matching inherited wait. nextStartPlaysOndaSur closes the screen and the service and
 * launches again, to prove that a kept station plays on the next start.
 */
package hu.welvirel.onlineradioapplication;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.activity.SettingsActivity;
import hu.welvirel.onlineradioapplication.activity.VolumeActivity_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.service.BillingFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the rows of the settings screen. */
public class SettingsTest extends UiSteps {

    @Test
    public void listRowsReorderOpenTheirScreensAndMailTheContact() {
        MainActivity_ a = launch(null);
        // The second argument decides the menu layer: false leaves radio_menu_layer GONE here,
        // while the alarm test passes true after choosing a station and finds it VISIBLE.
        openSettings(a, false);
        assertEquals(View.GONE, a.findViewById(R.id.radio_menu_layer).getVisibility());

        a.findViewById(R.id.order_radios).performClick();
        idleFor(100);
        shadowOf(dialog()).clickOnItem(2); // name, Z to A
        // Row titles change only once the reordered list is bound, so the test polls for up to 5 s
        // instead of asserting at once.
        waitUntil(() -> "Ñandú Clásica".equals(title(a, 0)), 5000);
        assertEquals("Radio Uno", title(a, 1));
        // The chosen dialog index (2) is stored as text, and trim() allows for whitespace around
        // it in the file.
        assertEquals("2", NetworkManager_.getInstance_(app).readFile(".defaultOrderBy").trim());

        // getNextStartedActivity takes intents off a queue, so each click's intent must be read
        // right after that click; a click that started nothing would make the next check read the
        // wrong intent.
        ShadowActivity sa = shadowOf(a);
        a.findViewById(R.id.settings_volume).performClick();
        assertEquals(VolumeActivity_.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.settings_privacy).performClick();
        assertEquals(SERVER + "/privacy", sa.getNextStartedActivity().getDataString());
        a.findViewById(R.id.settings_terms).performClick();
        assertEquals(SERVER + "/terms", sa.getNextStartedActivity().getDataString());

        // nanoTime makes the message unique, so seen(msg) counts only this test's mail even though
        // the server log is shared.
        String msg = "Hola " + System.nanoTime();
        a.findViewById(R.id.settings_contact).performClick();
        fillAndOk("no-address", msg);
        assertEquals(localized("app-email-invalid"), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.settings_contact).performClick();
        fillAndOk("ana@example.org", msg);
        // The doubled backslash matches a literal backslash-n, so the log holds the address and
        // the message separated by two escaped newlines.
        waitUntil(() -> serverLog().contains("ana@example.org\\n\\n" + msg), 10000);
        // Exactly one match: the rejected first attempt sent nothing, and the accepted one was
        // sent only once.
        assertEquals(1, seen(msg));

        a.findViewById(R.id.back_button).performClick();
        idleFor(500);
        assertNull(a.findViewById(R.id.settings_title));
    }

    @Test
    public void alarmRowSetsAWakeUpThatPlaysTheStation() {
        MainActivity_ a = launch(null);
        tap(a, 1, "2"); // Onda Sur
        openSettings(a, true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.radio_menu_layer).getVisibility());
        a.findViewById(R.id.settings_alarm).performClick();
        idleFor(100);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        TimePicker picker = popup.getContentView().findViewById(R.id.timePicker);
        picker.setHour(6);
        picker.setMinute(30);
        popup.getContentView().findViewById(R.id.okButton).performClick();

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // 06:30 may already have passed today, so the alarm only has to be in the future; hour and
        // minute are read in the default time zone.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The alarm's PendingIntent reopens MainActivity_ with the station id in the RADIO extra.
        Intent wake = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity_.class.getName(), wake.getComponent().getClassName());
        assertEquals("2", wake.getStringExtra("RADIO"));
        assertTrue(a.getPreferences(0).getBoolean("ALARM_SET", false));

        // The user leaves the app; at the set time the alarm opens it and plays the station.
        app.sendBroadcast(new Intent("DESTROY_APP").setPackage(app.getPackageName()));
        // After the DESTROY_APP broadcast, a null actual station shows that the player let go of
        // Onda Sur before the alarm intent restarts it.
        idleFor(300);
        assertNull(actualRid());
        nextStartPlaysOndaSur(wake);
    }

    @Test
    public void sleepTimerClosesTheAppAndTheLastStationReopensAtTheNextStart() {
        MainActivity_ a = launch(null);
        openSettings(a, false);
        a.findViewById(R.id.save_last_station).performClick();
        SharedPreferences settings = app.getSharedPreferences("settings", 0);
        assertTrue(settings.getBoolean(SettingsActivity.SETTINGS_SAVE_LAST_STATION_KEY, false));
        a.findViewById(R.id.back_button).performClick();
        idleFor(300);
        play(a, 1, "2"); // Onda Sur

        openSettings(a, true);
        a.findViewById(R.id.settings_auto_shotd).performClick();
        idleFor(100);
        // Item 1 of the timer dialog is 15 minutes.
        shadowOf(dialog()).clickOnItem(1); // 15 min
        // Idling to 2 s before the 15 minutes leaves the activity open, and 3 s more crosses the
        // limit; this brackets the timer's firing time within that window.
        idleFor(15 * 60000 - 2000);
        assertFalse(a.isFinishing());
        idleFor(3000);
        assertTrue(a.isFinishing());
        assertTrue(MainActivity.DESTROY_APP);
        assertNull(actualRid());

        // No start intent here, so the station must come from the kept last station and not from
        // an extra.
        nextStartPlaysOndaSur(null);
    }

    @Test
    public void subscriberRowsNeedTheSubscriptionAndReachTheAccount() throws Exception {
        MainActivity_ a = launch(null);
        openSettings(a, false);
        CheckBox fav = a.findViewById(R.id.save_fav_selected_station);
        // Without a subscription the click leaves the box unchecked and opens the payment layer
        // instead.
        fav.performClick();
        idleFor(200);
        assertFalse(fav.isChecked());
        assertNotNull(dialog().findViewById(R.id.subscription_radios)); // the payment layer
        dialog().dismiss();

        String email = "sub" + System.nanoTime() + "@example.org";
        signIn(a, email);
        serverPost("/test/give-subscription", "email=" + email);
        // Pausing and resuming triggers the account sync that brings the subscription given on the
        // server.
        controller.pause().resume(); // the account's subscription comes with the sync
        waitUntil(() -> BillingFactory.getInstance(a).allowRestrictedArea(), 10000);

        // Baseline counts are taken because the server log is shared; each box that is switched on
        // must add exactly one sync record.
        int favOn = seen("\"fav-on\":\"1\"");
        int qualityOn = seen("\"squality-on\":\"1\"");
        fav.performClick();
        a.findViewById(R.id.remember_station_quality_layout).performClick();
        idleFor(200);
        SharedPreferences settings = app.getSharedPreferences("settings", 0);
        assertTrue(settings.getBoolean(SettingsActivity.SETTINGS_SAVE_FAV_SELECTED_KEY, false));
        assertTrue(settings.getBoolean(SettingsActivity.SETTINGS_STATION_QUALITY_KEY, false));
        assertEquals(favOn + 1, seen("\"fav-on\":\"1\""));
        assertEquals(qualityOn + 1, seen("\"squality-on\":\"1\""));
    }

    /** The app's screen and service close; the next start plays Onda Sur again. */
    private void nextStartPlaysOndaSur(Intent start) {
        // Stopping and destroying both the activity and the service forces a fresh start, and the
        // stream count taken first makes the wait require a new stream request rather than an
        // earlier one.
        controller.pause().stop().destroy();
        service.destroy();
        int before = streams("2");
        waitForStation(launch(start), "2", before);
    }
}

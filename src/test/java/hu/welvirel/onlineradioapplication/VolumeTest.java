/*
 * Plays station "1" and opens the volume screen from settings. The seek bar's progress from 0 to
 * 100 sets the service's ExoPlayer volume as a fraction, with 5 as the lowest value. Only with the
 * save box checked is the value written to the "settings" preferences and applied again by a
 * screen opened later.
 */
package hu.welvirel.onlineradioapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.activity.VolumeActivity;
import hu.welvirel.onlineradioapplication.activity.VolumeActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: the volume screen sets the player's volume; its save box keeps the value. */
public class VolumeTest extends UiSteps {

    @Test
    public void sliderSetsThePlayersVolumeAndTheSaveBoxKeepsIt() {
        MainActivity_ a = launch(null);
        play(a, 0, "1");
        openSettings(a, true);
        a.findViewById(R.id.settings_volume).performClick();
        // The same intent builds three separate VolumeActivity_ instances, each one a fresh
        // opening of the screen.
        Intent open = shadowOf(a).getNextStartedActivity();
        VolumeActivity_ v = Robolectric.buildActivity(VolumeActivity_.class, open).setup().get();
        SeekBar bar = v.findViewById(R.id.percentSeekBar);
        // setProgress does not end a drag, so the test calls onStopTrackingTouch itself; the
        // volume is applied when the touch is released.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        assertEquals(100, bar.getProgress());

        bar.setProgress(40);
        drag.onStopTrackingTouch(bar);
        assertEquals(0.4f, playerVolume(), 0.001f);
        assertEquals("40%", ((TextView) v.findViewById(R.id.volumePercentText)).getText().toString());
        bar.setProgress(2); // snaps to the 5 % floor
        drag.onStopTrackingTouch(bar);
        // A released value of 2 is raised to 5, giving a volume of 0.05.
        assertEquals(5, bar.getProgress());
        assertEquals(0.05f, playerVolume(), 0.001f);
        SharedPreferences settings = app.getSharedPreferences("settings", 0);
        // With the box unchecked, nothing is stored.
        assertFalse(settings.contains(VolumeActivity.LAST_VOLUME_KEY));

        v.findViewById(R.id.saveVolumeSetting).performClick();
        bar.setProgress(60);
        drag.onStopTrackingTouch(bar);
        assertTrue(settings.getBoolean(VolumeActivity.VOLUME_LOAD_LAST_VOLUME_KEY, false));
        assertEquals(60, settings.getInt(VolumeActivity.LAST_VOLUME_KEY, 0));
        v.findViewById(R.id.backLayout).performClick();
        assertTrue(v.isFinishing());

        // Setting the player to 1 first means that reading 0.6 afterwards proves the reopened
        // screen applied the kept value.
        localPlayer().setVolume(1f); // the reopened screen has to set the kept value itself
        VolumeActivity_ w = Robolectric.buildActivity(VolumeActivity_.class, open).setup().get();
        assertEquals(60, ((SeekBar) w.findViewById(R.id.percentSeekBar)).getProgress());
        assertEquals(0.6f, playerVolume(), 0.001f);
        ((CheckBox) w.findViewById(R.id.saveVolumeSetting)).performClick();
        assertFalse(settings.getBoolean(VolumeActivity.VOLUME_LOAD_LAST_VOLUME_KEY, true));
        VolumeActivity_ x = Robolectric.buildActivity(VolumeActivity_.class, open).setup().get();
        // Once the box is unchecked, a new screen starts at the full 100 again.
        assertEquals(100, ((SeekBar) x.findViewById(R.id.percentSeekBar)).getProgress());
    }
}

/*
 * A settings screen that lets the user set playback volume with a slider, applies it to the player
 * at once and can remember it in the "settings" preferences. init expects its view and manager
 * fields to be set before it runs; it loads the start volume, fills the localized labels and wires
 * the back button, checkbox and slider. The slider listener applies each change to the player,
 * while the shared volume field is updated only when a drag ends, on checkbox changes or at start.
 * persistVolumeSetting writes that field only while the checkbox is ticked.
 */
package hu.welvirel.onlineradioapplication.activity;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;

public class VolumeActivity extends AppCompatActivity {

    /**
     * Preference keys inside the "settings" file: the remembered percentage and the flag that
     * decides whether it is loaded.
     */
    public static String LAST_VOLUME_KEY = "app_last_volume";
    public static String VOLUME_LOAD_LAST_VOLUME_KEY = "app_load_last_volume";
    NetworkManager networkManager;
    TextView toolbarTitle;
    RelativeLayout backLayout;
    TextView progressTitleText;
    SeekBar percentSeekBar;
    TextView volumePercentText;
    SharedPreferences preferences;
    CheckBox saveVolumeSetting;
    TextView saveVolumeSettingText;
    PlayerManager playerManager;
    /**
     * Lowest volume percentage the slider can stay at.
     */
    final int minValue = 5;
    int volume = 100;

    public void init() {
        preferences = getSharedPreferences("settings", MODE_PRIVATE);
        toolbarTitle.setText(networkManager.getLocalized("app-volume-settings"));
        progressTitleText.setText(networkManager.getLocalized("app-volume-settings"));

        saveVolumeSettingText.setText(networkManager.getLocalized("app-volume-store"));

        // The remembered value is used only when the flag is set; otherwise, or if nothing was
        // stored, volume starts at 100.
        if (preferences.getBoolean(VOLUME_LOAD_LAST_VOLUME_KEY, false)) {
            volume = preferences.getInt(LAST_VOLUME_KEY, 100);
        } else {
            volume = 100;
        }

        percentSeekBar.setProgress(volume);
        // The player takes a fraction, so 80 becomes 0.8f; the float literal keeps 80 / 100 from
        // being integer division, which would give 0.
        playerManager.setVolumeTo(volume / 100f);
        volumePercentText.setText(String.valueOf(volume) + "%");

        backLayout.setOnClickListener((view) -> {
            VolumeActivity.this.finish();
        });

        saveVolumeSetting.setChecked(preferences.getBoolean(VOLUME_LOAD_LAST_VOLUME_KEY, false));
        // Unchecking resets the remembered value to 100 but does not change the slider or the
        // player; checking takes the slider's value.
        saveVolumeSetting.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            preferences.edit().putBoolean(VOLUME_LOAD_LAST_VOLUME_KEY, isChecked).apply();
            if (!isChecked) {
                volume = 100;
            } else {
                volume = percentSeekBar.getProgress();
            }
            persistVolumeSetting();
        });

        percentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A drag to 3 is pushed back to 5 and the player gets 0.05.
                if (progress <= minValue) {
                    percentSeekBar.setProgress(minValue);
                    volumePercentText.setText(String.valueOf(minValue) + "%");
                    playerManager.setVolumeTo(minValue / 100f);
                } else {
                    playerManager.setVolumeTo(progress / 100f);
                    volumePercentText.setText(String.valueOf(progress) + "%");
                }
                persistVolumeSetting();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The released position, already clamped to at least 5, becomes the value that is
                // stored.
                volume = seekBar.getProgress();
                persistVolumeSetting();
            }
        });
    }

    /**
     * Stores the volume field, not the slider's live position; apply writes in the background.
     */
    void persistVolumeSetting() {
        if (saveVolumeSetting.isChecked()) {
            preferences.edit().putInt(LAST_VOLUME_KEY, volume).apply();
        }
    }
}

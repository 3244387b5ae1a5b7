package hu.welvirel.onlineradioapplication.activity;

/**
 * Keys of the boolean settings kept in the "settings" SharedPreferences. Nothing starts this
 * class as an Activity: the settings screen is SettingsFragment, and these constants are
 * compile-time constants, so readers never load this class.
 */
public class SettingsActivity {

    /** Start the list in the liked stations (subscribers only, RadioListFragment.init). */
    public static final String SETTINGS_SAVE_FAV_SELECTED_KEY = "settings_save_fav_selected";
    /** Remember the chosen stream server per station (subscribers only, RadioManager). */
    public static final String SETTINGS_STATION_QUALITY_KEY = "settings_station_quality";
    /** Reopen RadioManager.getDefaultRadio() when the app starts. */
    public static final String SETTINGS_SAVE_LAST_STATION_KEY = "settings_save_last_station";
}

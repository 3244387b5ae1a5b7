/*
 * Counts app uses per calendar day and total page views in the private "userStatistic"
 * preferences. The daily count is stored together with the date it belongs to and reads back as 0
 * once that date is no longer today, so it needs no separate reset; each increment writes the date
 * and the count in one edit.
 */
package hu.welvirel.onlineradioapplication.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Usage counters kept in SharedPreferences: uses per calendar day and page views. */
public class UserStatisticHelper {

    private static final String KEY_DAY = "dailyUsageDay";
    private static final String KEY_DAILY_USAGE = "dailyUsage";
    private static final String KEY_PAGE_VIEWS = "pageViewNum";

    private static UserStatisticHelper instance;

    private final Context context;
    private final SharedPreferences preferences;

    private UserStatisticHelper(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("userStatistic", Context.MODE_PRIVATE);
    }

    public static synchronized UserStatisticHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // An application context other than the stored one replaces the instance, so writes always
        // go through the current context.
        if (instance == null || instance.context != appContext) {
            instance = new UserStatisticHelper(appContext);
        }
        return instance;
    }

    private static String today() {
        // Local date in a fixed pattern, so the day changes at local midnight.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public synchronized void increaseDailyUsage() {
        // Example: a stored day of yesterday with 7 uses writes today with 1, because
        // getDailyUsage already returns 0.
        preferences.edit()
                .putString(KEY_DAY, today())
                .putInt(KEY_DAILY_USAGE, getDailyUsage() + 1)
                .apply();
    }

    /** Uses counted today; a new day starts from 0. */
    public synchronized int getDailyUsage() {
        return today().equals(preferences.getString(KEY_DAY, null)) ? preferences.getInt(KEY_DAILY_USAGE, 0) : 0;
    }

    public synchronized void increasePageViewNum() {
        // Read and write happen under the same lock, so calls through this instance do not lose a
        // count.
        preferences.edit().putInt(KEY_PAGE_VIEWS, getPageViewNum() + 1).apply();
    }

    public synchronized int getPageViewNum() {
        return preferences.getInt(KEY_PAGE_VIEWS, 0);
    }
}

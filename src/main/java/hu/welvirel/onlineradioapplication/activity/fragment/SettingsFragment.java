/*
 * Runs the settings screen. init labels every row through NetworkManager.getLocalized, restores
 * three checkboxes from the "settings" preferences, and refreshes the account row and the traffic
 * figure; binding and the managers must be set before it runs. Row handlers write a preference,
 * open another screen, or show a dialog or popup built in code. Sign-in chains three asynchronous
 * steps: email and password sign-in, the installation id, then the account call, whose answer is
 * handled on the main thread. The alarm outlives this screen through AlarmManager, and the sleep
 * timer through a static main-thread Handler.
 */
package hu.welvirel.onlineradioapplication.activity.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.installations.FirebaseInstallations;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.activity.SettingsActivity;
import hu.welvirel.onlineradioapplication.activity.VolumeActivity_;
import hu.welvirel.onlineradioapplication.activity.fragment.player.NowPlayingFragment_;
import hu.welvirel.onlineradioapplication.databinding.FragmentSettingsBinding;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.AuthBody;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.service.BillingFactory;
import hu.welvirel.onlineradioapplication.util.Util;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings screen (fragment_settings). MainActivity.showSettings puts it over the list; the
 * "extraMenu" argument, true when opened from the player, shows the player's group.
 */
public class SettingsFragment extends Fragment {

    /**
     * Index 0 means off, and the dialog lists the choices in this order, so a chosen index maps
     * straight to minutes: index 3 is 45.
     */
    private static final int[] SHUTDOWN_MINUTES = {0, 15, 30, 45, 60, 90, 120};
    // The sleep timer outlives this screen, so it is kept per process.
    private static Handler shutdownHandler;
    /**
     * The pending timer's task, kept so that a later choice can cancel it.
     */
    private static Runnable shutdownTask;

    NetworkManager networkManager;
    RadioManager radioManager;
    /**
     * Layout binding used by init and every handler; authenticate checks it for null before
     * redrawing.
     */
    FragmentSettingsBinding binding;
    /**
     * Set in init; handlers that read it rely on init having run first.
     */
    SharedPreferences preferences;

    public void init() {
        preferences = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Missing arguments count as false, which hides the radio group and the player menu.
        boolean extraMenu = getArguments() != null && getArguments().getBoolean("extraMenu");
        binding.radioGrpTitle.setVisibility(extraMenu ? View.VISIBLE : View.GONE);
        binding.radioMenuLayer.setVisibility(extraMenu ? View.VISIBLE : View.GONE);

        binding.settingsTitle.setText(networkManager.getLocalized("app-settings-title"));
        binding.userGrpTitle.setText(networkManager.getLocalized("app-settings-user"));
        binding.loginButtonText.setText(networkManager.getLocalized("app-settings-login"));
        binding.subscribeButton.setText(networkManager.getLocalized("app-settings-subscription"));
        binding.radioGrpTitle.setText(networkManager.getLocalized("app-settings-radio"));
        binding.settingsLyrics.setText(networkManager.getLocalized("app-lyrics-title"));
        binding.settingsAlarm.setText(networkManager.getLocalized("app-settings-alarm"));
        binding.settingsAutoShotd.setText(networkManager.getLocalized("app-settings-auto-shutdown"));
        binding.settingsGrpText.setText(networkManager.getLocalized("app-settings-settings"));
        binding.orderRadios.setText(networkManager.getLocalized("app-order_title"));
        binding.saveLastStationText.setText(networkManager.getLocalized("app-settings-save-last-station"));
        binding.saveFavSelectedText.setText(networkManager.getLocalized("app-settings-save-fav-selected"));
        binding.rememberStationQualityText.setText(networkManager.getLocalized("app-settings-station-quality"));
        binding.settingsVolume.setText(networkManager.getLocalized("app-volume-settings"));
        binding.settingsTraffic.setText(networkManager.getLocalized("app-settings-traffic"));
        binding.infoGrpText.setText(networkManager.getLocalized("app-settings-info"));
        binding.settingsContact.setText(networkManager.getLocalized("app-settings-contact"));
        binding.settingsPrivacy.setText(networkManager.getLocalized("app-settings-privacy"));
        binding.settingsTerms.setText(networkManager.getLocalized("app-settings-terms"));

        // A key that was never written reads as false, so each box starts unticked.
        binding.saveLastStation.setChecked(preferences.getBoolean(SettingsActivity.SETTINGS_SAVE_LAST_STATION_KEY, false));
        binding.saveFavSelectedStation.setChecked(preferences.getBoolean(SettingsActivity.SETTINGS_SAVE_FAV_SELECTED_KEY, false));
        binding.rememberStationQualityCheckbox.setChecked(preferences.getBoolean(SettingsActivity.SETTINGS_STATION_QUALITY_KEY, false));

        updateUserViews();
        // The traffic figure is read once on opening; it changes only when trafficPressed runs
        // again.
        trafficPressed();
    }

    void updateUserViews() {
        // Exactly one of the logged-in and logged-out blocks is visible.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        binding.settingsLoggedIn.setVisibility(user != null ? View.VISIBLE : View.GONE);
        binding.settingsLoggedOut.setVisibility(user != null ? View.GONE : View.VISIBLE);
        if (user != null) {
            // The display name is shown first, and the email when the name is null.
            binding.userNameText.setText(user.getDisplayName() != null ? user.getDisplayName() : user.getEmail());
            if (user.getPhotoUrl() != null) {
                // The photo is loaded only when the account has one; otherwise the previous image
                // stays.
                Glide.with(binding.profileImage).load(Util.extractQualityPhoto(user.getPhotoUrl())).into(binding.profileImage);
            }
        }
        // Subscribers do not see the subscribe button.
        binding.subscribeButton.setVisibility(BillingFactory.getInstance(getActivity()).allowRestrictedArea() ? View.GONE : View.VISIBLE);
    }

    public void backPressed() {
        getFragmentManager().popBackStack();
    }

    public void profilePressed() {
        ((MainActivity) getActivity()).showProfile();
    }

    public void subscribePressed() {
        BillingFactory.getInstance(getActivity()).openPaymentLayer(getActivity(), networkManager.getLocalized("app-settings-subscription"));
    }

    public void loginPressed() {
        // The activity is captured so the dialog's callback can still use it after the click.
        final Activity activity = getActivity();
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText email = new EditText(activity);
        email.setHint(networkManager.getLocalized("app-login-email"));
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final EditText password = new EditText(activity);
        password.setHint(networkManager.getLocalized("app-login-password"));
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(email);
        form.addView(password);
        new AlertDialog.Builder(activity)
                .setTitle(networkManager.getLocalized("app-settings-login"))
                .setView(form)
                .setNegativeButton(networkManager.getLocalized("app-cancel"), null)
                .setPositiveButton(networkManager.getLocalized("app-ok"), (dialog, which) ->
                        signIn(activity, email.getText().toString().trim(), password.getText().toString()))
                .show();
    }

    private void signIn(final Activity activity, String email, String password) {
        // The sign-in service refuses empty credentials with an exception, not a failed task.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(activity, networkManager.getLocalized("app-login-failed"), Toast.LENGTH_LONG).show();
            return;
        }
        // A failed task, such as wrong credentials or no network, shows the same message as empty
        // input.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Toast.makeText(activity, networkManager.getLocalized("app-login-failed"), Toast.LENGTH_LONG).show();
                return;
            }
            final FirebaseUser user = task.getResult().getUser();
            // The installation id is requested only after a successful sign-in and goes into the
            // account call.
            FirebaseInstallations.getInstance().getId().addOnCompleteListener(idTask -> authenticate(activity, user, idTask.getResult()));
        });
    }

    /**
     * Sends the signed-in user with this device's liked stations and settings to the account
     * (user/method/auth); a good answer gives the token (saveUser) and the account's settings
     * (Util.updateSettings, as MainActivity.syncSettings does).
     */
    private void authenticate(final Activity activity, FirebaseUser user, String installationId) {
        // The trimmed file content is the saved order; an empty file gives 0, and any other
        // content goes through Integer.parseInt.
        String orderString = networkManager.readFile(".defaultOrderBy").trim();
        AuthBody body = new AuthBody(
                user.getEmail(),
                user.getDisplayName() != null ? user.getDisplayName() : "",
                "",
                "password",
                "a",
                user.getUid(),
                null,
                installationId,
                BillingFactory.getStoredSubInfo(activity, networkManager),
                radioManager.getLikedStations(),
                preferences.getBoolean(SettingsActivity.SETTINGS_SAVE_FAV_SELECTED_KEY, false),
                orderString.equals("") ? 0 : Integer.parseInt(orderString),
                preferences.getBoolean(SettingsActivity.SETTINGS_STATION_QUALITY_KEY, false));
        // The callback thread is not assumed, so the answer is handled on the UI thread.
        networkManager.authenticate(body, response -> activity.runOnUiThread(() -> {
            // Without an answer the sign-in session is ended, a connection error is shown and
            // nothing is saved.
            if (response == null) {
                FirebaseAuth.getInstance().signOut();
                Toast.makeText(activity, networkManager.getLocalized("app-connection-fail"), Toast.LENGTH_LONG).show();
            } else {
                // Only an answer with status true saves the user and its token;
                // Util.updateSettings runs for any non-null answer.
                if (response.isStatus()) {
                    networkManager.saveUser(response, networkManager.getIpAddress());
                }
                Util.updateSettings(activity, response, networkManager);
            }
            // The screen may have closed during the calls, so views are redrawn only while the
            // binding exists and the fragment is still attached.
            if (binding != null && isAdded()) {
                updateUserViews();
            }
        }));
    }

    public void orderPressed() {
        ((MainActivity) getActivity()).getListFragment().orderPressed();
    }

    public void saveLastStationPressed() {
        // Remembering the last station is stored locally for everyone; the other two boxes go
        // through subscriberSetting.
        preferences.edit().putBoolean(SettingsActivity.SETTINGS_SAVE_LAST_STATION_KEY, binding.saveLastStation.isChecked()).apply();
    }

    public void saveFavSelectedPressed() {
        subscriberSetting(binding.saveFavSelectedStation, SettingsActivity.SETTINGS_SAVE_FAV_SELECTED_KEY, "fav-on", "app-settings-save-fav-selected");
    }

    public void stationQualityPressed() {
        subscriberSetting(binding.rememberStationQualityCheckbox, SettingsActivity.SETTINGS_STATION_QUALITY_KEY, "squality-on", "app-settings-station-quality");
    }

    /** Subscriber settings: kept locally and in the account; others get the payment layer. */
    private void subscriberSetting(CheckBox box, String key, String serverKey, String label) {
        // For non-subscribers the tick is undone before the payment layer opens, so neither the
        // preference nor the account changes.
        if (!BillingFactory.getInstance(getActivity()).allowRestrictedArea()) {
            box.setChecked(false);
            BillingFactory.getInstance(getActivity()).openPaymentLayer(getActivity(), networkManager.getLocalized(label));
            return;
        }
        preferences.edit().putBoolean(key, box.isChecked()).apply();
        Map<String, String> json = new HashMap<>();
        // The account gets "1" or "0": for example, ticking the quality box sends squality-on=1.
        json.put(serverKey, box.isChecked() ? "1" : "0");
        // The null callback means the answer is not checked; the local preference is already
        // written.
        networkManager.saveSetting(json, null);
    }

    public void volumePressed() {
        startActivity(new Intent(getActivity(), VolumeActivity_.class));
    }

    public void lyricsPressed() {
        // The page is looked up before this screen is popped; when there is none, only the screen
        // closes.
        NowPlayingFragment_ nowPlaying = ((MainActivity) getActivity()).getNowPlayingFragment();
        getFragmentManager().popBackStack();
        if (nowPlaying != null) {
            nowPlaying.lyricsPressed();
        }
    }

    /** Wake-up alarm: a time from the picker, then MainActivity_ opens and plays the station (RADIO). */
    public void alarmPressed() {
        final Activity activity = getActivity();
        final RadioStation station = radioManager.getActualStation();
        // An alarm needs a station to play, so it cannot be set while none is chosen.
        if (station == null) {
            Toast.makeText(activity, networkManager.getLocalized("app-alarm-no-station"), Toast.LENGTH_LONG).show();
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.view_dateselector, null);
        TextView pickerTitle = view.findViewById(R.id.pickerTitle);
        pickerTitle.setText(networkManager.getLocalized("app-settings-alarm"));
        pickerTitle.setVisibility(View.VISIBLE);
        // The shared selector layout is reduced to its time picker.
        view.findViewById(R.id.datePicker).setVisibility(View.GONE);
        final TimePicker timePicker = view.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);

        final PopupWindow popup = new PopupWindow(activity);
        view.findViewById(R.id.okButton).setOnClickListener(v -> {
            popup.dismiss();
            // The popup closes first; the alarm then uses the hour and minute shown in the picker
            // at that moment.
            setAlarm(activity, station.getRid(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        });
        popup.setContentView(view);
        popup.setFocusable(true);
        popup.setElevation(10);
        // The first child of the content view gives the screen width that sizes the popup.
        ViewGroup activityView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The popup is four fifths of the width and 1.3 times as tall: a width of 1080 px gives
        // 864 by 1123.
        int width = activityView.getWidth() - activityView.getWidth() / 5;
        popup.setWidth(width);
        popup.setHeight((int) (width * 1.3));
        popup.showAtLocation(activityView, Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void setAlarm(Activity activity, String rid, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        // Today at the chosen hour and minute, with seconds and milliseconds zeroed.
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // A time not after now moves to the next day. Picking 07:00 at 08:15 fires tomorrow at
        // 07:00, and picking the current minute also rolls over, because its zeroed seconds are
        // already past.
        if (time.getTimeInMillis() <= System.currentTimeMillis()) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent intent = new Intent(activity, MainActivity_.class);
        // The station id travels in the RADIO extra.
        intent.putExtra("RADIO", rid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A fixed request code with FLAG_UPDATE_CURRENT yields an equal PendingIntent each time,
        // so AlarmManager.set replaces the earlier alarm and only one stays pending;
        // FLAG_IMMUTABLE is required for pending intents on newer Android versions.
        PendingIntent pending = PendingIntent.getActivity(activity, RadioPlayerFragment.ALARM_ACTIVITY_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pending);
        // MainActivity keeps these in its own preferences (getPreferences, MainActivity.startAlarm).
        activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("ALARM_SET", true).putBoolean("alarm_repeat", false).apply();
        // %02d pads both parts, so 7 and 5 show as 07:05.
        Toast.makeText(activity, networkManager.getLocalized("app-alarm-set") + " " + String.format("%02d:%02d", hour, minute), Toast.LENGTH_LONG).show();
    }

    /** Sleep timer: after the chosen minutes the app is closed through DESTROY_APP. */
    public void autoShutdownPressed() {
        // The application context is used because the timer can fire after this fragment and its
        // activity are gone.
        final Context app = getActivity().getApplicationContext();
        String[] items = new String[SHUTDOWN_MINUTES.length];
        items[0] = networkManager.getLocalized("app-auto-shutdown-off");
        // Labels start at index 1 because index 0 holds the off label; index 2, for example, reads
        // "30" followed by the localized minute word.
        for (int i = 1; i < items.length; i++) {
            items[i] = SHUTDOWN_MINUTES[i] + " " + networkManager.getLocalized("app-timer-min");
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(networkManager.getLocalized("app-settings-auto-shutdown"))
                .setNegativeButton(networkManager.getLocalized("app-cancel"), null)
                .setItems(items, (dialog, which) -> {
                    // Any earlier timer is cancelled first, so choosing off or a new time never
                    // leaves two pending.
                    if (shutdownHandler != null) {
                        shutdownHandler.removeCallbacks(shutdownTask);
                        shutdownHandler = null;
                    }
                    if (SHUTDOWN_MINUTES[which] == 0) {
                        return;
                    }
                    // The main looper runs the task on the UI thread whichever thread set it, and
                    // the static field keeps it after this screen closes.
                    shutdownHandler = new Handler(Looper.getMainLooper());
                    shutdownTask = () -> {
                        // Clearing the handler stops a later choice from cancelling a task that
                        // has already run.
                        shutdownHandler = null;
                        app.sendBroadcast(new Intent("DESTROY_APP").setPackage(app.getPackageName()));
                    };
                    // Minutes become long milliseconds: 90 gives 5,400,000.
                    shutdownHandler.postDelayed(shutdownTask, SHUTDOWN_MINUTES[which] * 60000L);
                    Toast.makeText(app, networkManager.getLocalized("app-settings-auto-shutdown") + ": " + items[which], Toast.LENGTH_LONG).show();
                })
                .show();
    }

    /** The data this app's uid has moved since the device started (TrafficStats). */
    public void trafficPressed() {
        int uid = Process.myUid();
        // TrafficStats returns UNSUPPORTED, which is -1, when a count is unavailable; max with 0
        // stops such a side from lowering the sum.
        long bytes = Math.max(0, TrafficStats.getUidRxBytes(uid)) + Math.max(0, TrafficStats.getUidTxBytes(uid));
        binding.backgroundTraffic.setText(Util.humanReadableByteCountSI(bytes));
    }

    /** A message with a reply address, sent to the site's send-email. */
    public void contactPressed() {
        final Activity activity = getActivity();
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText email = new EditText(activity);
        email.setHint(networkManager.getLocalized("app-contact-email"));
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // A signed-in user's email is prefilled as the reply address and can still be edited.
            email.setText(user.getEmail());
        }
        final EditText message = new EditText(activity);
        message.setHint(networkManager.getLocalized("app-contact-message"));
        message.setMinLines(3);
        form.addView(email);
        form.addView(message);
        new AlertDialog.Builder(activity)
                .setTitle(networkManager.getLocalized("app-settings-contact"))
                .setView(form)
                .setNegativeButton(networkManager.getLocalized("app-cancel"), null)
                .setPositiveButton(networkManager.getLocalized("app-ok"), (dialog, which) -> {
                    // A valid reply address and a message that is not blank are both required;
                    // otherwise the invalid-email message shows and nothing is sent.
                    if (!Util.validateEmail(email) || message.getText().toString().trim().isEmpty()) {
                        Toast.makeText(activity, networkManager.getLocalized("app-email-invalid"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The address and message are sent as one text, separated by a blank line; the
                    // confirmation toast is posted to the UI thread.
                    networkManager.sendEmail(email.getText().toString() + "\n\n" + message.getText().toString(), sent ->
                            activity.runOnUiThread(() -> Toast.makeText(activity, networkManager.getLocalized("app-email-sent"), Toast.LENGTH_LONG).show()));
                })
                .show();
    }

    public void privacyPressed() {
        openSite("/privacy");
    }

    public void termsPressed() {
        openSite("/terms");
    }

    /**
     * NetworkManager.REFERER is the base that the path is appended to, e.g. "/privacy".
     */
    private void openSite(String path) {
        try {
            // Any failure to start a viewer, such as no app that handles the link, is caught, so
            // the tap just does nothing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(NetworkManager.REFERER + path)));
        } catch (Exception ignored) {
        }
    }
}

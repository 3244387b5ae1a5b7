/*
 * Main screen of the radio app: it hosts the station list and the player fragments, with the
 * player inside a sliding-up panel whose drags and state changes drive the player fragment and
 * page-view logging. onCreate attaches the fragments, sets up billing and ads, and registers
 * receivers for song metadata, screen on/off and a "DESTROY_APP" close request. It then picks a
 * station from launch extras (link, alarm or saved last station) and plays it after a delay, and
 * later shows at most one start-up popup. The radio, player, network, Firebase and popup managers
 * are shared by all callbacks here, and most callbacks read the station list and current station
 * that radioManager holds.
 */
package hu.welvirel.onlineradioapplication.activity;

import android.app.ActivityManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.installations.FirebaseInstallations;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.fragment.ProfileFragment_;
import hu.welvirel.onlineradioapplication.activity.fragment.RadioListFragment;
import hu.welvirel.onlineradioapplication.activity.fragment.RadioListFragment_;
import hu.welvirel.onlineradioapplication.activity.fragment.RadioPlayerFragment;
import hu.welvirel.onlineradioapplication.activity.fragment.RadioPlayerFragment_;
import hu.welvirel.onlineradioapplication.activity.fragment.SettingsFragment_;
import hu.welvirel.onlineradioapplication.activity.fragment.player.NowPlayingFragment_;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.NotificationPopupManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.NotificationPopup;
import hu.welvirel.onlineradioapplication.model.NowPlayingSongDetails;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.StreamServer;
import hu.welvirel.onlineradioapplication.model.UserResponse;
import hu.welvirel.onlineradioapplication.service.AdFactory;
import hu.welvirel.onlineradioapplication.service.BillingFactory;
import hu.welvirel.onlineradioapplication.service.CCastService;
import hu.welvirel.onlineradioapplication.service.CookieConsent;
import hu.welvirel.onlineradioapplication.service.DialogBoxService;
import hu.welvirel.onlineradioapplication.service.MyLog;
import hu.welvirel.onlineradioapplication.service.NotificationBroadcastReceiver;
import hu.welvirel.onlineradioapplication.util.Callback;
import hu.welvirel.onlineradioapplication.util.Callback2;
import hu.welvirel.onlineradioapplication.util.JSONParser;
import hu.welvirel.onlineradioapplication.util.RadioSlidingUpPanel;
import hu.welvirel.onlineradioapplication.util.Util;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code checked in onRequestPermissionsResult, where the first grant result picks the
     * success or failure toast.
     */
    public static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * Request code checked in onActivityResult, which forwards the result code to the list
     * fragment.
     */
    public static final int BATTERY_OPTIMIZATION = 114;



    public static final int HUAW_PAYMENT_REQUEST = 6789;

    /**
     * Static and public, so it outlives this activity instance; the "DESTROY_APP" receiver sets it
     * to true just before clearing the station and finishing.
     */
    public static Boolean DESTROY_APP = false;


    /**
     * Reassigned from R.id.activity_main both in onCreate and in resetPlayerFragment, and both
     * times the slide listener below is added to it.
     */
    private RadioSlidingUpPanel slidingUpPanelLayout;

    /**
     * Both fragments are new instances on a fresh start, or are looked up by their containers
     * after the activity is recreated.
     */
    RadioListFragment listFragment;
    RadioPlayerFragment playerFragment;

    BroadcastReceiver receiver;

    NotificationBroadcastReceiver buttonReceiver;


    /**
     * Last state the panel reported, HIDDEN until the first change; resetPlayerFragment puts the
     * new panel back into this state.
     */
    SlidingUpPanelLayout.PanelState lastState = SlidingUpPanelLayout.PanelState.HIDDEN;

    /**
     * Listener shared by onCreate and resetPlayerFragment; it forwards drag progress and finished
     * drags to the player fragment and the managers.
     */
    SlidingUpPanelLayout.PanelSlideListener panelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            // Offsets map to player callbacks: above 0.7 gives expandComplete, below 0.3 gives
            // collapseComplete, and 0.3 up to but not including 0.7 gives collapseStart. For
            // example 0.5 calls only collapseStart, 0.8 calls only expandComplete, and exactly 0.7
            // calls nothing.
            if (slideOffset > 0.7) {
                playerFragment.expandComplete();
            }
            if (slideOffset < 0.3) {
                playerFragment.collapseComplete();
            } else if (slideOffset < 0.7) {
                playerFragment.collapseStart();
            }
        }


        @Override
        public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            // Stored before the try block, so the state is kept even when the logic below throws.
            lastState = newState;
            try {
                // Only a user drag that ends expanded starts the stream; an EXPANDED state reached
                // from any other previous state skips this block.
                if (previousState == SlidingUpPanelLayout.PanelState.DRAGGING && newState == SlidingUpPanelLayout.PanelState.EXPANDED) {

                    playerFragment.startStream();

                    RadioStation actualRadioStation = radioManager.getActualStation();

                    firebaseManager.logPageView(
                            playerManager.getActivity(),
                            actualRadioStation != null ? actualRadioStation.getR_urlname() : "noActualRS");

                    // Cookie information is requested on every drag-expand until "cookieConsentV1"
                    // in the "default" preferences is true; this class never sets it.
                    if (!getSharedPreferences("default", MODE_PRIVATE).getBoolean("cookieConsentV1", false)) {
                        CookieConsent.getInstance().getCookieInformation(MainActivity.this);
                    }

                }

                // A drag that ends collapsed refreshes the station status and logs "-" as the
                // page.
                if (previousState == SlidingUpPanelLayout.PanelState.DRAGGING && newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    radioManager.updateStatus();
                    firebaseManager.logPageView(
                            playerManager.getActivity(), "-");

                }
            }catch (Exception e){
                // Any failure is reported and swallowed, so it stops only the rest of this
                // callback and not the panel itself.
                networkManager.sendLogToAdmin(e);
            }
        }


    };


    public RadioSlidingUpPanel getSlidingUpPanelLayout() {
        return slidingUpPanelLayout;
    }

    RadioManager radioManager;
    PlayerManager playerManager;
    NetworkManager networkManager;
    FirebaseManager firebaseManager;

    NotificationPopupManager notificationPopupManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);




        // If the station list is empty, it is filled from the cache.
        if (radioManager.getRadioStationList().size() == 0) {
            networkManager.getRadioStationsFromCache(new Callback2<List<RadioStation>, List<NotificationPopup>>() {
                @Override
                public void handle(List<RadioStation> value, List<NotificationPopup> value2) {
                    // Only the cached station list is used; the popup list from the same callback
                    // is ignored.
                    radioManager.setRadioStationList(value);
                }
            });
        }


        // The managers get this activity before the fragments are attached.
        playerManager.setActivity(this);
        notificationPopupManager.setMActivity(this);

        // A null bundle means a fresh start; otherwise the fragment manager has restored the
        // fragments, and new ones would be stacked on top of them.
        if (savedInstanceState == null) {

            listFragment = new RadioListFragment_();


            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.list_container, listFragment)
                    .commit();

            playerFragment = new RadioPlayerFragment_();

            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.player_container, playerFragment)
                    .commit();
        } else {
            // The casts expect the containers to hold these fragment types; an empty container
            // yields null here.
            listFragment = ((RadioListFragment) getFragmentManager().findFragmentById(R.id.list_container));
            playerFragment = ((RadioPlayerFragment) getFragmentManager().findFragmentById(R.id.player_container));
        }

        slidingUpPanelLayout = findViewById(R.id.activity_main);

        slidingUpPanelLayout.addPanelSlideListener(panelSlideListener);

        slidingUpPanelLayout.setTouchEnabled(true);

        // Starts hidden; moveBottomBar reveals it once a current station exists.
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        // The store's own answer keeps the stored subscription up to date.
        if (BillingFactory.getInstance(this).isIsGoogleStoreActive()) {
            BillingFactory.getInstance(this).checkSubscriptionActive(this);
        }

        // Bottom ads appear only when the restricted area is not allowed.
        if (!BillingFactory.getInstance(this).allowRestrictedArea()) {
            AdFactory.getInstance(this).showStickyBtmAds(this);
        }


        // One receiver handles both the song metadata action and the screen on/off events.
        IntentFilter filter = new IntentFilter();
        filter.addAction("radio.metadata.action");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                if ("radio.metadata.action".equals(action)) {

                    String nowPlaying;


                    nowPlaying = intent.getStringExtra("now_playing");

                    // A metadata broadcast without "now_playing" still refreshes the views but
                    // leaves the stored song details as they are.
                    if (nowPlaying == null) {
                        playerFragment.updateAllViews();
                        return;
                    }

                    NowPlayingSongDetails songDetails = new JSONParser().readValue(nowPlaying, NowPlayingSongDetails.class);
                    // If the JSON cannot be read into song details, neither the details nor the
                    // views change.
                    if (songDetails != null) {
                        playerManager.setSongDetails(songDetails.getNow_playing());
                        playerFragment.updateAllViews();
                    }
                } else if (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_SCREEN_OFF)) {
                    if (action.equals(Intent.ACTION_SCREEN_ON)) {
                        // The screen event is passed on as 1 for on and 0 for off.
                        playerManager.setScreenEventTo(1);
                    } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                        playerManager.setScreenEventTo(0);


                        try {
                            // Screen-off gives the list fragment a chance to ask about battery
                            // optimisation; errors are only logged, so the receiver keeps working.
                            listFragment.openBatteryPermissionIfNeed(MainActivity.this);
                        } catch (Exception e) {
                            MyLog.addMessage("openBatteryPermissionIfNeed", e);

                        }

                    }
                }
            }
        };
        // Not exported, so only broadcasts from this app reach it.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);


        // A "DESTROY_APP" broadcast fully shuts down: it stops any recording, clears the current
        // station, disconnects the player and finishes the task.
        buttonReceiver = new NotificationBroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                DESTROY_APP = true;



                // Recording exists only where the restricted area is allowed; it is stopped
                // through the now-playing fragment before the station is cleared.
                if (BillingFactory.getInstance(MainActivity.this).allowRestrictedArea() && playerManager.isRecording()) {
                    playerManager.setRecording(false);
                    getNowPlayingFragment().playPauseRecord(false);
                }

                radioManager.setActualStation(null);
                playerManager.disconnect();

                finish();
            }

        };
        ContextCompat.registerReceiver(this, buttonReceiver, new IntentFilter("DESTROY_APP"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // With the save_last_station setting on and no station asked for, the last played station
        // is reopened.
        if (savedInstanceState == null && !getIntent().hasExtra("DEEPLINKRADIO") && !getIntent().hasExtra("RADIO")
                && getSharedPreferences("settings", MODE_PRIVATE).getBoolean(SettingsActivity.SETTINGS_SAVE_LAST_STATION_KEY, false)
                && radioManager.getDefaultRadio() != null) {
            // The saved station id is stored as "DEEPLINKRADIO_ID", so the delayed block below
            // treats it like an id link.
            getIntent().putExtra("DEEPLINKRADIO_ID", radioManager.getDefaultRadio());
        }






        // A link, the alarm or the saved station is looked up in the station list when the handler runs.
        if (getIntent().hasExtra("DEEPLINKRADIO") || getIntent().hasExtra("RADIO") || getIntent().hasExtra("DEEPLINKRADIO_ID")) {
            // Runs after 1200 ms. Extras are checked in the order DEEPLINKRADIO, DEEPLINKRADIO_ID,
            // RADIO, so an intent with both DEEPLINKRADIO and RADIO plays by URL name and logs no
            // "runalarm" event.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        RadioStation station = null;
                        if (getIntent().hasExtra("DEEPLINKRADIO")) {
                            station = radioManager.getStationByUrlName(getIntent().getStringExtra("DEEPLINKRADIO"));
                        } else if (getIntent().hasExtra("DEEPLINKRADIO_ID")) {
                            station = radioManager.getStationByRadioId(getIntent().getStringExtra("DEEPLINKRADIO_ID"));
                        } else if (getIntent().hasExtra("RADIO")) {
                            playerManager.setActivity(MainActivity.this);
                            station = radioManager.getStationByID(getIntent().getStringExtra("RADIO"));

                            firebaseManager.logEvent("runalarm", getIntent().getStringExtra("RADIO"));
                        }
                        if (station != null) {
                            // Station type 0 is set only on this start-up path; onNewIntent does
                            // not set it.
                            station.setStationType(0);
                            radioManager.setActualStation(station);
                            playerManager.setSongDetails(null);
                            // The panel is expanded before connecting, which also triggers the
                            // stream or radio message popup for a new station.
                            moveBottomBar(true);
                            playerFragment.updateAllViews();
                            playerManager.connect();

                            firebaseManager.logPageView(
                                    playerManager.getActivity(),
                                    station.getR_urlname());

                        }
                    } catch (Exception ex) {
                        // The report always carries the DEEPLINKRADIO extra, which is null when
                        // the id or alarm path failed.
                        networkManager.sendLogToAdmin(ex, getIntent().getStringExtra("DEEPLINKRADIO"));
                    }
                }
            }, 1200);
        }

        // After 2000 ms at most one popup is shown: subscription thanks if that extra is present,
        // else a notification popup, else the rating or lottery dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getIntent().hasExtra("SUBSRIPTION_STARTED")) {


                    String title = networkManager.getLocalized("app-settings-subscription");
                    // The thank-you text key depends on whether the Google store is the active
                    // billing store.
                    String msg = networkManager.getLocalized(BillingFactory.getInstance(MainActivity.this).isIsGoogleStoreActive() ? "app-subscription-thank-you" : "app-subscription-thank-you-hw");
                    DialogBoxService.getInstance().showDialog(MainActivity.this, title, msg, networkManager.getLocalized("app-ok"), 0, null);

                } else if (!notificationPopupManager.showPopup()) {
                    // Unrated users get the rating popup on every 30th start count; for example 30
                    // or 60 shows it, while 31 goes to the lottery dialog. A count of 0 also
                    // passes the test.
                    if (!radioManager.isRated() && radioManager.getStarts() % 30 == 0) {
                        playerManager.presentRatingPopup();
                    } else {
                        showLotteryDialog();
                    }
                }
            }
        }, 2000);

        // Checked last, so the receivers have already been registered and the handlers posted when
        // the activity finishes here.
        if (getIntent().getBooleanExtra("Exit me", false)) { // if extra is set, close app
            finish();
            return; // to return from onCreate
        }
    }

    /**
     * Does nothing without a signed-in Firebase user. Otherwise it fetches the installation id
     * asynchronously, then sends it with the stored subscription info, and applies any returned
     * settings.
     */
    public void syncSettings() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) return;
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                BillingFactory.getInstance(MainActivity.this);
                networkManager.syncSettings(task.getResult(), BillingFactory.getStoredSubInfo(MainActivity.this, networkManager), new Callback<UserResponse>() {
                    public void handle(UserResponse response) {
                        // A null response leaves the local settings as they are.
                        if (response != null)
                            Util.updateSettings(MainActivity.this, response, networkManager);
                    }
                });
            }
        });
    }

    /**
     * Logs a Base64 SHA digest of each signing signature to the "AppLog" tag; any error is logged
     * rather than thrown.
     */
    public static void printHashKey(Context pContext) {

        try {
            PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.i("AppLog", "key:" + hashKey + "=");
            }

        } catch (Exception e) {
            Log.e("AppLog", "error:", e);
        }
    }


    /**
     * Expands or collapses the player panel, and does nothing at all while no station is current.
     */
    public void moveBottomBar(boolean moveUp) {

        if (radioManager.getActualStation() == null) {
            return;
        }

        slidingUpPanelLayout.setPanelState(moveUp ? SlidingUpPanelLayout.PanelState.EXPANDED : SlidingUpPanelLayout.PanelState.COLLAPSED);

        // Popups are scheduled only when expanding onto a station that differs from the previous
        // one, so reopening the same station shows none.
        if (moveUp && radioManager.getActualStation() != null && !radioManager.getActualStation().equals(radioManager.getPrevStation())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The station is read again after the 500 ms delay because it may have been
                    // cleared in the meantime.
                    RadioStation station = radioManager.getActualStation();
                    if (station == null) {
                        return;
                    }

                    List<StreamServer> servers = station.getServers();
                    boolean streamPopupShowed = false;
                    if (servers != null) {
                        streamPopupShowed = notificationPopupManager.showStreamErroPopup(servers);
                    }
                    // A stream error popup takes precedence; the station's own message shows only
                    // when none was shown.
                    if (!streamPopupShowed) {
                        notificationPopupManager.showRadioMessage(radioManager.getActualStation());
                    }


                }
            }, 500);

        }
    }


    /**
     * Matches running services by class name across all running services, with no count limit.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    public RadioPlayerFragment getPlayerFragment() {
        return playerFragment;
    }

    public RadioListFragment getListFragment() {
        return listFragment;
    }

    /**
     * Returns null when the now-playing container holds no fragment, which is why
     * onConfigurationChanged checks the result.
     */
    public NowPlayingFragment_ getNowPlayingFragment() {
        return (NowPlayingFragment_) getFragmentManager()
                .findFragmentById(R.id.now_fragment_container);
    }

    /**
     * Swaps in a new player fragment, looks up the panel again, re-adds the slide listener and
     * restores the last known panel state. Errors are logged only.
     */
    public void resetPlayerFragment() {

        try {
            playerFragment = new RadioPlayerFragment_();

            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.player_container, playerFragment)
                    .commit();


            slidingUpPanelLayout = findViewById(R.id.activity_main);

            slidingUpPanelLayout.addPanelSlideListener(panelSlideListener);

            slidingUpPanelLayout.setTouchEnabled(true);

            slidingUpPanelLayout.setPanelState(lastState);





        } catch (Exception e) {
            MyLog.addMessage("resetPlayerFragmentERR", e);


        }

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // A pending rating popup is dismissed and presented again 1000 ms later, so it is rebuilt
        // for the new configuration.
        if (playerManager.getPopup() != null && playerManager.isNeedsToPresentPopup()) {
            playerManager.getPopup().dismiss();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playerManager.presentRatingPopup();
                }
            }, 1000);

        }
        listFragment.getView().invalidate();

        // Dialog positions are refreshed 100 ms later, after the configuration change has been
        // applied.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogBoxService.getInstance().refreshDialogPos(false, true, MainActivity.this);
            }
        }, 100);

        if (getNowPlayingFragment() != null) {
            getNowPlayingFragment().onViewChanged(getNowPlayingFragment());
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("K", "onNewIntent2 - " + intent);
        // Same lookup order as the delayed start-up block, but it runs at once and sets no station
        // type or page view.
        if (intent.hasExtra("DEEPLINKRADIO") || (intent.hasExtra("RADIO") || intent.hasExtra("DEEPLINKRADIO_ID"))) {
            Log.e("K", "onNewIntent - DEEPLINKRADIO = " + intent.getStringExtra("DEEPLINKRADIO") + " - RADIO = " + intent.getStringExtra("RADIO"));

            RadioStation station = null;
            if (intent.hasExtra("DEEPLINKRADIO")) {
                station = radioManager.getStationByUrlName(intent.getStringExtra("DEEPLINKRADIO"));
            } else if (intent.hasExtra("DEEPLINKRADIO_ID")) {
                station = radioManager.getStationByRadioId(intent.getStringExtra("DEEPLINKRADIO_ID"));
            } else if (intent.hasExtra("RADIO")) {
                playerManager.setActivity(this);
                station = radioManager.getStationByID(intent.getStringExtra("RADIO"));

                firebaseManager.logEvent("runalarm", intent.getStringExtra("RADIO"));
            }

            if (station != null) {

                radioManager.setActualStation(station);
                playerManager.setSongDetails(null);
                moveBottomBar(true);
                playerFragment.updateAllViews();
                playerManager.connect();
            }
        } else if (!intent.hasExtra("RADIO")) {
            // An intent without any station extra only refreshes the station status.
            radioManager.updateStatus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Settings are synced on every resume, which includes the first one after onCreate.
        syncSettings();
    }


    /**
     * Plays the station named by the "RADIO" extra, and clears the one-shot alarm flag unless
     * repeat is on. It uses the activity's own preferences, not the "settings" file.
     */
    protected void startAlarm(Intent intent) {
        String stationId = intent.getStringExtra("RADIO");

        RadioStation station = radioManager.getStationByID(stationId);
        if (station != null) {
            SharedPreferences pref = getPreferences(MODE_PRIVATE);
            Log.e("K", "ALARM STAT: " + pref.getBoolean("alarm_repeat", false) + " - " + pref.getBoolean("ALARM_SET", true));
            if (!pref.getBoolean("alarm_repeat", false)) {
                pref.edit().putBoolean("ALARM_SET", false).apply();
                Log.e("K", "ALARM BUTTON RESET ! " + pref.getBoolean("ALARM_SET", false));
                Log.e("K", "ALARM BUTTON RESET ! " + pref.getBoolean("ALARM_SET", true));

            }

            radioManager.setActualStation(radioManager.getStationByID(stationId));
            playerManager.setSongDetails(null);
            moveBottomBar(true);
            playerManager.connect();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Refreshes the player views from the fragment found or created in onCreate.
        playerFragment.updateAllViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // An empty result array, as when the request is cancelled, counts as a failure.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MainActivity.this, networkManager.getLocalized("app-file_write"), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(MainActivity.this, networkManager.getLocalized("app-file_write_failed"), Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the battery optimisation result is handled; other request codes are ignored.
        if (requestCode == BATTERY_OPTIMIZATION) {
            listFragment.batteryPermissionEnd(resultCode);
            Log.e("K", "BATTERY_OPTIMIZATION END " + requestCode + ", " + resultCode);
        }
    }


    @Override
    public void onBackPressed() {

        // Back first pops an open settings or profile entry, then collapses an expanded or
        // anchored panel, and otherwise moves the task to the background so playback keeps going.
        if (getListFragment().getFragmentManager().getBackStackEntryCount() > 0) {
            getListFragment().getFragmentManager().popBackStack();
        } else if (slidingUpPanelLayout != null &&
                (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED ||
                        slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            moveTaskToBack(true);
        }


    }

    @Override
    protected void onStop() {
        super.onStop();

        System.out.println("ONstop");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers registered in onCreate are released before the player, the popup and
        // casting are shut down and the alarm activity is closed.
        unregisterReceiver(receiver);
        unregisterReceiver(buttonReceiver);


        playerManager.disconnect();
        notificationPopupManager.closePopup();
        CCastService.getInstance().disconnect();

        finishActivity(RadioPlayerFragment.ALARM_ACTIVITY_CODE);


    }

    @Override
    public void finish() {
        // An active recording is stopped before the task closes.
        if (BillingFactory.getInstance(this).allowRestrictedArea() && playerManager.isRecording()) {
            getNowPlayingFragment().stopRecording();
        }
        Log.e("K", "HAPPY END FINISH! " + new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime()));
        // From Lollipop on, the task is also removed from the recent tasks list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.finishAndRemoveTask();

        } else {
            super.finish();
        }
    }


    /**
     * Opens settings over the list with "extraMenu" passed in the arguments; the "settings" back
     * stack entry lets the back button close it.
     */
    public void showSettings(boolean extraMenu){
        SettingsFragment_ settingsFragment = new SettingsFragment_();
        Bundle bundle = new Bundle();
        bundle.putBoolean("extraMenu",extraMenu);
        settingsFragment.setArguments(bundle);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // For a little polish, specify a transition animation

        transaction.setCustomAnimations(R.anim.pop_enter,R.anim.pop_exit,R.anim.pop_enter,R.anim.pop_exit);
        transaction.replace(R.id.settings_container, settingsFragment).addToBackStack( "settings" )
                .commit();
    }
    /**
     * Opens the profile in the same container as settings, under its own "profile" back stack
     * entry.
     */
    public void showProfile(){
        ProfileFragment_ profileFragment = new ProfileFragment_();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // For a little polish, specify a transition animation

        transaction.setCustomAnimations(R.anim.pop_enter,R.anim.pop_exit,R.anim.pop_enter,R.anim.pop_exit);
        transaction.replace(R.id.settings_container, profileFragment).addToBackStack( "profile" )
                .commit();
    }

    public void showLotteryDialog() {
        SharedPreferences prefs = getSharedPreferences("settings",MODE_PRIVATE);
        // Shown only while "lotteryBought" is unset and the cached config's game layer is nonzero.
        if(!prefs.getBoolean("lotteryBought",false) && networkManager.getAppConfigFromCache().getGameLayer()!=0){
            DialogBoxService.getInstance().showLotteryDialog(
                    this,
                    networkManager.getLocalized("app-lottery-title"),
                    networkManager.getLocalized("app-lottery-descr"),
                    networkManager.getLocalized("app-ok"),
                    networkManager.getLocalized("app-lottery-no"),
                    new DialogBoxService.LotteryCallback() {
                @Override
                public void onLotterySent() {
                    // Sending and skipping both set "lotteryBought", so either answer stops the
                    // dialog from appearing again.
                    prefs.edit().putBoolean("lotteryBought",true).apply();

                }

                @Override
                public void onLotterySkipped() {
                    prefs.edit().putBoolean("lotteryBought",true).apply();
                }
            });
        }
    }
}

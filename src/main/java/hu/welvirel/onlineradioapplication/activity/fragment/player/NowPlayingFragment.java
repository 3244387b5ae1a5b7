/*
 * Runs the player's now-playing screen. It provides play/pause and next/previous controls, a
 * carousel of recent songs, a stream server picker, and paid features (lyrics, song recognition,
 * recording) that BillingFactory.allowRestrictedArea() gates. The isAdSelected flag decides
 * whether the panel shows the ad banner or the album-art carousel; init, updateViews,
 * adButtonPressed and boritoButtonPressed keep the button tints and both layouts in step with it.
 * init runs once the views are injected: it builds the song and server lists and registers two
 * PlayerManager delegates that refresh the play button and the server list on each playback state
 * change. Recording goes from recordPressed through a confirm dialog to playPauseRecord, which
 * toggles a download in the application's RecordTracker; stopRecording and handleRecordError end
 * it and show the saved file path.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.exoplayer2.RenderersFactory;
import com.huawei.hms.ads.banner.BannerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.RadioApplication;
import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.LyricsResponse;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.ShazamData;
import hu.welvirel.onlineradioapplication.model.SongDetails;
import hu.welvirel.onlineradioapplication.model.StreamServer;
import hu.welvirel.onlineradioapplication.service.AdFactory;
import hu.welvirel.onlineradioapplication.service.AdmobHelper;
import hu.welvirel.onlineradioapplication.service.BillingFactory;
import hu.welvirel.onlineradioapplication.service.CCastService;
import hu.welvirel.onlineradioapplication.service.DialogBoxService;
import hu.welvirel.onlineradioapplication.service.KillableRunnable;
import hu.welvirel.onlineradioapplication.service.MyLog;
import hu.welvirel.onlineradioapplication.service.RecordService;
import hu.welvirel.onlineradioapplication.service.RecordTracker;
import hu.welvirel.onlineradioapplication.util.Callback;
import hu.welvirel.onlineradioapplication.util.Util;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EFragment(R.layout.fragment_nowplaying)
public class NowPlayingFragment extends PlayerBaseFragment {

    /**
     * Receives an analytics event from most button handlers. Several handlers call it outside any
     * try block, so it must be assigned before the buttons can be tapped.
     */
    public FirebaseManager firebaseManager;
    /**
     * Holds the one-column server list built in initServerSelector. setServerSelectorView hides it
     * in favour of serverItemContainer, and setScrollableList hands it to the sliding panel.
     */
    @ViewById(R.id.album_cover_rv)
    public RecyclerView recyclerView;

    /**
     * Carousel of song covers fed by songListAdapter; its selected item drives songTitle.
     */
    @ViewById(R.id.album_view)
    RecyclerView albumArtList;

    /**
     * Single row showing the selected server's name; tapping it opens the server choice dialog set
     * up in setServerSelectorView.
     */
    @ViewById(R.id.serverItemContainer)
    RelativeLayout serverItemContainer;

    /**
     * Gets full-size layout params with a 10 px top margin when the restricted area is allowed,
     * because the ad/cover toggle row is hidden then.
     */
    @ViewById(R.id.album_art_layout)
    RelativeLayout albumArtLayout;

    /**
     * Visible in cover mode and hidden in ad mode, opposite to the ad container picked by
     * setAdLayoutVisibility.
     */
    @ViewById(R.id.albumContainer)
    View albumContainer;

    /**
     * Shows the current song, the player's song details or a placeholder; lyrics and recognition
     * dialogs also use its text as the song name.
     */
    @ViewById(R.id.currentSong)
    TextView songTitle;

    @ViewById(R.id.controllerLayout)
    LinearLayout controllerLayout;

    /**
     * Its icon is set by setBigPlayButtonImage after every toggle and every playback state change.
     */
    @ViewById(R.id.bigPlayButton)
    ImageButton playPauseButton;

    /**
     * Ad container used unless the ad helper type matches the value checked in
     * setAdLayoutVisibility.
     */
    @ViewById(R.id.bnBtnAd)
    public LinearLayout adLayoutAD;

    /**
     * Ad container used when the ad helper type matches the value checked in
     * setAdLayoutVisibility.
     */
    @ViewById(R.id.ad_image_view)
    public BannerView adLayoutHW;

    /**
     * Loading indicator shown in place of album_cover_container while a lyrics or recognition
     * request is pending.
     */
    @ViewById(R.id.spin_kit)
    SpinKitView spinKitView;

    @ViewById(R.id.btnAd)
    ImageButton adButton;

    @ViewById(R.id.noAdsBtn)
    ImageButton noAdsButton;

    /**
     * Selects cover mode; its tint and adButton's are swapped so the selected one is white and the
     * other uses unselectedColor.
     */
    @ViewById(R.id.btnBorito)
    ImageButton boritoButton;

    /**
     * Pulses while a recording runs; its tag holds the running ObjectAnimator so stopRecording can
     * cancel it.
     */
    @ViewById(R.id.recordBtn)
    ImageView recordButton;

    @ViewById(R.id.btnSettings)
    ImageButton partPlayerSetting;

    @ViewById(R.id.selectedStreamName)
    TextView selectedServerName;

    @ViewById(R.id.spinner)
    Spinner spinner;

    @ViewById(R.id.serverSelectorContainer)
    LinearLayout serverSelectorContainer;

    /**
     * Holds the ad/cover toggle buttons and is hidden for users with restricted-area access.
     */
    @ViewById(R.id.buttonsLayout)
    LinearLayout buttonsLayout;

    /**
     * Laid out vertically in portrait and horizontally otherwise; it is also where
     * album_cover_container is looked up when lyrics or recognition swap it for the spinner.
     */
    @ViewById(R.id.containerLayout)
    LinearLayout containerLayout;

    /**
     * The three managers are used without null checks in most handlers, so they must be set before
     * init runs, since init already calls playerManager.addDelegate.
     */
    public RadioManager radioManager;
    NetworkManager networkManager;
    PlayerManager playerManager;

    /**
     * Created in initServerSelector with an empty list; the second state delegate in init refills
     * it on every playback state change.
     */
    private NowPlayingServerListAdapter serverListAdapter;
    /**
     * Created in initSongListRecyclerView; it holds the song history or a single placeholder song.
     */
    HorizontalSongListAdapter songListAdapter;
    /**
     * The delayed stop scheduled by handleRecordError; each new error replaces it.
     */
    KillableRunnable errorHTimer;

    int selectorHeightLimit = 190;
    /**
     * Orientation read in onCreateView before the view is built.
     */
    int lastOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Set while a recognition request or its confirm dialog is open, so repeated taps are ignored
     * until the result, or a cancel, clears it.
     */
    private Boolean shazamRunning = false;
    /**
     * Set while a lyrics request is pending; processLyricsResp clears it.
     */
    private Boolean lyricsRunning = false;

    private String lastSongRsid = "";

    /**
     * Request code passed to ActivityCompat.requestPermissions; the grant result is delivered to
     * the activity with this code.
     */
    public static final int REQUEST_WRITE_STORAGE = 112;

    private String recordingTarget = "";
    /**
     * Stream URL last used for recording; it is kept between calls, so a stop without an actual
     * server reuses the URL of the start.
     */
    private String recordUrl;
    /**
     * Starts in ad mode; init sets it from the subscription state, and the two toggle handlers
     * flip it.
     */
    private boolean isAdSelected = true;
    /**
     * Time of the last ad reload, in seconds since the epoch; the starting 0 lets the first
     * updateViews that has a station reload the ads.
     */
    private long lastAdRefresh = 0;

    /**
     * If reading the station throws, the error is logged and nothing toggles. A station of type 1
     * is restarted from its live stream. Otherwise, a PLAYING or BUFFERING state closes the
     * player, and any other state, or none, starts playback. Either way the button fades out over
     * 200 ms, swaps its icon while invisible, then fades back in over 200 ms, and a
     * station_play_pause event is logged when a station exists.
     */
    @Click(R.id.bigPlayButton)
    public void playTogglePressed() {
        RadioStation actualStation;
        try {
            actualStation = radioManager.getActualStation();
        } catch (Exception e) {
            if (this.networkManager != null) {
                this.networkManager.sendLogToAdmin(e);
            }
            MyLog.addMessage("playTogglePressed", e);
            return;
        }
        try {
            // Station type 1 marks podcast mode; all other types, and a missing station, go
            // through the normal toggle.
            if(actualStation == null || actualStation.getStationType() != 1){
                if(this.playerManager.getCurrentState() != null &&
                        (this.playerManager.getCurrentState().getState() == PlaybackStateCompat.STATE_PLAYING ||
                                this.playerManager.getCurrentState().getState() == PlaybackStateCompat.STATE_BUFFERING)) {
                    this.playerManager.close();
                } else {
                    this.playerManager.play();
                }
            }else{
                reloadRadioStreamAfterPodcast(true);
            }
        } catch (Exception e) {
            networkManager.sendLogToAdmin(e);
        }

        // The view can be missing here when the fragment has no layout yet; the toggle itself has
        // already run.
        if(this.playPauseButton == null)
            return;

        // The icon is re-read only when the fade-out ends, so it reflects the state after the
        // toggle call.
        playPauseButton.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setBigPlayButtonImage();
                playPauseButton.animate().alpha(1f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        });
        if (actualStation != null) {
            Bundle bundle = new Bundle();
            bundle.putString("station_id", actualStation.getRid());
            bundle.putString("station_name", actualStation.getR_name());
            firebaseManager.logEvent("station_play_pause", bundle);
        }
    }

    /**
     * Does nothing unless the station is in podcast mode (type 1). Otherwise it sets the current
     * podcast row in the podcast list to status 1, returns the station to type 0 with index -1,
     * and, when playStream is true, asks the activity's media controller to play the media id
     * "clearPodcast". The player manager's activity must be a MainActivity for the cast to hold.
     */
    public void reloadRadioStreamAfterPodcast(Boolean playStream){
        RadioStation actualStation = radioManager.getActualStation();
        if(actualStation != null && actualStation.getStationType() == 1){
            ((MainActivity) playerManager.getActivity()).getPlayerFragment().getPodcastListFragment()
                    .setPausePlayPodcastStatus(actualStation.getActPodcastIndex(), 1);
            actualStation.setStationType(0);
            actualStation.setActPodcastIndex(-1);

            if(playStream) {
                getActivity().getMediaController().getTransportControls().playFromMediaId("clearPodcast", null);
            }
        }
    }

    /**
     * Podcast mode always shows the play icon; otherwise PLAYING or BUFFERING shows pause and any
     * other state, or no state, shows play. Exceptions, such as a missing button, are only logged.
     */
    public void setBigPlayButtonImage(){
        try {
            RadioStation actualStation = radioManager.getActualStation();
            if(actualStation != null && actualStation.getStationType() == 1){
                playPauseButton.setImageResource(R.drawable.play);
            } else if(this.playerManager.getCurrentState() != null &&
                    (this.playerManager.getCurrentState().getState() == PlaybackStateCompat.STATE_PLAYING ||
                            this.playerManager.getCurrentState().getState() == PlaybackStateCompat.STATE_BUFFERING)){
                playPauseButton.setImageResource(R.drawable.pause);
            }
            else{
                playPauseButton.setImageResource(R.drawable.play);
            }
        } catch (Exception e) {
            networkManager.sendLogToAdmin(e);
        }
    }

    /**
     * The analytics bundle falls back to the text "no actual station" for both fields when no
     * station is set; any exception, including one from next(), is logged and dropped.
     */
    @Click(R.id.btnNext)
    public void nextPressed(){
        try {
            playerManager.next();
            Bundle bundle = new Bundle();
            bundle.putString("station_id", radioManager.getActualStation() == null ? "no actual station" : radioManager.getActualStation().getRid());
            bundle.putString("station_name", radioManager.getActualStation() != null ? radioManager.getActualStation().getR_name() : "no actual station");
            firebaseManager.logEvent("next_pressed", bundle);
        } catch (Exception e) {
            networkManager.sendLogToAdmin(e);
        }
    }

    /**
     * Mirrors nextPressed with prev() and the prev_pressed event.
     */
    @Click({R.id.btnPrevious})
    public void prevPressed(){
        try {
            playerManager.prev();
            Bundle bundle = new Bundle();
            bundle.putString("station_id", radioManager.getActualStation() == null ? "no actual station" : radioManager.getActualStation().getRid());
            bundle.putString("station_name", radioManager.getActualStation() != null ? radioManager.getActualStation().getR_name() : "no actual station");
            firebaseManager.logEvent("prev_pressed", bundle);
        } catch (Exception e) {
            networkManager.sendLogToAdmin(e);
        }
    }

    /**
     * Users with restricted-area access start the lyrics lookup, the others get the payment layer.
     * The event is always logged with is_subscribed "1" or "0", and the station fields are added
     * only when a station exists.
     */
    @Click(R.id.btnLyrics)
    public void lyricsPressed() {

        RadioStation actualStation = radioManager.getActualStation();
        Bundle bundle = new Bundle();
        if (actualStation != null) {
            bundle.putString("station_id", actualStation.getRid());
            bundle.putString("station_name", actualStation.getR_name());
        }
        if (BillingFactory.getInstance(getActivity()).allowRestrictedArea()) {
            startLyricsProcess();
            bundle.putString("is_subscribed", "1");
        } else {
            BillingFactory.getInstance(getActivity()).openPaymentLayer(getActivity(), networkManager.getLocalized("app-lyrics-title"));
            bundle.putString("is_subscribed", "0");
        }
        firebaseManager.logEvent("lyrics_pressed", bundle);
    }

    /**
     * The lyricsRunning check blocks double starts until the answer is handled. Without a current
     * song, or with the placeholder of a station without history (no id), there is nothing to ask,
     * so the cover comes back at once.
     */
    protected void startLyricsProcess() {
        if (lyricsRunning) {
            return;
        }
        lyricsRunning = true;

        // The cover is hidden and the spinner shown until processLyricsResp reverses both.
        containerLayout.findViewById(R.id.album_cover_container).setVisibility(View.GONE);
        spinKitView.setVisibility(View.VISIBLE);

        if(songListAdapter.getCurrentSong() != null && songListAdapter.getCurrentSong().getRs_id() != null) {
            // processLyricsResp moves its work to the UI thread, so this callback may run on any
            // thread.
            networkManager.getLyrics(songListAdapter.getCurrentSong().getRs_id(), response -> processLyricsResp(response));
        } else {
            processLyricsResp(null);
        }
    }

    /**
     * The activity must be the generated MainActivity_ for this cast; showSettings is called with
     * true.
     */
    @Click(R.id.btnSettings)
    public void partPlayerSettingsPressed() {
        ((MainActivity_) getActivity()).showSettings(true);
    }

    /**
     * A null result shows no dialog but still restores the cover and clears lyricsRunning. When
     * the fragment has no activity, nothing is posted and the flag stays set.
     */
    protected void processLyricsResp(LyricsResponse result) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result != null) {
                        DialogBoxService.getInstance().showNoAutoCloseDialog(getActivity(), songTitle.getText().toString(), result.getTxt(), networkManager.getLocalized("app-ok"), 0, null, null);
                    }
                    spinKitView.setVisibility(View.GONE);
                    containerLayout.findViewById(R.id.album_cover_container).setVisibility(View.VISIBLE);
                    lyricsRunning = false;
                }
            });
        }
    }

    /**
     * Unlike lyricsPressed, this returns silently without logging when no station is set.
     */
    @Click(R.id.btnShazam)
    public void shazamPressed() {

        RadioStation actualStation = radioManager.getActualStation();
        if (actualStation == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("station_id", actualStation.getRid());
        bundle.putString("station_name", actualStation.getR_name());

        if (BillingFactory.getInstance(getActivity()).allowRestrictedArea()) {
            startShazamProcess();
            bundle.putString("is_subscribed", "1");
        } else {
            BillingFactory.getInstance(getActivity()).openPaymentLayer(getActivity(), networkManager.getLocalized("app-shazam-title"));
            bundle.putString("is_subscribed", "0");
        }
        firebaseManager.logEvent("shazam_pressed", bundle);
    }

    /**
     * When the station's R_yvideo value is "1", a confirm dialog shows the current title first; OK
     * runs the lookup and Cancel clears shazamRunning. Any other value runs the lookup at once.
     * The flag is set before either path, so it stays set while the dialog is open.
     */
    protected void startShazamProcess() {
        if (shazamRunning) {
            return;
        }
        shazamRunning = true;

        if (radioManager.getActualStation().getR_yvideo().equals("1")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(networkManager.getLocalized("app-shazam-title"));
            // The current title is handed to the localized message under the key "{actSong}".
            Map<String, String> params = new HashMap<>();
            params.put("{actSong}", songTitle.getText().toString());
            builder.setMessage(networkManager.getLocalized("app-shazam-dialog-txt", params));
            builder.setPositiveButton(
                    networkManager.getLocalized("app-ok"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getSongDetailsWithShazam();
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(
                    networkManager.getLocalized("app-cancel"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            shazamRunning = false;
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            getSongDetailsWithShazam();
        }
    }

    /**
     * Sends the actual station and server to getShazam with the cover hidden behind the spinner.
     * When the answer arrives on the UI thread, the cover returns, a toast shows "artist - title"
     * or the localized failure text for a null result, and shazamRunning is cleared.
     */
    protected void getSongDetailsWithShazam() {
        containerLayout.findViewById(R.id.album_cover_container).setVisibility(View.GONE);
        spinKitView.setVisibility(View.VISIBLE);
        networkManager.getShazam(radioManager.getActualStation(), radioManager.getActualServer(), new Callback<ShazamData>() {
            @Override
            public void handle(ShazamData result) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spinKitView.setVisibility(View.GONE);
                            containerLayout.findViewById(R.id.album_cover_container).setVisibility(View.VISIBLE);
                            if (result != null) {
                                SongDetails songDetails = new SongDetails();
                                songDetails.setRs_artist(result.getArtist());
                                songDetails.setRs_track(result.getTitle());
                                songDetails.setITunesImageUrl(result.getItunes());
                                songDetails.setYTImageUrl(result.getYoutube());
                                songDetails.setImageUrl(radioManager.getActualStation().getSettings().getPlay_250_250());
                                Toast.makeText(getActivity(), result.getArtist() + " - " + result.getTitle(), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), networkManager.getLocalized("app-shazam-fail"), Toast.LENGTH_LONG).show();
                            }
                            shazamRunning = false;
                        }
                    });
                }
            }
        });
    }

    @Click(R.id.btnRec)
    public void recordPressed() {

        RadioStation actualStation = radioManager.getActualStation();
        if (actualStation == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("station_id", actualStation.getRid());
        bundle.putString("station_name", actualStation.getR_name());


        if (!BillingFactory.getInstance(getActivity()).allowRestrictedArea()) {
            BillingFactory.getInstance(getActivity()).openPaymentLayer(getActivity(), networkManager.getLocalized("app-rec_title"));
            bundle.putString("is_subscribed", "0");
            firebaseManager.logEvent("record_pressed", bundle);
        } else {
            bundle.putString("is_subscribed", "1");
            firebaseManager.logEvent("record_pressed", bundle);
            if (this.playerManager.isRecording() && RecordService.CONVERTER_RUNNING) {
                DialogBoxService.getInstance().showDialog(getActivity(),
                        networkManager.getLocalized("app-attention"),
                        networkManager.getLocalized("app-record-cstart"),
                        networkManager.getLocalized("app-ok"),
                        0, null);
                return;
            }
            // The permission request does not block; the dialog below opens at once, whatever the
            // user answers.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                requestPermission(getActivity());
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(networkManager.getLocalized(this.playerManager.isRecording() ? "app-rec_stop_title" : "app-rec_title"));
            String message = this.playerManager.isRecording() ?
                    networkManager.getLocalized("app-rec_stop_message") :
                    networkManager.getLocalized("app-rec-start-copyright") +
                            "\r\n\r\n" +
                            networkManager.getLocalized("app-rec_message");
            builder.setMessage(message);
            builder.setPositiveButton(
                    networkManager.getLocalized("app-ok"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Passed to playPauseRecord in the catch below, so a failed start
                            // sends a stop to the tracker.
                            Boolean shouldRec = false;
                            if (!playerManager.isRecording()) {
                                // The stream type is detected on a background thread because
                                // detectStreamType probes the URL over the network. The recording
                                // reads ACT_REC_FILE_EXT only when its file is finished.
                                new Thread(new Runnable() {
                                    public void run() {
                                        String url = radioManager.getRecActualServer().getRsu_url();
                                        // Runs in parallel with the start below; nothing here
                                        // waits for the extension to be set.
                                        RecordService.ACT_REC_FILE_EXT = RecordService.detectStreamType(url);

                                    }
                                }).start();

                                // Produces a two-digit year, month and day, then hour, minute and
                                // second joined by underscores, in the device's default locale and
                                // time zone.
                                SimpleDateFormat fileNameDateFormat = new SimpleDateFormat("yy-MM-dd HH_mm_ss");

                                // stopRecording joins this name with ACT_REC_FILE_EXT to build the
                                // path it reports.
                                RecordService.ACT_REC_FILE_NAME = radioManager.getActualStation().getR_urlname()+"_" + fileNameDateFormat.format(new Date());

                                // Scales the record button between its current size and 1.2x, each
                                // half taking 1000 ms, reversing forever until stopRecording
                                // cancels it through the tag.
                                ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(recordButton,
                                        PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                                        PropertyValuesHolder.ofFloat("scaleY", 1.2f));
                                scaleDown.setDuration(1000);

                                scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
                                scaleDown.setRepeatMode(ObjectAnimator.REVERSE);
                                scaleDown.start();
                                recordButton.setTag(scaleDown);

                                try {
                                    playPauseRecord(true);
                                    // The recording flag is set only after playPauseRecord
                                    // returns, so a start that throws leaves isRecording() false.
                                    playerManager.setRecording(true);
                                } catch (Exception e) {
                                    playPauseRecord(shouldRec);
                                }
                            } else {
                                // This path only stops the download; stopRecording is what clears
                                // the flag and the pulse.
                                playPauseRecord(false);
                            }
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(
                    networkManager.getLocalized("app-cancel"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            if(!this.playerManager.isRecording()) {
                builder.setNeutralButton(networkManager.getLocalized("app-rec-info-btn"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://euipo.europa.eu/ohimportal/es/web/observatory/faqs-on-copyright-es#8"));
                        startActivity(browserIntent);
                    }
                });
            }

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Does nothing unless a recording is running. It clears the flag, stops the download and
     * clears view animations; if the button has no animator tag it returns before the dialog and
     * the log upload. Otherwise it cancels the pulse, scales the button back to 1x over 1000 ms
     * and shows a notice. A message equal to the localized recorder-error text is shown alone, and
     * any other text follows the localized end-of-recording text; then the log buffer is sent.
     */
    public void stopRecording(String errorMessage) {

        if (this.playerManager.isRecording()) {
            this.playerManager.setRecording(false);
            playPauseRecord(false);
            recordButton.clearAnimation();

            if(recordButton.getTag() == null)
                return;

            ((ObjectAnimator) recordButton.getTag()).cancel();
            ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(recordButton,
                    PropertyValuesHolder.ofFloat("scaleX", 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f));
            scaleDown.setDuration(1000);
            scaleDown.start();

            // Built from DOWNLOAD_DIRECTORY and written only to the log; the dialog shows the
            // readable path that the caller passes in.
            String downloadPath = RadioApplication.DOWNLOAD_DIRECTORY + "/"+ RecordService.ACT_REC_FILE_NAME + "." + RecordService.ACT_REC_FILE_EXT;

            MyLog.addMessage(downloadPath);

            // For example, stopRecording() passes "<readable dir>/abc_x.mp3", so the dialog reads
            // the localized end text, a space, then that path.
            String message = networkManager.getLocalized("app-recorder-error").equals(errorMessage) ? errorMessage : (networkManager.getLocalized("app-record-cend") + " " + errorMessage);
            DialogBoxService.getInstance().showDialog(getActivity(),
                    networkManager.getLocalized("app-attention"),
                    message,
                    networkManager.getLocalized("app-ok"),
                    0, null);
            MyLog.addMessage(errorMessage);
            NetworkManager.getInstance().sendLogToAdmin(null, MyLog.getBuffer(true));
        }
    }

    /**
     * Builds the readable save path from DOWNLOAD_DIRECTORY_READABLE, the current file name and
     * extension: name "abc_x" with extension "mp3" gives "<readable dir>/abc_x.mp3", which becomes
     * the dialog's message.
     */
    public void stopRecording() {
        String recordedFile = RecordService.ACT_REC_FILE_NAME + "." + RecordService.ACT_REC_FILE_EXT;
        String savePath = RadioApplication.DOWNLOAD_DIRECTORY_READABLE;
        String recordedFileSave = String.format("%s/%s", savePath, recordedFile);
        stopRecording(recordedFileSave);
    }

    /**
     * Taken from the application on each playPauseRecord call and kept here afterwards.
     */
    private RecordTracker recordTracker;
    /**
     * AndroidAnnotations runs this on the UI thread. It first stores the current activity and
     * network manager in RecordService's static fields, then passes the resolved URL to the
     * application's RecordTracker.
     */
    @UiThread
    public void playPauseRecord(Boolean shouldRec) {
        RecordService.mainActivity = (MainActivity) getActivity();
        RecordService.networkManager = networkManager;

        // When no actual server exists, recordUrl keeps whatever an earlier call stored in it.
        if (radioManager.getActualServer() != null) {
            // The station check uses getActualServer(), but the URL comes from
            // getRecActualServer(). If only the first is non-null, the getRsu_url() call fails. If
            // both are null, recordUrl keeps its last value and is then parsed as is.
            recordUrl = radioManager.getRecActualServer().getRsu_url();
            // Some streams are recorded from a direct server address instead
            if(!recordUrl.contains("radio-zu") && !recordUrl.contains("romantic-fm")){

            }else{
                recordUrl =  recordUrl.replace("https://stream.example", "http://203.0.113.10:8000");
            }
        }
        RadioApplication app = ((RadioApplication) getActivity().getApplication());
        // A fresh renderers factory is built on each toggle, with the argument false.
        RenderersFactory renderersFactory = app.buildRenderersFactory(false);
        recordTracker = app.getRecordTracker();
        // shouldRec true starts the download of recordUrl and false stops it. The label and "mp3"
        // format are passed as fixed values whatever the stream type is.
        recordTracker.toggleDownload("Some Radio", Uri.parse(recordUrl), "mp3", renderersFactory, shouldRec);
    }

    /**
     * Posts to the UI thread; there it kills and unposts any earlier error timer, then schedules a
     * new one 2000 ms later. The timer calls stopRecording with the localized recorder-error text,
     * which is shown without the end-of-recording prefix. getActivity() must be non-null when this
     * is called.
     */
    public void handleRecordError() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler errorHandler = new Handler();
                if (errorHTimer != null) {
                    errorHTimer.kill();
                    errorHandler.removeCallbacks(errorHTimer);
                }
                errorHTimer = new KillableRunnable() {
                    @Override
                    public void doWork() {
                        stopRecording(networkManager.getLocalized("app-recorder-error"));
                    }
                };

                errorHandler.postDelayed(errorHTimer, 2000);
            }
        });
    }

    /**
     * Asks only when WRITE_EXTERNAL_STORAGE is not yet granted; the answer arrives later at the
     * activity under REQUEST_WRITE_STORAGE.
     */
    private void requestPermission(Activity context) {
        int writeExternalPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasStoragePermission = writeExternalPermission == PackageManager.PERMISSION_GRANTED;

        if (!hasStoragePermission) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lastOrientation = getActivity().getResources().getConfiguration().orientation;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The activity must be a MainActivity with a player fragment; any failure, including a bad
     * cast, is only logged.
     */
    @Click(R.id.serverSelectorContainer)
    public void songTitlePressed() {
        try {
            ((MainActivity) getActivity()).getPlayerFragment().songButtonClicked(true);
        } catch (Exception e) {
            networkManager.sendLogToAdmin(e);
        }
    }

    /**
     * Read by updateViews to choose between the song history and the player's song details.
     */
    public boolean getIsAdSelected(){
        return this.isAdSelected;
    }

    /**
     * Tap entry point; it passes false for calledFromEvent.
     */
    @Click(R.id.btnAd)
    public void adButtonPressed(){
        this.adButtonPressed(false);
    }

    /**
     * Switches to ad mode: the ad button turns white, the cover button unselected, the banner
     * shows, the album is hidden, an event is logged when a station exists, and a broadcast is
     * sent. Any exception sets isAdSelected to false, even if some views have already switched.
     */
    public void adButtonPressed(Boolean calledFromEvent) {
        try {

            this.isAdSelected = true;
            boritoButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.unselectedColor));
            adButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
            setAdLayoutVisibility(View.VISIBLE);
            albumContainer.setVisibility(View.GONE);

            if (radioManager.getActualStation() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("station_id", radioManager.getActualStation().getRid());
                bundle.putString("station_name", radioManager.getActualStation().getR_name());
                firebaseManager.logEvent("ads_pressed", bundle);
            }
            refreshMediaSession();
        } catch (Exception e) {
            this.isAdSelected = false;
            if(this.networkManager != null){
                this.networkManager.sendLogToAdmin(e);
            }
            MyLog.addMessage("adButtonPressed", e);
        }
    }

    /**
     * Sends an implicit broadcast with action "nowplaying.adbtn.press" and no extras.
     */
    private void refreshMediaSession(){
        Intent intent = new Intent();
        intent.setAction("nowplaying.adbtn.press");
        getActivity().sendBroadcast(intent);
    }

    /**
     * Tap entry point; it passes false for calledFromEvent.
     */
    @Click({R.id.btnBorito})
    public void boritoButtonPressed(){
        this.boritoButtonPressed(false);
    }

    /**
     * Switches to cover mode, mirroring adButtonPressed, and also fetches the song history because
     * the carousel is now visible. Any exception sets isAdSelected back to true.
     */
    public void boritoButtonPressed(Boolean calledFromEvent) {
        try {
            this.isAdSelected = false;
            adButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.unselectedColor));
            boritoButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
            setAdLayoutVisibility(View.GONE);
            albumContainer.setVisibility(View.VISIBLE);

            if (radioManager.getActualStation() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("station_id", radioManager.getActualStation().getRid());
                bundle.putString("station_name", radioManager.getActualStation().getR_name());
                firebaseManager.logEvent("albumart_pressed", bundle);
            }
            refreshMediaSession();
            updateSongList();
        } catch (Exception e) {
            this.isAdSelected = true;
            if(this.networkManager != null){
                this.networkManager.sendLogToAdmin(e);
            }
            MyLog.addMessage("adButtonPressed2", e);
        }

    }

    /**
     * Opens the payment layer under the remove-ads title and logs a "noAdsButton" event with the
     * value "click".
     */
    @Click(R.id.noAdsBtn)
    public void noAdsButtonPressed() {
        Log.e("K","noAdsButtonPressed");
        BillingFactory.getInstance(getActivity()).openPaymentLayer(getActivity(), networkManager.getLocalized("app-remove-ads"));
        firebaseManager.logEvent("noAdsButton", "click");
    }

    /**
     * Without restricted-area access, it loads the main ads (errors only logged), shows the no-ads
     * button when extra ads are allowed and starts in ad mode. With access, it starts in cover
     * mode, hides the toggle row and gives the album layout full size. Then it builds the carousel
     * and server list, sets the container orientation, registers the state delegates and refreshes
     * the views.
     */
    @AfterViews
    public void init() {

        if (!BillingFactory.getInstance(getActivity()).allowRestrictedArea()) {

            MyLog.addMessage("Reklám refresh!");
            try {
                AdFactory.getInstance(getActivity()).showMainRadioAds(getActivity());
            } catch (Exception ee) {
                Log.e("K", ee.toString());
            }

            if(AdmobHelper.getInstance().allowExtraAds(getActivity())) {
                noAdsButton.setVisibility(View.VISIBLE);
            }
            this.isAdSelected = true;

        } else {
            this.isAdSelected = false;
            buttonsLayout.setVisibility(View.GONE);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 10, 0, 0);
            albumArtLayout.setLayoutParams(layoutParams);
        }

        initSongListRecyclerView();
        spinKitView.setVisibility(View.GONE);

        initServerSelector();

        if (containerLayout != null) {
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                containerLayout.setOrientation(LinearLayout.VERTICAL);
            } else {
                containerLayout.setOrientation(LinearLayout.HORIZONTAL);
            }
        }

        // Keeps the play button icon in step with every playback state change, including ones not
        // started from this screen.
        playerManager.addDelegate(new PlayerManager.StateUpdate() {
            @Override
            public void actualStateUpdated(PlaybackStateCompat state) {
                if (playPauseButton != null) {
                    setBigPlayButtonImage();
                }
            }
        });

        // On each state change, rebinds the server list to the current station's servers and
        // highlights the actual server; indexOf gives -1 when that server is not in the list.
        playerManager.addDelegate(new PlayerManager.StateUpdate() {
            @Override
            public void actualStateUpdated(PlaybackStateCompat state) {
                if (radioManager.getActualStation() == null) {
                    return;
                }
                serverListAdapter.setActRadioStation(radioManager.getActualStation());
                List<StreamServer> servers = radioManager.getActualStation().getServers();
                serverListAdapter.setDataset(servers);
                serverListAdapter.setSelectedItem(radioManager.getActualStation().getServers().indexOf(radioManager.getActualServer()));
                serverListAdapter.notifyDataSetChanged();
            }
        });
        updateViews();
        try {
            // The cast button is looked up in the activity's layout, not the fragment's; any
            // exception here is discarded.
            MediaRouteButton mediaRouteButton = getActivity().findViewById(R.id.castButton);
            CCastService.getInstance().initCastButton(getActivity(), mediaRouteButton);
        }catch(Exception ee){

        }
    }

    /**
     * Builds a horizontal carousel layout in circular mode. The zoom listener scales items by
     * distance from the centre, and CenterScrollListener snaps the nearest item to the centre
     * after a scroll. Selecting an item copies its song text into songTitle, and item clicks go to
     * songListClickedListener when one is set. Failures are logged and leave the carousel unbound.
     */
    void initSongListRecyclerView() {
        try {
            songListAdapter = new HorizontalSongListAdapter();
            songListAdapter.setListener(() -> {
                if (songListClickedListener != null) {
                    songListClickedListener.onSongListClicked();
                }
            });
            final CarouselLayoutManager horizontalManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, true);
            horizontalManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());

            if (songTitle != null) {
                // Registered only when the title view exists; otherwise selection changes update
                // nothing.
                horizontalManager.addOnItemSelectionListener(position -> songTitle.setText(songListAdapter.getSongAt(position)));
            }
            recyclerView.setHasFixedSize(true);
            albumArtList.setLayoutManager(horizontalManager);
            albumArtList.setAdapter(songListAdapter);
            albumArtList.addOnScrollListener(new CenterScrollListener());
        } catch (Exception ex) {
            networkManager.sendLogToAdmin(ex);
            MyLog.addMessage("initSongListRecyclerView", ex);
        }
    }

    /**
     * The activity must be a MainActivity; its sliding panel gets the server list as its
     * scrollable child.
     */
    public void setScrollableList() {
        ((MainActivity) getActivity()).getSlidingUpPanelLayout().setScrollableView(recyclerView);
    }

    /**
     * Refreshes everything when the screen returns, since state may have changed while it was
     * hidden.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateViews();

    }

    /**
     * Refreshes the toggle state first; that step can run before the views exist, so its failure
     * is only logged. Then, with a station set, it reloads ads for users without access at most
     * every 120 s. For example, with lastAdRefresh 1000, a call at 1100 skips (1000 < 980 is
     * false) and a call at 1121 reloads. Finally it refreshes the server row and either loads the
     * song history (cover mode) or shows the player's song details.
     */
    @Override
    public void updateViews() {
        try {
            refreshAdsCoverBtnStatus();
        }catch(Exception e){
            Log.d("Early call", e.getMessage());
        }

        if (radioManager == null || radioManager.getActualStation() == null) {
            return;
        }

        long now = System.currentTimeMillis() / 1000;
        if(lastAdRefresh < (now-120)) {
            lastAdRefresh = now;
            if (!BillingFactory.getInstance(getActivity()).allowRestrictedArea()) {
                AdFactory.getInstance(getActivity()).showMainRadioAds(getActivity());
            }
        }

        initServerSelectorView(true);
        if(!getIsAdSelected()) {
            updateSongs();
        }else{
            SongDetails songDetails = this.playerManager.getSongDetails();
            if(songDetails != null){
                // An empty or null track shows the artist alone; otherwise the text is "artist -
                // track".
                songTitle.setText((songDetails.getTrack() != null && !songDetails.getTrack().equals("")) ? String.format("%s - %s", songDetails.getArtist(), songDetails.getTrack()) : songDetails.getArtist());
            }else{
                setEmptyHistoryList();
            }
        }

    }

    /**
     * Fetches the history for the actual station and server. The answer is handled only while the
     * activity is alive, on the UI thread. A non-empty list is reversed in place and shown with
     * the last item selected. The first fill jumps there, and later fills scroll smoothly. An
     * empty list shows the placeholder, and any exception, such as a null result, is logged with
     * the result's text.
     */
    private void updateSongList() {

        networkManager.songs(radioManager.getActualStation(), radioManager.getActualServer(), new Callback<List<SongDetails>>() {
            @Override
            public void handle(final List<SongDetails> result) {
                if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (result.size() > 0 && albumArtList != null) {
                                    // For example, [A, B, C] becomes [C, B, A]; the carousel then
                                    // moves to index 2 and the title shows A, the response's first
                                    // element.
                                    Collections.reverse(result);
                                    if (songListAdapter.songList.size() > 0) {
                                        songListAdapter.setItems(result);
                                        albumArtList.smoothScrollToPosition(result.size() - 1);
                                    } else {
                                        songListAdapter.setItems(result);
                                        albumArtList.scrollToPosition(result.size() - 1);
                                    }
                                    songTitle.setText(songListAdapter.getSongAt(result.size() - 1));

                                } else {
                                    setEmptyHistoryList();
                                }
                            } catch (Exception e) {
                                networkManager.sendLogToAdmin(e, "Result: " + String.valueOf(result));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Skips the request when no station is set, since the request needs the station.
     */
    private void updateSongs() {
        if (radioManager.getActualStation() == null) {
            return;
        }

        updateSongList();
    }

    /**
     * The placeholder text comes from the current program title, or the station slogan when the
     * title is null or empty; the station name set first is always overwritten. With text, it
     * becomes both the title and the placeholder's artist. Without it, the title is left as it was
     * and only the placeholder's track gets the station name. getActProgram() must be non-null
     * here.
     */
    private void setEmptyHistoryList() {
        RadioStation actRadioStation = radioManager.getActualStation();
        if (actRadioStation != null && songTitle != null) {
            SongDetails placeholderSong = new SongDetails();
            String placeholderText = actRadioStation.getR_name();

            if (actRadioStation.getActProgram().getTitle() != null && !actRadioStation.getActProgram().getTitle().equals("")) {
                placeholderText = actRadioStation.getActProgram().getTitle();
            } else {
                placeholderText = actRadioStation.getR_slogen();
            }
            if (Util.NotNullOrEmpty(placeholderText)) {
                songTitle.setText(placeholderText);
                placeholderSong.setRs_artist(placeholderText);
            } else {
                placeholderSong.setRs_track(actRadioStation.getR_name());
            }

            placeholderSong.setImageUrl(actRadioStation.getSettings().getPlay_250_250());
            // Replaces the carousel contents with the single placeholder song, so
            // startLyricsProcess finds no rs_id and returns at once.
            songListAdapter.setItems(Arrays.asList(placeholderSong));
        }

    }

    /**
     * isRS is not read; any exception from the setup is logged with the station name, or "-" when
     * none is set.
     */
    private void initServerSelectorView(Boolean isRS) {

        try {
            setServerSelectorView();
        } catch (Exception ex) {
            RadioStation actualStation = radioManager.getActualStation();
            networkManager.sendLogToAdmin(ex, "ACT RADIO: " + (actualStation != null ? actualStation.getR_name() : "-"));
        }
    }

    /**
     * Hides the grid list and shows the single server row. The click listener is set only when an
     * actual server exists, so without one the row keeps any earlier listener. Opening the dialog
     * returns the station from podcast mode (type 0, index -1) even if the user then cancels. The
     * ArrayAdapter labels each server by its toString().
     */
    private void setServerSelectorView() {
        if (radioManager.getActualStation() == null || getActivity() == null || getActivity().getResources() == null) {
            return;
        }

        this.recyclerView.setVisibility(View.GONE);
        serverItemContainer.setVisibility(View.VISIBLE);

        if (radioManager.getActualServer() != null) {

            selectedServerName.setText(radioManager.getActualServer().getFormattedName());
            serverItemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(networkManager.getLocalized("app-servers_title"));

                    RadioStation radioStation = radioManager.getActualStation();
                    if (radioStation == null) {
                        return;
                    }
                    radioStation.setStationType(0);
                    radioStation.setActPodcastIndex(-1);

                    final List<StreamServer> servers = radioStation.getServers();
                    final ArrayAdapter<StreamServer> arrayAdapter = new ArrayAdapter<StreamServer>(getActivity(), android.R.layout.select_dialog_item);
                    arrayAdapter.addAll(servers);
                    builder.setNegativeButton(
                            networkManager.getLocalized("app-cancel"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // which is the index into servers, the same list added to the
                                // adapter, so the two stay aligned.
                                StreamServer newSelected = servers.get(which);
                                radioManager.setActualServer(newSelected);
                                selectedServerName.setText(radioManager.getActualServer().getFormattedName());
                                // connect() is called after the new server is stored so the player
                                // opens the chosen stream.
                                playerManager.connect();
                            } catch (Exception ex) {
                                networkManager.sendLogToAdmin(ex);
                                MyLog.addMessage("selectedServerName.setText", ex);
                            }
                        }
                    });
                    builder.show();
                }
            });
        }
    }

    /**
     * Must run after view injection and before the state delegates fire, because they use
     * serverListAdapter. The four status texts are passed in the order connected, error,
     * connecting, buffering. Picking a server leaves podcast mode, stores the server and
     * reconnects the player.
     */
    private void initServerSelector() {

        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);

        serverListAdapter = new NowPlayingServerListAdapter(getActivity(), Collections.emptyList());
        serverListAdapter.setTexts(networkManager.getLocalized("app-server_connected"),
                networkManager.getLocalized("app-server_error"),
                networkManager.getLocalized("app-server_connecting"),
                networkManager.getLocalized("app-server_buffering"));
        serverListAdapter.setOnItemClickListener(new NowPlayingServerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StreamServer item) {
                RadioStation radioStation = radioManager.getActualStation();
                if (radioStation != null) {
                    radioStation.setStationType(0);
                    radioStation.setActPodcastIndex(-1);
                }
                radioManager.setActualServer(item);
                playerManager.connect();
            }
        });

        recyclerView.setAdapter(serverListAdapter);
    }

    /**
     * With restricted-area access, it hides the ads and the toggle row, shows the album and gives
     * the album layout full size; it returns early when buttonsLayout or albumArtList is not yet
     * injected. Otherwise it tints the two buttons from isAdSelected and shows the ads in ad mode.
     * In ad mode it does not hide albumContainer, and the no-ads button is only ever made visible,
     * never hidden, here.
     */
    private void refreshAdsCoverBtnStatus(){
        if (BillingFactory.getInstance(getActivity()).allowRestrictedArea()) {
            if(buttonsLayout == null || albumArtList == null)
                return;
            setAdLayoutVisibility(View.GONE);
            buttonsLayout.setVisibility(View.GONE);
            this.albumContainer.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 10, 0, 0);
            albumArtLayout.setLayoutParams(layoutParams);
        }else{
            if(this.isAdSelected){
                boritoButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.unselectedColor));
                adButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
                setAdLayoutVisibility(View.VISIBLE);
            }else{
                adButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.unselectedColor));
                boritoButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
                setAdLayoutVisibility(View.GONE);
                this.albumContainer.setVisibility(View.VISIBLE);
            }
            if(!BillingFactory.getInstance(getActivity()).allowRestrictedArea() && AdmobHelper.getInstance().allowExtraAds(getActivity())) {
                noAdsButton.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Only the container chosen by the helper type string is changed; the other keeps its
     * visibility.
     */
    private void setAdLayoutVisibility(int status){
        if(AdFactory.getInstance(getActivity()).getAdhelperType().equals("Huaw")){
            this.adLayoutHW.setVisibility(status);
        }else{
            this.adLayoutAD.setVisibility(status);
        }
    }

    /**
     * Listener interface to listen to song list clicks.
     */
    public interface SongListClickedListener {
        /**
         * Called each time an item in the song carousel is clicked.
         */
        void onSongListClicked();

    }

    /**
     * May be null; the carousel click handler checks it before calling.
     */
    SongListClickedListener songListClickedListener;

    /**
     * Replaces any earlier listener; passing null stops the forwarding of carousel clicks.
     */
    public void setOnSongListListener(SongListClickedListener listener) {
        this.songListClickedListener = listener;
    }
}

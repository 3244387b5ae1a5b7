package hu.welvirel.onlineradioapplication.activity.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.activity.fragment.player.NowPlayingFragment;
import hu.welvirel.onlineradioapplication.activity.fragment.player.NowPlayingFragment_;
import hu.welvirel.onlineradioapplication.activity.fragment.player.PodcastListFragment;
import hu.welvirel.onlineradioapplication.activity.fragment.player.PodcastListFragment_;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.util.RadioSlidingUpPanel;
import hu.welvirel.onlineradioapplication.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * The sliding player panel: a header that is the mini player while the panel is collapsed, and
 * two pages below it, the now-playing page and the podcast list of the actual station.
 */
public class RadioPlayerFragment extends Fragment {

    /**
     * Request code of the alarm screen started from the player; MainActivity.onDestroy finishes it.
     */
    public static final int ALARM_ACTIVITY_CODE = 120;

    /**
     * Panel phases: collapsed (mini player), middle (sliding or collapsing), expanded (full
     * player).
     */
    private static final int PHASE_COLLAPSED = 1;
    private static final int PHASE_MIDDLE = 2;
    private static final int PHASE_EXPANDED = 3;

    RadioManager radioManager;
    PlayerManager playerManager;
    NetworkManager networkManager;
    FirebaseManager firebaseManager;

    View playerHeader;
    ImageView stationLogo;
    TextView stationName;
    ImageButton likeButton;
    ImageButton playPauseButton;
    Button backButton;
    View nowContainer;
    View podcastContainer;

    /**
     * Both pages exist from construction on, so callers never get null. The now-playing page
     * lives in the activity's fragment manager (MainActivity.getNowPlayingFragment finds it
     * there), the podcast list in this fragment's own.
     */
    NowPlayingFragment_ nowPlayingFragment = new NowPlayingFragment_();
    /**
     * Final and created with the fragment, so getPodcastListFragment never gives null.
     */
    private final PodcastListFragment_ podcastListFragment = new PodcastListFragment_();

    /**
     * Starts collapsed; syncPhaseWithPanel corrects it from the real panel state on each header
     * refresh.
     */
    private int phase = PHASE_COLLAPSED;
    private boolean podcastPage = false;

    public PodcastListFragment getPodcastListFragment() {
        return podcastListFragment;
    }

    public void init() {
        // The song list button of the now-playing page opens the podcast page.
        nowPlayingFragment.setOnSongListListener(new NowPlayingFragment.SongListClickedListener() {
            @Override
            public void onSongListClicked() {
                songButtonClicked(true);
            }
        });
        // replace, not add: after MainActivity.resetPlayerFragment the previous now-playing page
        // still holds the container id. No back stack: back collapses the panel instead.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.now_fragment_container, nowPlayingFragment)
                .commit();
        // The podcast list is a child fragment, so it lives and dies with this fragment.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.podcast_fragment_container, podcastListFragment)
                .commit();

        // The mini player's play/pause image follows every playback state change.
        playerManager.addDelegate(new PlayerManager.StateUpdate() {
            @Override
            public void actualStateUpdated(PlaybackStateCompat state) {
                setPlayPauseImage();
            }
        });
        backButton.setText(networkManager.getLocalized("app-now-playing"));
        // Restores the page that was open before the view was recreated; podcastPage survives view
        // destruction.
        showPage(podcastPage);
        refreshHeader();
    }

    /**
     * The panel slide callbacks run on every frame, so each only records the phase and redraws the
     * header when the phase changes.
     */
    public void expandComplete() {
        setPhase(PHASE_EXPANDED);
    }

    public void collapseStart() {
        setPhase(PHASE_MIDDLE);
    }

    public void collapseComplete() {
        setPhase(PHASE_COLLAPSED);
    }

    /**
     * Only a real change redraws the header, so the per-frame slide callbacks stay cheap.
     */
    private void setPhase(int newPhase) {
        if (phase != newPhase) {
            phase = newPhase;
            applyPhase();
        }
    }

    /**
     * Collapsed: the mini player (logo, name, heart, play/pause). Expanded: the full player's
     * header, whose play/pause is the now-playing page's big button. In between neither control.
     */
    private void applyPhase() {
        // Without views the phase is still recorded, and the next refresh applies it.
        if (playerHeader == null) {
            return;
        }
        playerHeader.setBackgroundResource(phase == PHASE_EXPANDED ? R.color.player_header_full : R.color.player_header_mini);
        playPauseButton.setVisibility(phase == PHASE_COLLAPSED ? View.VISIBLE : View.GONE);
        // The back button shows only on the podcast page of the expanded player, where it returns
        // to the now-playing page.
        backButton.setVisibility(phase == PHASE_EXPANDED && podcastPage ? View.VISIBLE : View.GONE);
    }

    /**
     * Slide callbacks do not run when the panel changes state before its first layout, so the
     * phase is also read from the panel when the views are refreshed.
     */
    private void syncPhaseWithPanel() {
        // Assumes the fragment sits in MainActivity.
        RadioSlidingUpPanel panel = ((MainActivity) getActivity()).getSlidingUpPanelLayout();
        if (panel == null) {
            return;
        }
        SlidingUpPanelLayout.PanelState state = panel.getPanelState();
        if (state == SlidingUpPanelLayout.PanelState.EXPANDED) {
            expandComplete();
        } else if (state == SlidingUpPanelLayout.PanelState.COLLAPSED || state == SlidingUpPanelLayout.PanelState.HIDDEN) {
            collapseComplete();
        }
    }

    /**
     * Connects the actual station once after it was chosen: setActualStation allows it, and a
     * load that has connected already (or this call) clears the flag.
     */
    public void startStream() {
        if (radioManager.getActualStation() != null && radioManager.isCanConnect()) {
            // The flag is cleared before connecting, so a second call cannot connect again.
            radioManager.setCanConnect(false);
            playerManager.connect();
        }
    }

    /**
     * Refreshes the header and both pages; every part that has no view yet is skipped.
     */
    public void updateAllViews() {
        refreshHeader();
        if (nowPlayingFragment.getView() != null) {
            nowPlayingFragment.updateViews();
        }
        if (podcastListFragment.getView() != null) {
            podcastListFragment.updateViews();
        }
    }

    /**
     * Back to the now-playing page after a station load. A triggered load (media button next or
     * previous) has connected already; any other load starts the stream here.
     */
    public void resetToNowPlaying(Boolean triggered) {
        // The page switches first, so the refresh below draws the now-playing page that will be
        // visible.
        showPage(false);
        updateAllViews();
        // triggered must not be null, because unboxing it would throw.
        if (!triggered) {
            startStream();
        }
    }

    /**
     * true opens the podcast list of the actual station, false goes back to the now-playing page.
     */
    public void songButtonClicked(boolean showList) {
        showPage(showList);
    }

    private void showPage(boolean podcasts) {
        // Recorded even before the views exist, so init can restore the page.
        podcastPage = podcasts;
        applyPhase();
        if (nowContainer == null) {
            return;
        }
        nowContainer.setVisibility(podcasts ? View.GONE : View.VISIBLE);
        podcastContainer.setVisibility(podcasts ? View.VISIBLE : View.GONE);
        if (podcasts) {
            // The podcast list is refreshed only when it is shown and its view exists.
            if (podcastListFragment.getView() != null) {
                podcastListFragment.updateViews();
                podcastListFragment.setScrollableList();
            }
        } else if (nowPlayingFragment.getView() != null) {
            nowPlayingFragment.setScrollableList();
        }
    }

    private void refreshHeader() {
        if (playerHeader == null) {
            return;
        }
        syncPhaseWithPanel();
        setPlayPauseImage();
        RadioStation station = radioManager.getActualStation();
        // With no station, the name, logo and heart keep what they showed before.
        if (station == null) {
            return;
        }
        stationName.setText(station.getR_name());
        // A station without settings keeps the previous logo.
        if (station.getSettings() != null) {
            Glide.with(getActivity()).load(station.getSettings().getPlay_250_250()).into(stationLogo);
        }
        likeButton.setImageResource(radioManager.isLikedStation() ? R.drawable.sziv_full : R.drawable.sziv);
    }

    /**
     * Same rule as the now-playing page's big button: pause while a live stream plays or buffers,
     * play otherwise and always for a podcast.
     */
    private void setPlayPauseImage() {
        if (playPauseButton == null) {
            return;
        }
        RadioStation station = radioManager.getActualStation();
        PlaybackStateCompat state = playerManager.getCurrentState();
        // Station type 1 never shows pause, while a null station counts as live. A live stream in
        // STATE_BUFFERING shows pause; a type 1 station that is playing shows play.
        boolean playing = (station == null || station.getStationType() != 1) && state != null
                && (state.getState() == PlaybackStateCompat.STATE_PLAYING || state.getState() == PlaybackStateCompat.STATE_BUFFERING);
        playPauseButton.setImageResource(playing ? R.drawable.pause : R.drawable.play);
    }

    /**
     * The mini player's button does what the now-playing page's big button does.
     */
    public void playPausePressed() {
        // Before the now-playing page has a view, the button does nothing.
        if (nowPlayingFragment.getView() != null) {
            nowPlayingFragment.playTogglePressed();
        }
    }

    /**
     * Toggles the actual station in the liked set and sends the new set to the account, as the
     * media session's favourite action does.
     */
    public void likePressed() {
        RadioStation rs = radioManager.getActualStation();
        if (rs == null) {
            return;
        }
        Map<String, String> settings = new HashMap<>();
        // likeActionStation returns the liked set after the toggle, and the whole set is sent as
        // "fav", not just this station.
        settings.put("fav", Util.transferArray(radioManager.likeActionStation(rs)));
        networkManager.saveSetting(settings, null);

        // The heart is redrawn from the liked state after the toggle.
        likeButton.setImageResource(radioManager.isLikedStation() ? R.drawable.sziv_full : R.drawable.sziv);

        Bundle bundle = new Bundle();
        bundle.putString("station_id", rs.getRid());
        bundle.putString("station_name", rs.getR_name());
        firebaseManager.logEvent("station_like", bundle);
    }

    public void backPressed() {
        songButtonClicked(false);
    }
}

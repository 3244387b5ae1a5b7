/*
 * Shows a station's podcast list in a scrolling list and connects taps in it to playback, date
 * selection and seeking. initList (reached through init) builds the adapter with an empty list and
 * wires four adapter callbacks. updateViews then loads the default list whenever the current
 * station changes, and further pages load as the user scrolls. Network callbacks come back off the
 * UI thread, so each result is checked against a missing activity and then applied inside
 * runOnUiThread. The date and time popups store their choice in selectedDate or selectedTimePick
 * before running the caller's follow-up, so those fields always hold the latest choice when the
 * follow-up reads them.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.PodcastDetails;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.util.Callback;
import hu.welvirel.onlineradioapplication.util.Util;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PodcastListFragment extends PlayerBaseFragment {
    public FirebaseManager firebaseManager;

    private PodcastListAdapter mAdapter;

    public NetworkManager networkManager;

    public RecyclerView recyclerView;

    public PlayerManager playerManager;

    public RadioManager radioManager;

    public ShimmerFrameLayout shimmerFrameLayout;

    /**
     * Holds the most recently opened picker popup; each open replaces it, so hideDateTimePicker
     * can only dismiss the latest one.
     */
    private PopupWindow popup;
    /**
     * Set by the date picker's OK button; used for date-filtered reloads and for every page
     * loadMore requests.
     */
    private Date selectedDate = new Date();
    /**
     * Filled with the keys "sec", "min" and "hour" by the time picker's OK button before its
     * callback runs; the seek callback unboxes all three.
     */
    private Map<String, Integer> selectedTimePick = new HashMap<>();

    /**
     * Adapter position of the last tapped row, header included; updatePodcastCurrentTime uses it
     * to find the row whose time label it refreshes.
     */
    private int lastPodcastPos = 0;
    /**
     * Time in milliseconds when the current loading animation started, read by stopLoading to
     * enforce the minimum display time.
     */
    private long animStart = 0;
    /**
     * Compared by reference in updateViews so the list is fetched again only when a different
     * station object becomes current.
     */
    private RadioStation lastStation = null;

    /**
     * Uses networkManager, radioManager, playerManager, firebaseManager and recyclerView, so these
     * must already be set when init is called.
     */
    private void initList() {
        mAdapter = new PodcastListAdapter(getActivity(), Collections.<PodcastDetails>emptyList(), networkManager.getLocalized("app-prev-podcast-title"));

        mAdapter.setOnItemClickListener(new PodcastListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PodcastDetails item, Boolean isPlaying, int listPosition) {
                // Recorded before the play/pause decision so progress updates go to this row even
                // when the tap only pauses.
                lastPodcastPos = listPosition;
                RadioStation station = radioManager.getActualStation();

                if (isPlaying) {
                    playerManager.pause();
                } else {
                    // Marks the station as playing a podcast; the seek handler returns early while
                    // the type is still 0.
                    station.setStationType(1);
                    ((MainActivity) getActivity()).getNowPlayingFragment().setBigPlayButtonImage();

                    // list positions are shifted by one because of the header cell
                    if (station.getActPodcastIndex() == listPosition - 1) {
                        // The same episode is already loaded, so playback resumes instead of
                        // reconnecting.
                        playerManager.play();
                    } else {
                        // A different episode: store its zero-based index and details on the
                        // station, then reconnect the player so the new source is used.
                        station.setActPodcastIndex(listPosition - 1);
                        station.setActPodcast(item);
                        playerManager.connect();
                    }
                }

                ((MainActivity) getActivity()).getPlayerFragment().updateAllViews();
            }
        });

        mAdapter.setHeaderClickListener(new PodcastListAdapter.OnHeaderClickListener() {
            @Override
            public void onClick() {
                // Logs which station the user opened the date selector for.
                Bundle bundle = new Bundle();
                bundle.putString("station_id", radioManager.getActualStation().getRid());
                bundle.putString("station_name", radioManager.getActualStation().getR_name());
                firebaseManager.logEvent("song_date_selector", bundle);

                // Mode 1 shows only the date picker; this runnable runs after OK has stored the
                // picked day in selectedDate.
                openDatePicker(1, new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) {
                                    return;
                                }

                                ((MainActivity) getActivity()).getNowPlayingFragment().reloadRadioStreamAfterPodcast(true);
                                startLoading();
                                // An empty last ID requests the first page for the picked date.
                                networkManager.getPodcasts(radioManager.getActualStation(), selectedDate, "", new Callback<List<PodcastDetails>>() {
                                    @Override
                                    public void handle(final List<PodcastDetails> result) {
                                        if (getActivity() == null) {
                                            return;
                                        }

                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // An empty result keeps the old list and shows the
                                                // no-result toast through stopLoading(true).
                                                if (result.size() > 0) {
                                                    mAdapter.setDataset(result);
                                                    mAdapter.setActiveListItem(null);
                                                    mAdapter.notifyDataSetChanged();
                                                    stopLoading(false);
                                                } else {
                                                    stopLoading(true);
                                                }

                                                // The list is registered with the sliding panel and
                                                // scrolled to the top in both cases.
                                                setScrollableList();
                                                recyclerView.scrollToPosition(0);
                                            }
                                        });
                                    }
                                });
                            }
                        }
                );
            }
        });

        mAdapter.setLastItemLoadListener(new PodcastListAdapter.OnLastItemLoadListener() {
            @Override
            public void onLoad() {
                loadMore();
            }
        });

        mAdapter.setSeekClickListener(new PodcastListAdapter.OnSeekClickListener() {
            @Override
            public void onClick() {
                Bundle bundle = new Bundle();
                bundle.putString("station_id", radioManager.getActualStation().getRid());
                bundle.putString("station_name", radioManager.getActualStation().getR_name());
                firebaseManager.logEvent("podcast_seek", bundle);

                // Closes any open picker before the time picker replaces the popup field.
                hideDateTimePicker();
                // Seeking only applies while a podcast is playing (type set to 1 by an item tap);
                // on a live stream (type 0) nothing opens.
                if (radioManager.getActualStation().getStationType() == 0)
                    return;
                openTimePicker(2, new Runnable() {
                    @Override
                    public void run() {
                        networkManager.getPodcasts(radioManager.getActualStation(), selectedDate, "", new Callback<List<PodcastDetails>>() {
                            @Override
                            public void handle(List<PodcastDetails> result) {
                                if (getActivity() == null) {
                                    return;
                                }

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Converts the picked time to seconds, for example 1 h 2
                                        // min 5 s gives 5 + 2*60 + 1*3600 = 3725.
                                        int seconds = selectedTimePick.get("sec") + selectedTimePick.get("min") * 60 + selectedTimePick.get("hour") * 60 * 60;
                                        firebaseManager.logEvent("BackgroundAudioService_", "PF-308");
                                        playerManager.seekToPodcast(seconds);
                                    }
                                });
                            }
                        });

                    }
                });
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        // Row heights vary, so the list is not marked as fixed size.
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void init() {
        initList();
    }

    @Override
    public void updateViews() {
        // A null radioManager means the fragment is not yet set up and nothing is fetched.
        if (radioManager != null && radioManager.getActualStation() != lastStation) {
            lastStation = radioManager.getActualStation();
            startLoading();
            // Null date and null last ID ask for the station's default podcast list.
            networkManager.getPodcasts(radioManager.getActualStation(), null, null, new Callback<List<PodcastDetails>>() {
                @Override
                public void handle(final List<PodcastDetails> result) {
                    if (getActivity() == null) {
                        return;
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any failure while applying the result is reported together with the
                            // result instead of crashing the UI thread.
                            try {
                                stopLoading(false);
                                mAdapter.setDataset(result);
                                mAdapter.setActiveListItem(null);
                                mAdapter.notifyDataSetChanged();
                                setScrollableList();
                            } catch (Exception e) {
                                networkManager.sendLogToAdmin(e, "Result: " + result);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Hides the list behind the shimmer placeholder and records the start time for stopLoading.
     */
    public void startLoading() {
        animStart = System.currentTimeMillis();
        recyclerView.setVisibility(View.GONE);
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        shimmerFrameLayout.startShimmerAnimation();
    }

    public void stopLoading(final Boolean noResult) {
        // For example, if only 400 ms have passed, the call is repeated after 1100 ms, when
        // elapsed will be at least 1500.
        long elapsed = System.currentTimeMillis() - animStart;
        // keep the loading animation visible for at least 1.5 seconds
        if (elapsed < 1500) {
            // The Handler is bound to the calling thread's looper; the callers here run on the UI
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopLoading(noResult);
                }
            }, 1500 - elapsed);
        } else if (shimmerFrameLayout != null) { // the page's views are gone once it is destroyed
            shimmerFrameLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            shimmerFrameLayout.stopShimmerAnimation();

            if (noResult) {
                Toast.makeText(getActivity(), networkManager.getLocalized("app-no-result"), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Tells the sliding-up panel which child view scrolls, so dragging the panel and scrolling the
     * list work together; the activity must be a MainActivity.
     */
    public void setScrollableList() {
        ((MainActivity) getActivity()).getSlidingUpPanelLayout().setScrollableView(recyclerView);
    }

    public void hideDateTimePicker() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Simulates a tap on a row, so the item click listener handles playback; index is an adapter
     * position and the row must currently be laid out.
     */
    public void loadPodcast(int index) {
        View view = recyclerView.findViewHolderForAdapterPosition(index).itemView;
        view.performClick();
    }

    /**
     * A status of 1 shows the row as playing and any other value as paused; rows not on screen are
     * skipped.
     */
    public void setPausePlayPodcastStatus(int podcastIndex, int status) {
        // The podcast index is shifted by one to skip the header row.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(podcastIndex + 1);
        if (holder != null) {
            mAdapter.loadPodcast(holder.itemView, status == 1);
        }
    }

    public void updatePodcastCurrentTime(long currentPos) {
        if (recyclerView == null) {
            return;
        }

        // Only a visible row has a holder; when it has scrolled off screen nothing is updated.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(lastPodcastPos);
        if (holder != null) {
            TextView textView = holder.itemView.findViewById(R.id.podcastDuration);
            RadioStation actualStation = radioManager.getActualStation();
            if (actualStation == null) {
                return;
            }

            if (textView == null) {
                return;
            }

            PodcastDetails details = actualStation.getActPodcast();
            if (details != null) {
                // currentPos is in milliseconds and is converted to seconds, e.g. 125000 becomes
                // 125, before being shown next to the episode's total length.
                textView.setText(Util.getAudioTime((int)currentPos / 1000) + "/" + Util.getAudioTime(details.getAudioDuration()));
            }
        }
    }

    /**
     * The popup is centered horizontally over the activity's root layout; OK stores the chosen
     * moment in selectedDate, dismisses the popup and runs callback.
     */
    private void openDatePicker(int mode, final Runnable callback) {
        popup = new PopupWindow(getActivity());
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup masterView = getActivity().findViewById(android.R.id.content);
        // The first child of the content frame is the activity layout, whose width sizes the
        // popup.
        final ViewGroup activityView = (ViewGroup) masterView.getChildAt(0);
        View view = layoutInflater.inflate(R.layout.view_dateselector, null);
        TextView pickerTitle = view.findViewById(R.id.pickerTitle);
        final DatePicker picker = view.findViewById(R.id.datePicker);
        final TimePicker timePicker = view.findViewById(R.id.timePicker);
        Button okButton = view.findViewById(R.id.okButton);

        // mode 1: date only, 2: time only, 3: date and time
        if (mode != 1 && mode != 3) {
            picker.setVisibility(View.GONE);
        }

        if (mode != 2 && mode != 3) {
            timePicker.setVisibility(View.GONE);
        } else {
            // Shown in 24-hour form and starting at midnight so the chosen time is an offset from
            // zero.
            timePicker.setIs24HourView(true);
            pickerTitle.setText(networkManager.getLocalized("app-audio-rewind"));
            timePicker.setCurrentHour(0);
            // Sets the minute to 0 too, so the time picker starts at 00:00.
            timePicker.setCurrentMinute(0);
            pickerTitle.setVisibility(View.VISIBLE);
        }

        Date maxDate = new Date();
        // Dates after the moment the picker opened cannot be chosen.
        picker.setMaxDate(maxDate.getTime());
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int day = picker.getDayOfMonth();
                int month = picker.getMonth();
                int year = picker.getYear();
                // getHour and getMinute exist from API 23; older versions use the older getters.
                int hour = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? timePicker.getHour() : timePicker.getCurrentHour();
                int min = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? timePicker.getMinute() : timePicker.getCurrentMinute();
                Calendar calendar = Calendar.getInstance();
                // Seconds and milliseconds are not reset, so they stay those of the current time.
                calendar.set(year, month, day, hour, min);

                selectedDate = calendar.getTime();

                popup.dismiss();
                callback.run();
            }
        });

        popup.setContentView(view);
        popup.setElevation(10);

        // The popup takes 80% of the root width and is 1.3 times as tall as it is wide, e.g. 1080
        // px gives 864 by 1123.
        int width = activityView.getWidth();
        width = width - (width / 5);
        popup.setWidth(width);
        popup.setHeight((int) (width * 1.3));

        popup.showAtLocation(activityView, Gravity.CENTER_HORIZONTAL, 0, 0);
        popup.update();
    }

    /**
     * Opens a popup with hour, minute and second wheels; OK stores the three values in
     * selectedTimePick, dismisses the popup and runs callback.
     */
    private void openTimePicker(int mode, final Runnable callback) {
        popup = new PopupWindow(getActivity());
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup masterView = getActivity().findViewById(android.R.id.content);
        final ViewGroup activityView = (ViewGroup) masterView.getChildAt(0);

        View view = layoutInflater.inflate(R.layout.custom_timepicker, null);
        TextView pickerTitle = view.findViewById(R.id.pickerTitle);
        pickerTitle.setText(networkManager.getLocalized("app-audio-rewind"));

        TextView hourTxt = view.findViewById(R.id.hourTxt);
        hourTxt.setText(networkManager.getLocalized("app-timer-hour"));
        // Hours range 0–23, minutes and seconds 0–59.
        final NumberPicker hourSelector = view.findViewById(R.id.hourSelector);
        initNumberPicker(hourSelector, 23);

        TextView secTxt = view.findViewById(R.id.secTxt);
        secTxt.setText(networkManager.getLocalized("app-timer-sec"));
        final NumberPicker minSelector = view.findViewById(R.id.minSelector);
        initNumberPicker(minSelector, 59);

        TextView minTxt = view.findViewById(R.id.minTxt);
        minTxt.setText(networkManager.getLocalized("app-timer-min"));
        final NumberPicker secSelector = view.findViewById(R.id.secSelector);
        initNumberPicker(secSelector, 59);

        Button okButton = view.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three keys are always written before the callback, so the seek handler's
                // unboxing finds each one.
                selectedTimePick.put("sec", secSelector.getValue());
                selectedTimePick.put("min", minSelector.getValue());
                selectedTimePick.put("hour", hourSelector.getValue());

                popup.dismiss();
                callback.run();
            }
        });

        popup.setContentView(view);
        popup.setElevation(10);

        // Sized the same way as the date picker popup.
        int width = activityView.getWidth();
        width = width - (width / 5);
        popup.setWidth(width);
        popup.setHeight((int) (width * 1.3));

        popup.showAtLocation(activityView, Gravity.CENTER_HORIZONTAL, 0, 0);
        popup.update();
    }

    /**
     * Colours the text and divider white and sets the range from 0 to maxVal.
     */
    private void initNumberPicker(NumberPicker numberPicker, int maxVal) {
        // Android 10 (API 29) added setTextColor; older versions go through the Util helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            numberPicker.setTextColor(Color.WHITE);
        } else {
            Util.setNumberPickerTextColor(numberPicker, Color.WHITE);
        }

        Util.setDividerColor(numberPicker, Color.WHITE);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(maxVal);

        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            }
        });
    }

    /**
     * Requests the page after the adapter's last item for selectedDate and appends it; an empty
     * page changes nothing.
     */
    private void loadMore() {
        if (radioManager == null || radioManager.getActualStation() == null) {
            return;
        }

        setScrollableList();
        // getLastID reads the adapter's last entry, so the list must already hold at least one
        // podcast.
        networkManager.getPodcasts(radioManager.getActualStation(), selectedDate, mAdapter.getLastID(), new Callback<List<PodcastDetails>>() {
            @Override
            public void handle(final List<PodcastDetails> result) {
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty page means no more items, and the list is left unchanged.
                        if (result.size() > 0) {
                            mAdapter.appendToDataset(result);
                            mAdapter.notifyDataSetChanged();
                            setScrollableList();
                        }
                    }
                });
            }
        });
    }

    /**
     * A count of 1 or less means at most the header row is present.
     */
    public Boolean isEmptyList() {
        // Assumes initList has already created the adapter.
        return (mAdapter.getItemCount() <= 1);
    }
}

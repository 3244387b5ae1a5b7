/*
 * Shows the radio station list in a RecyclerView and switches it between the full or ordered list,
 * the liked stations and a search result, each list held by radioManager. init wires the views,
 * picks the starting list from a saved order index or the liked view, registers refreshData with
 * radioManager and calls onRefresh. onRefresh fetches stations and notification popups through
 * networkManager, stores them and calls refreshData, which rebuilds the adapter's dataset on the
 * UI thread from listState and orderState. A click on a station, or a unique exact voice match,
 * goes through loadRadio, which logs analytics and, when the network and a server are available,
 * makes the station current and resets the player screen. The fragment also runs the voice search
 * popup, the one-time battery optimization prompt and the one-time lottery dialog, whose state
 * lives in shared preferences.
 */
package hu.welvirel.onlineradioapplication.activity.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.activity.SettingsActivity;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.NotificationPopupManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.ListState;
import hu.welvirel.onlineradioapplication.model.NotificationPopup;
import hu.welvirel.onlineradioapplication.model.OrderState;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.service.BillingFactory;
import hu.welvirel.onlineradioapplication.service.DialogBoxService;
import hu.welvirel.onlineradioapplication.service.MyLog;
import hu.welvirel.onlineradioapplication.service.PowerSaverHelper;
import hu.welvirel.onlineradioapplication.util.Callback;
import hu.welvirel.onlineradioapplication.util.Callback2;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnRefreshListener so the swipe gesture on mSwipeRefreshLayout calls onRefresh, the
 * same method init calls at start.
 */
public class RadioListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Its spinner is turned on by onRefresh and turned off by refreshData once the new list is
     * shown.
     */
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * These managers are used without null checks from init onward, so they must be set before
     * init runs.
     */
    RadioManager radioManager;

    NetworkManager networkManager;

    PlayerManager playerManager;

    FirebaseManager firebaseManager;

    NotificationPopupManager notificationPopupManager;

    private ActivityResultLauncher<Intent> signInLauncher;

    /**
     * An index into this array is what the order dialog saves to .defaultOrderBy and what init and
     * updateOrder turn back into an OrderState. The dialog rows follow the same order.
     */
    private OrderState[] orders = new OrderState[]{
            OrderState.DEFAULT,
            OrderState.LETTER_ASC,
            OrderState.LETTER_DESC,
            OrderState.POP_ASC,
            OrderState.POP_DESC
    };
    /**
     * DEFAULT makes the ORDER view show radioManager's list as stored, without the ordered copy.
     */
    private OrderState orderState = OrderState.DEFAULT;
    /**
     * Decides which of radioManager's lists the adapter shows. refreshData, orderPressed and
     * updateOrder branch on it.
     */
    public ListState listState = ListState.ORDER;
    /**
     * Device-wide received plus sent byte count, taken when init runs.
     */
    private long startedDatatraffic = 0; // by default it is 0
    /**
     * The "settings" preferences, loaded in init; it holds the flag for opening with the liked
     * list.
     */
    SharedPreferences preferences;

    RecyclerView recyclerView;
    private RadioListAdapter mAdapter;
    ImageButton likeButton, closeButton, voiceSearch;
    ImageView logoImage;
    EditText searchEditText;
    LinearLayout naviBar;
    RelativeLayout actionBar;
    Spinner spinner;
    boolean spinnerStatePressed = false;
    private String TAG = "TAG";

    public ListState getListState() {
        return listState;
    }

    /**
     * Shared by the adapter and by voice search; it always passes false as triggered, so loadRadio
     * never clears the connect flag for these selections.
     */
    final RadioListAdapter.OnItemClickListener onclick = new RadioListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(RadioStation item) {
            loadRadio(item, false);
        }
    };

    /**
     * Any exception from startActivity, such as no app able to open the link, is caught and
     * ignored, so the click then does nothing.
     */
    public void logoClicked() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://station-list.example?utm_source=android&utm_medium=logo&utm_campaign=android_click"));
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens a dialog listing the orders; picking one saves it locally and as a setting, then
     * reorders and redraws the shown list.
     */
    public void orderPressed() {
        // Creating alert Dialog with one Button
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // Setting Dialog Title
        alertDialogBuilder.setTitle(networkManager.getLocalized("app-order_title"));

        //create an arrayadapter from the order states
        ArrayAdapter<OrderState> orderAdapter = new ArrayAdapter<OrderState>(getActivity(), android.R.layout.select_dialog_item);
        // ArrayAdapter labels each row with OrderState's toString().
        orderAdapter.addAll(orders);

        alertDialogBuilder.setNegativeButton(networkManager.getLocalized("app-cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        });

        //sets the select_dialog_item layout and the adapter to query for the items
        alertDialogBuilder.setAdapter(orderAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The dialog item index equals the array index because the adapter was filled from
                // orders in the same order.
                OrderState order = orders[id];
                orderState = order;
                // The locally saved value is the array index, while the setting sent on the next
                // line is the enum ordinal; the two only match while orders lists OrderState in
                // declaration order.
                networkManager.saveFile(new ByteArrayInputStream(Integer.toString(id).getBytes(StandardCharsets.UTF_8)), getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/.defaultOrderBy");
                Map<String, String> json = new HashMap<>();
                json.put("order", String.valueOf(order.ordinal()));
                networkManager.saveSetting(json, null);
                // Only LIKE keeps its own list, filtered again after ordering. Any other state,
                // SEARCH included, is switched to the full ordered list.
                radioManager.orderRadioStations(orderState);
                if (listState != ListState.LIKE) {
                    mAdapter.setDataset(radioManager.getOrderedRadioStationList());
                } else {
                    radioManager.filterLikedStations();
                    mAdapter.setDataset(radioManager.getOrderedLikedRadioStationList());
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        // Showing Alert Message
        alertDialogBuilder.show();
    }

    /**
     * Same index contract as the order dialog: position must be a valid index into orders,
     * otherwise ArrayIndexOutOfBoundsException is thrown.
     */
    public void updateOrder(int position) {
        // Unlike the dialog, nothing is saved here; only the in-memory order and the shown list
        // change.
        orderState = orders[position];
        radioManager.orderRadioStations(orderState);
        if (listState != ListState.LIKE) {
            mAdapter.setDataset(radioManager.getOrderedRadioStationList());
        } else {
            radioManager.filterLikedStations();
            mAdapter.setDataset(radioManager.getOrderedLikedRadioStationList());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles between the liked list and the normal list and swaps the heart icon to match.
     * Leaving LIKE always returns to ORDER.
     */
    public void likedPressed() {
        if (listState != ListState.LIKE) {
            likeButton.setImageResource(R.drawable.sziv_full);
            listState = ListState.LIKE;
            radioManager.filterLikedStations();
            mAdapter.setDataset(radioManager.getOrderedLikedRadioStationList());
        } else {
            likeButton.setImageResource(R.drawable.sziv);
            listState = ListState.ORDER;
            // With DEFAULT the list is shown as stored. Note that closePressed uses the ordered
            // list even for DEFAULT.
            if (orderState == OrderState.DEFAULT) {
                mAdapter.setDataset(radioManager.getRadioStationList());
            } else {
                mAdapter.setDataset(radioManager.getOrderedRadioStationList());
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    //===================================
    void doPermAudio() {
        // When RECORD_AUDIO is missing, this call only asks for it, with request code 1, and does
        // not start the search. With the permission granted it starts at once.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Log.i("I", "RECORD_AUDIO MISSING");
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        } else {
            Log.i("I", "RECORD_AUDIO OK");
            voiceSearchStart();
        }
    }

    public void voicePressed() {
        // Runtime permissions exist only from Android M. Below it the permission is granted at
        // install, so the check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            doPermAudio();
        } else {
            voiceSearchStart();
        }
    }

    //===================================
    public void voiceSearchStart() {
        // Shows a popup with a pulsing image and starts a SpeechRecognizer. After 5000 ms it stops
        // listening and closes the popup, whether or not results came in.
        final PopupWindow popup = new PopupWindow(getActivity());

        // Init a view
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Get Activity Frame Layout
        ViewGroup contentFrameLayout = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
        View popupView = inflater.inflate(R.layout.view_voice_search, null);

        TextView voiceSearch_title = popupView.findViewById(R.id.voiceSearch_title);

        ImageView voiceSearch_image = popupView.findViewById(R.id.voiceSearch_image);
        voiceSearch_title.setText(networkManager.getLocalized("app-voice_search_title"));
        TextView voiceSearch_message = popupView.findViewById(R.id.voiceSearch_message);
        voiceSearch_message.setText(networkManager.getLocalized("app-voice_search_message"));

        // Grows from 1.0 to 1.2 around the image centre over 600 ms, then reverses, repeating
        // endlessly: one full pulse takes 1.2 s.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(600);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.initialize(voiceSearch_image.getWidth(), voiceSearch_image.getHeight(), voiceSearch_image.getWidth(), voiceSearch_image.getHeight());

        voiceSearch_image.setAnimation(scaleAnimation);

        popup.setContentView(popupView);

        // Elevation for Android 5 above
        popup.setElevation(10.0f);

        // Set Width and Height
        popup.setWidth(contentFrameLayout.getWidth() / 2);
        // The height is also taken from the width, so the popup is square. Example: content 1080
        // px wide gives a 540 by 540 popup.
        popup.setHeight(contentFrameLayout.getWidth() / 2);

        // Show a popup horizontally centered
        popup.showAtLocation(contentFrameLayout, Gravity.CENTER_HORIZONTAL, 0, 0);
        popup.update();

        Intent intent
                = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                "free_form");

        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                "hu.welvirel.onlineradioapplication");

        SpeechRecognizer recognizer =
                SpeechRecognizer
                        .createSpeechRecognizer(getActivity().getApplicationContext());

        RecognitionListener listener = new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                // The recognizer is destroyed as soon as results arrive, before they are read.
                recognizer.destroy();
                ArrayList<String> voiceResults = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (voiceResults == null) {
                    MyLog.addMessage("No voice results");
                } else {
                    MyLog.addMessage("Printing matches: ");
                    for (String match : voiceResults) {
                        Log.d(TAG, match);
                    }

                    // Only the first result is used. setText fires onTextChanged at once, so if
                    // searchPressed has added its watcher, the search list is already filtered for
                    // the check below.
                    searchEditText.setText(voiceResults.get(0));
                    // Plays automatically only when exactly one station is left and its name
                    // equals the text, ignoring case. Example: saying "example radio" with one
                    // match named "Example Radio" loads it; two matches only filter the list.
                    if (radioManager.getOrderedSearchRadioStationList().size() == 1 && radioManager.getOrderedSearchRadioStationList().get(0).getR_name().toLowerCase().equals(searchEditText.getText().toString().toLowerCase())) {
                        onclick.onItemClick(radioManager.getOrderedSearchRadioStationList().get(0));
                    }
                }
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
                MyLog.addMessage("Ready for speech");
            }

            /**
             * @param error code is defined in SpeechRecognizer
             */
            @Override
            public void onError(int error) {
                MyLog.addMessage(
                        "Error listening for speech: " + error);
                recognizer.destroy();
            }

            @Override
            public void onBeginningOfSpeech() {
                MyLog.addMessage("Speech starting");
            }

            @Override
            public void onBufferReceived(byte[] buffer) {

            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {

            }

            @Override
            public void onPartialResults(Bundle results) {

            }

            @Override
            public void onRmsChanged(float rmsdB) {

            }

        };
        recognizer.setRecognitionListener(listener);
        recognizer.startListening(intent);

        // The Handler is tied to the calling thread's looper, so the stop and the dismiss run on
        // that thread 5 s after the start.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        recognizer.stopListening();
                        popup.dismiss();
                    }
                },
                5000
        );

    }

    /**
     * Enters SEARCH. Each text change filters the stations and shows the search list, and the
     * navigation bar is swapped for the search bar.
     */
    public void searchPressed() {
        MyLog.addMessage("SEARCH CLICKED!");
        listState = ListState.SEARCH;
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search list is rebuilt from the whole text on every change, not from the
                // changed part only.
                radioManager.filterSearchStations(searchEditText.getText().toString());
                mAdapter.setDataset(radioManager.getOrderedSearchRadioStationList());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The bar fades out over 300 ms and is then set GONE so it no longer takes space. Only
        // after that is the search bar made visible and faded in, about 600 ms in all.
        naviBar.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                naviBar.setVisibility(View.GONE);
                actionBar.setVisibility(View.VISIBLE);
                actionBar.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                    }
                });
            }
        });
    }

    /**
     * Leaves search: hides the keyboard, goes back to ORDER with the ordered list and swaps the
     * bars back with the same 300 ms fades. The search text is left as it is.
     */
    void closePressed() {
        dismissKeyboard();
        listState = ListState.ORDER;
        radioManager.orderRadioStations(orderState);
        mAdapter.setDataset(radioManager.getOrderedRadioStationList());
        mAdapter.notifyDataSetChanged();
        actionBar.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                actionBar.setVisibility(View.GONE);
                naviBar.setVisibility(View.VISIBLE);
                naviBar.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                    }
                });
            }
        });
    }

    /**
     * Needs the views and managers already set. It sets up the layout, chooses the starting list,
     * attaches the adapter, registers refreshData with radioManager and starts a refresh.
     */
    public void init() {
        startedDatatraffic = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        preferences = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        logoImage.setImageResource(R.drawable.logo_big);
        naviBar.setVisibility(View.VISIBLE);
        actionBar.setVisibility(View.GONE);
        // The settings button is looked up in the activity's views, not the fragment's, and the
        // activity must be a MainActivity_ for the cast.
        ImageButton settingsButton = getActivity().findViewById(R.id.settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity_) getActivity()).showSettings(false);
            }
        });
        recyclerView.setHasFixedSize(true);

        // One column in portrait and two otherwise; onConfigurationChanged applies the same rule.
        int currentOrientation = getActivity().getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }
        // Do the ordering.
        if (!BillingFactory.getInstance(getActivity()).allowRestrictedArea() || !preferences.getBoolean(SettingsActivity.SETTINGS_SAVE_FAV_SELECTED_KEY, false)) {
            // Writes false even if it is already false. Example: a stored true is cleared when the
            // restricted area is not allowed.
            preferences.edit().putBoolean(SettingsActivity.SETTINGS_SAVE_FAV_SELECTED_KEY, false).apply();
            String orderString = networkManager.readFile(".defaultOrderBy");
            // An empty file content means no order was ever chosen. A saved index is trimmed
            // before parsing; a non-numeric value or one outside orders would throw.
            if (!orderString.equals("")) {
                orderState = orders[Integer.parseInt(orderString.trim())];
                radioManager.orderRadioStations(orderState);
                mAdapter = new RadioListAdapter(getActivity(), radioManager.getOrderedRadioStationList());
            } else {
                mAdapter = new RadioListAdapter(getActivity(), radioManager.getRadioStationList());
            }
        } else {
            // likedPressed then flips listState from ORDER to LIKE and sets the liked dataset.
            // This relies on listState still being ORDER here; if it were LIKE, the call would
            // switch back out.
            mAdapter = new RadioListAdapter(getActivity(), radioManager.getOrderedLikedRadioStationList());
            likedPressed();
        }
        mAdapter.setOnItemClickListener(onclick);
        recyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // At start the lists may still be empty, so this toast can appear before the refresh below
        // has had a chance to load stations.
        if (mAdapter.getItemCount() == 0) {
            Toast.makeText(getActivity().getApplicationContext(), "NO INTERNET CONNECTION!", Toast.LENGTH_LONG).show();
        }
        // Each time radioManager calls this delegate, the shown list is rebuilt through
        // refreshData.
        radioManager.addDelegate(() -> {
            refreshData();
        });
        // The stations are fetched at start: from the server, else from the cached copy.
        onRefresh();
    }

    /**
     * Asks at most once to exempt the app from battery optimization. The asked flag is saved only
     * when the dialog is actually shown.
     */
    public void openBatteryPermissionIfNeed(Activity activity) {
        SharedPreferences preference = activity.getSharedPreferences("default", Context.MODE_PRIVATE);
        boolean alreadyAsked = preference.getBoolean("openBatteryPermissionIfNeed", false);

        if (!alreadyAsked) {
            // getLocalized returning the key itself is taken as no text for it; the method then
            // returns without setting the flag, so it checks again next time.
            if (networkManager.getLocalized("app-battery-optimization").equals("app-battery-optimization")) {
                return;
            }
            // A null intent leaves the flag unset, so the check is repeated on later calls.
            Intent intent = PowerSaverHelper.prepareIntentForWhiteListingOfBatteryOptimization(activity, activity.getApplicationContext().getPackageName(), false);
            if (intent != null) {
                DialogBoxService.getInstance()
                        .showDialog(activity, networkManager.getLocalized("app-settings-doze"), networkManager.getLocalized("app-battery-optimization"), networkManager.getLocalized("app-ok"), 0, new Callback<Integer>() {
                            @Override
                            public void handle(Integer response) {
                                getBatteryPermission(activity);
                                DialogBoxService.getInstance().closeDialogBox();
                            }
                        }, null, networkManager.getLocalized("app-cancel"));


                activity.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean("openBatteryPermissionIfNeed", true).apply();
            }
        }
    }

    /**
     * Opens the whitelisting screen. If no intent can be built, or the launch throws, it reports
     * result code 1 to batteryPermissionEnd directly.
     */
    public void getBatteryPermission(Activity activity) {
        Intent intent = PowerSaverHelper.prepareIntentForWhiteListingOfBatteryOptimization(activity, activity.getApplicationContext().getPackageName(), false);
        if (intent != null) {
            try {
                // BATTERY_OPTIMIZATION identifies this result to the activity when it returns.
                activity.startActivityForResult(intent, MainActivity.BATTERY_OPTIMIZATION);
            } catch (Exception e) {
                networkManager.sendLogToAdmin(e);
                batteryPermissionEnd(1);
            }
        } else {
            batteryPermissionEnd(1);
        }
    }

    /**
     * Only code 0 shows the failure toast; any other value shows success. The code is logged to
     * analytics as a string.
     */
    public void batteryPermissionEnd(int resultCode) {
        if (resultCode == 0) {
            Toast.makeText(getActivity().getApplicationContext(), networkManager.getLocalized("app-permission-faild"), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), networkManager.getLocalized("app-permission-success"), Toast.LENGTH_LONG).show();
        }
        firebaseManager.logEvent("battery_permission", resultCode + "");
    }

    /**
     * Skips the work when the fragment has no activity. The rebuild is posted to the UI thread, so
     * callers on any thread can use it.
     */
    private void refreshData() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // The ordered and liked lists are rebuilt from the stations just stored, so a
                // saved order shows the server's list, not the one ordered at init.
                radioManager.orderRadioStations(orderState);

                if (listState == ListState.ORDER) {
                    if (orderState == OrderState.DEFAULT) {
                        mAdapter.setDataset(radioManager.getRadioStationList());
                    } else {
                        mAdapter.setDataset(radioManager.getOrderedRadioStationList());
                    }
                } else if (listState == ListState.LIKE) {
                    mAdapter.setDataset(radioManager.getOrderedLikedRadioStationList());
                } else if (listState == ListState.SEARCH) {
                    // With empty search text the current dataset is kept, so clearing the box
                    // doesn't replace the list with an empty search result.
                    if (!searchEditText.getText().toString().equals("")) {
                        mAdapter.setDataset(radioManager.getOrderedSearchRadioStationList());
                    }
                }
                mAdapter.notifyDataSetChanged();
                // An empty list after a refresh is reported as no connection.
                if (mAdapter.getItemCount() == 0) {
                    Toast.makeText(getActivity().getApplicationContext(), "NO INTERNET CONNECTION!", Toast.LENGTH_LONG).show();
                }
                // A failure to stop the spinner is reported and logged instead of being thrown.
                try {
                    mSwipeRefreshLayout.setRefreshing(false);
                } catch (Exception err) {
                    networkManager.sendLogToAdmin(err);
                    MyLog.addMessage("mSwipeRefreshLayout.setRefreshing", err);
                }
            });
        }
    }

    /**
     * Makes item the playing station. triggered only decides whether radioManager's connect flag
     * is cleared after the player resets.
     */
    public void loadRadio(RadioStation item, Boolean triggered) {
        MyLog.addMessage("LOAD RADIOOOO!");
        if (getActivity() == null)
            return;
        // Before switching, the previous station's podcast row is updated through
        // setPausePlayPodcastStatus with its podcast index and 1.
        if (radioManager.getActualStation() != null)
            ((MainActivity) playerManager.getActivity()).getPlayerFragment().getPodcastListFragment().setPausePlayPodcastStatus(radioManager.getActualStation().getActPodcastIndex(), 1);
        // The station is reset to type 0 with no podcast selected (-1) before playback.
        item.setStationType(0);
        item.setActPodcastIndex(-1);
        dismissKeyboard();

        Bundle params = new Bundle();
        params.putString("station_id", item.getRid());
        params.putString("station_name", item.getR_name());
        firebaseManager.logEvent("radio_Station_selected", params);
        // Save the current screen in firebase.
        firebaseManager.logPageView(playerManager.getActivity(), item.getR_urlname());


        // A 0 ms delay still defers the work to a later turn of the message loop, after this
        // method returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Needs the network and at least one server; otherwise only a network error toast
                // is shown and the current station is unchanged.
                if (radioManager.isNetworkAvailable() && item.getServers().size() > 0) {
                    // A running recording is stopped first, checked only when the restricted area
                    // is allowed.
                    if (BillingFactory.getInstance(getActivity()).allowRestrictedArea() && playerManager.isRecording())
                        ((MainActivity) getActivity()).getPlayerFragment().nowPlayingFragment.playPauseRecord(false);
                    playerManager.setSongDetails(null);
                    playerManager.setCurrentIndex(0);
                    radioManager.setActualStation(item);
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).moveBottomBar(true);
                        ((MainActivity) getActivity()).getPlayerFragment().resetToNowPlaying(triggered);
                    }
                    // The connect flag is cleared only after resetToNowPlaying has run.
                    if (triggered)
                        radioManager.setCanConnect(false);
                    firebaseManager.logPageView(getActivity(), item.getR_urlname());
                } else {
                    Toast.makeText(getActivity(), networkManager.getLocalized("app-network_error"), Toast.LENGTH_SHORT).show();
                }

            }
        }, 0);

    }

    /**
     * The orientation is read from the activity's resources rather than from newConfig, and the
     * grid is rebuilt with 1 or 2 columns.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int currentOrientation = getActivity().getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }
    }

    /**
     * Hides the soft keyboard using the search field's window token, whether or not the field has
     * focus.
     */
    private void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * Shows the spinner, then in the callback stores the stations and popups before refreshData
     * reads them. updateStatus runs after the list has been stored.
     */
    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        networkManager.getRadioStations(new Callback2<List<RadioStation>, List<NotificationPopup>>() {
            @Override
            public void handle(List<RadioStation> list, List<NotificationPopup> notifications) {
                radioManager.setRadioStationList(list);
                notificationPopupManager.setNotificationPopups(notifications);
                refreshData();
                // The stations' current programmes are fetched for the list just stored.
                radioManager.updateStatus();
            }
        });
    }

    /**
     * Shows the lottery dialog until the user answers it. Sending and skipping both set
     * lotteryBought, and that flag is set only from these two callbacks.
     */
    public void showLotteryDialog() {
        SharedPreferences preference = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean lotteryBought = preference.getBoolean("lotteryBought", false);
        if (lotteryBought) {
            return;
        }
        DialogBoxService.getInstance().showLotteryDialog(getActivity(), networkManager.getLocalized("app-lottery-title"),
                networkManager.getLocalized("app-lottery-descr"), networkManager.getLocalized("app-ok"), networkManager.getLocalized("app-lottery-no"), new DialogBoxService.LotteryCallback() {
                    @Override
                    public void onLotterySent() {
                        preference.edit().putBoolean("lotteryBought", true).apply();
                    }

                    @Override
                    public void onLotterySkipped() {
                        preference.edit().putBoolean("lotteryBought", true).apply();
                    }
                });
    }
}

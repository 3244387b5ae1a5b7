/*
 * Extends SettingsFragment to fetch its manager singletons, inflate the settings layout through
 * view binding, and send taps on the bound views to the parent's handler methods. onCreate
 * installs this fragment's own OnViewChangedNotifier. While that notifier is in place, init_
 * registers the fragment as a listener and looks up the managers. onViewCreated then fires the
 * notifier, and onViewChanged attaches every click listener before calling init(). onDestroyView
 * drops the view and the binding, so each new view gets a fresh binding and new listeners.
 */
package hu.welvirel.onlineradioapplication.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hu.welvirel.onlineradioapplication.databinding.FragmentSettingsBinding;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsFragment_ extends SettingsFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener registers with whichever notifier is current, so the swap
        // makes init_'s registration land on this fragment's notifier. Restoring the previous
        // notifier afterwards leaves any outer registrations where they were.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the parent's onCreate already sees networkManager
        // and radioManager set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView and after onDestroyView, when there is no content view
        // to search.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here only when the parent returns no view. attachToParent is
        // false because the fragment manager adds the returned root to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            binding = FragmentSettingsBinding.inflate(inflater, container, false);
            contentView_ = binding.getRoot();
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super.onDestroyView so the parent can still use the view and binding
        // during its own teardown.
        contentView_ = null;
        binding = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkManager = NetworkManager_.getInstance_(getActivity());
        radioManager = RadioManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This calls onViewChanged on the listeners registered during onCreate, which here is this
        // fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Without a binding there are no views to wire, and init() is skipped too.
        if (binding == null) {
            return;
        }
        binding.backButton.setOnClickListener(view -> SettingsFragment_.this.backPressed());
        binding.loginButton.setOnClickListener(view -> SettingsFragment_.this.loginPressed());
        binding.settingsLoggedIn.setOnClickListener(view -> SettingsFragment_.this.profilePressed());
        binding.subscribeButton.setOnClickListener(view -> SettingsFragment_.this.subscribePressed());
        binding.orderRadios.setOnClickListener(view -> SettingsFragment_.this.orderPressed());
        binding.saveLastStation.setOnClickListener(view -> SettingsFragment_.this.saveLastStationPressed());
        binding.saveFavSelectedStation.setOnClickListener(view -> SettingsFragment_.this.saveFavSelectedPressed());
        // The row forwards a tap to its control with performClick, so tapping anywhere on the row
        // runs the same handler as tapping the control itself.
        binding.favListStartShowLayout.setOnClickListener(view -> binding.saveFavSelectedStation.performClick());
        binding.rememberStationQualityCheckbox.setOnClickListener(view -> SettingsFragment_.this.stationQualityPressed());
        binding.rememberStationQualityLayout.setOnClickListener(view -> binding.rememberStationQualityCheckbox.performClick());
        binding.settingsVolume.setOnClickListener(view -> SettingsFragment_.this.volumePressed());
        binding.settingsLyrics.setOnClickListener(view -> SettingsFragment_.this.lyricsPressed());
        binding.settingsAlarm.setOnClickListener(view -> SettingsFragment_.this.alarmPressed());
        binding.settingsAutoShotd.setOnClickListener(view -> SettingsFragment_.this.autoShutdownPressed());
        binding.settingsTraffic.setOnClickListener(view -> SettingsFragment_.this.trafficPressed());
        // Two different views lead to the same traffic handler.
        binding.backgroundTraffic.setOnClickListener(view -> SettingsFragment_.this.trafficPressed());
        binding.settingsContact.setOnClickListener(view -> SettingsFragment_.this.contactPressed());
        binding.settingsPrivacy.setOnClickListener(view -> SettingsFragment_.this.privacyPressed());
        binding.settingsTerms.setOnClickListener(view -> SettingsFragment_.this.termsPressed());
        // Called last, once every listener is attached, and again each time a new view is created.
        init();
    }
}

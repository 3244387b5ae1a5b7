/*
 * Wires VolumeActivity to its views and managers. onCreate injects the network and player
 * managers, and each setContentView variant then fires onViewChanged, which binds the volume
 * screen's views and hands over to init. The instance's own OnViewChangedNotifier is current only
 * while init_ registers the activity, so the registration lands on it; the previous notifier is
 * restored afterwards.
 */
package hu.welvirel.onlineradioapplication.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VolumeActivity_ extends VolumeActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The managers exist before VolumeActivity.onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds the views and then calls init().
        setContentView(R.layout.activity_volume);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkManager = NetworkManager_.getInstance_(this);
        playerManager = PlayerManager_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after super.setContentView means the views exist when onViewChanged looks
        // them up; the other two variants follow the same order.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type of the receiving field decides T, so an id of the wrong view
        // type fails only at that assignment.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null; init is still called.
        toolbarTitle = hasViews.internalFindViewById(R.id.toolbar_title);
        backLayout = hasViews.internalFindViewById(R.id.backLayout);
        progressTitleText = hasViews.internalFindViewById(R.id.progressTitleText);
        percentSeekBar = hasViews.internalFindViewById(R.id.percentSeekBar);
        volumePercentText = hasViews.internalFindViewById(R.id.volumePercentText);
        saveVolumeSetting = hasViews.internalFindViewById(R.id.saveVolumeSetting);
        saveVolumeSettingText = hasViews.internalFindViewById(R.id.saveVolumeSettingText);
        // init attaches every listener itself (back, checkbox, seek bar), so none is set here.
        init();
    }
}

/*
 * Wires RadioPlayerFragment to the fragment_radio_player layout. onCreate injects the four
 * managers, and onCreateView inflates the layout unless the superclass supplies a view.
 * onViewCreated fires onViewChanged, which binds the header and page-container views, attaches the
 * like, play/pause and back clicks, and calls init. onDestroyView clears every view field, so the
 * base class's null checks on playerHeader, playPauseButton and nowContainer hold until a new view
 * is bound. builder creates instances of this class through FragmentBuilder.
 */
package hu.welvirel.onlineradioapplication.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RadioPlayerFragment_ extends RadioPlayerFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The own notifier is active while init_ registers this fragment, and the previous one is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The managers are in place before RadioPlayerFragment.onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists and after it is destroyed, so no lookup throws.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass is kept; the layout is inflated only when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment transaction adds the view to container.
            contentView_ = inflater.inflate(R.layout.fragment_radio_player, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With playerHeader, playPauseButton and nowContainer null, applyPhase, refreshHeader,
        // setPlayPauseImage and showPage return early instead of touching views that are gone.
        contentView_ = null;
        playerHeader = null;
        stationLogo = null;
        stationName = null;
        likeButton = null;
        playPauseButton = null;
        backButton = null;
        nowContainer = null;
        podcastContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The activity is attached during onCreate, so each manager is looked up from it.
        radioManager = RadioManager_.getInstance_(getActivity());
        playerManager = PlayerManager_.getInstance_(getActivity());
        networkManager = NetworkManager_.getInstance_(getActivity());
        firebaseManager = FirebaseManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After super the view is complete, so onViewChanged can find every child id.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Fragments made through the builder are always RadioPlayerFragment_, so the injection and
     * binding above run for them.
     */
    public static RadioPlayerFragment_.FragmentBuilder_ builder() {
        return new RadioPlayerFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        playerHeader = hasViews.internalFindViewById(R.id.playerHeader);
        stationLogo = hasViews.internalFindViewById(R.id.playerStationLogo);
        stationName = hasViews.internalFindViewById(R.id.playerStationName);
        likeButton = hasViews.internalFindViewById(R.id.playerLikeButton);
        playPauseButton = hasViews.internalFindViewById(R.id.playerPlayPause);
        backButton = hasViews.internalFindViewById(R.id.playerBackButton);
        // These are the container ids that init replaces the two pages into.
        nowContainer = hasViews.internalFindViewById(R.id.now_fragment_container);
        podcastContainer = hasViews.internalFindViewById(R.id.podcast_fragment_container);

        // Each handler only delegates to the base class; a view the layout lacks gets no handler.
        if (likeButton != null) {
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioPlayerFragment_.this.likePressed();
                }
            });
        }
        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioPlayerFragment_.this.playPausePressed();
                }
            });
        }
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioPlayerFragment_.this.backPressed();
                }
            });
        }
        // init runs last, after every view field is bound and every click handler is set.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<RadioPlayerFragment_.FragmentBuilder_, RadioPlayerFragment> {

        @Override
        public RadioPlayerFragment build() {
            RadioPlayerFragment_ fragment_ = new RadioPlayerFragment_();
            // The builder's argument bundle becomes the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}

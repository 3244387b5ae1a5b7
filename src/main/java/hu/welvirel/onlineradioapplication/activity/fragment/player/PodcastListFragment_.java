/*
 * Attaches the podcast list screen to its layout, its views and the manager singletons through the
 * AndroidAnnotations view-change mechanism. onCreate registers this fragment with its own notifier
 * and fills the four manager fields. onCreateView inflates fragment_podcast_list unless the parent
 * returns a view. onViewCreated fires the notifier, so onViewChanged looks up the list and shimmer
 * views and then calls init. onDestroyView clears the view fields, and instances are made through
 * builder().
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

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

public final class PodcastListFragment_ extends PodcastListFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Only this fragment registers with this notifier, in init_, so notifyViewChanged reaches only
     * onViewChanged here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds the view from onCreateView. It is null before that call and after onDestroyView, and
     * internalFindViewById searches only this view.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The own notifier is active while init_ registers this fragment, and the previous one is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The parent's onCreate runs after init_, so the manager fields are already set when it
        // runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while there is no view. The cast is unchecked, so a wrong T fails only
        // where the caller uses the result.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The layout is used only when the parent returns no view. attachToRoot is false
            // because the fragment manager adds the view to the container itself.
            contentView_ = inflater.inflate(R.layout.fragment_podcast_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the old view tree be freed while the fragment lives on.
        // onViewChanged binds them again for the next view.
        contentView_ = null;
        recyclerView = null;
        shimmerFrameLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each getInstance_ keeps only the application context and returns the existing singleton
        // once one is built.
        firebaseManager = FirebaseManager_.getInstance_(getActivity());
        networkManager = NetworkManager_.getInstance_(getActivity());
        playerManager = PlayerManager_.getInstance_(getActivity());
        radioManager = RadioManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so onViewChanged binds the views and calls init
        // once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PodcastListFragment_.FragmentBuilder_ builder() {
        return new PodcastListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = hasViews.internalFindViewById(R.id.podcastList);
        shimmerFrameLayout = hasViews.internalFindViewById(R.id.podcastShimmer);
        // init runs last, after the list and the shimmer are bound.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<PodcastListFragment_.FragmentBuilder_, PodcastListFragment> {

        @Override
        public PodcastListFragment build() {
            // Always builds the subclass, so the view and manager wiring above applies; args are
            // the arguments collected by the builder.
            PodcastListFragment_ fragment_ = new PodcastListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}

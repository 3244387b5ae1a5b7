/*
 * Binds ProfileFragment to the fragment_profile layout. onCreate injects NetworkManager, and
 * onCreateView inflates the layout unless the superclass already returns a view. onViewCreated
 * then fires onViewChanged, which looks up the six text views, attaches the back and logout
 * clicks, and calls init. onDestroyView drops the root view and every view field.
 */
package hu.welvirel.onlineradioapplication.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileFragment_ extends ProfileFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the current view; null before onCreateView and again after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance's notifier is current only around init_, so the listener registration made
        // there goes to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups made before the view exists or after it is destroyed return null instead of
        // throwing.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass is used as it is; the layout is inflated only when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the view to container
            // itself.
            contentView_ = inflater.inflate(R.layout.fragment_profile, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing every field keeps the old view tree from being held while the fragment has no
        // view.
        contentView_ = null;
        backButton = null;
        profileTitle = null;
        profileName = null;
        profileEmail = null;
        profileSubscription = null;
        logoutButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The activity is attached by onCreate, so the manager is looked up from the hosting
        // activity.
        networkManager = NetworkManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super, once the view is complete, so internalFindViewById can resolve its
        // children.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        backButton = hasViews.internalFindViewById(R.id.profile_back);
        profileTitle = hasViews.internalFindViewById(R.id.profile_title);
        profileName = hasViews.internalFindViewById(R.id.profile_name);
        profileEmail = hasViews.internalFindViewById(R.id.profile_email);
        profileSubscription = hasViews.internalFindViewById(R.id.profile_subscription);
        logoutButton = hasViews.internalFindViewById(R.id.profile_logout);
        // A view the layout lacks gets no click handler.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProfileFragment_.this.backPressed();
                }
            });
        }
        if (logoutButton != null) {
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProfileFragment_.this.logoutPressed();
                }
            });
        }
        // init runs only after all six fields are bound and both handlers are set.
        init();
    }
}

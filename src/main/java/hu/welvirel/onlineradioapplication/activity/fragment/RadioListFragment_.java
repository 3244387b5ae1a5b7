/*
 * Builds a RadioListFragment whose managers, view fields and click handlers are filled in around
 * the lifecycle. onCreate installs this fragment's notifier, registers the fragment with it and
 * fetches five manager instances before the superclass runs, then puts back the previous notifier.
 * onCreateView keeps the root view so internalFindViewById can search it. onViewCreated fires the
 * notifier, and onViewChanged then binds the view fields, attaches the listeners and calls init().
 * onDestroyView drops those references, and builder() creates new instances carrying the builder's
 * arguments.
 */
package hu.welvirel.onlineradioapplication.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.manager.NotificationPopupManager_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RadioListFragment_ extends RadioListFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier means the registration inside init_ goes to this fragment's own
        // notifier. Restoring the previous one afterwards keeps later registrations from landing
        // here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The managers are assigned before super.onCreate, so the superclass's onCreate already
        // sees them set.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView. onViewChanged's null checks
        // then skip every view it cannot find.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates fragment_radio_list only when the superclass supplies no view. attachToRoot is
        // false because the fragment's container attaches the returned root itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_radio_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling every bound view stops the fragment from holding on to a destroyed hierarchy.
        // The next onCreateView and onViewCreated bind fresh ones.
        contentView_ = null;
        actionBar = null;
        naviBar = null;
        closeButton = null;
        searchEditText = null;
        voiceSearch = null;
        logoImage = null;
        mSwipeRefreshLayout = null;
        spinner = null;
        recyclerView = null;
        likeButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        // This has to run while onCreate has this fragment's notifier installed. Otherwise
        // onViewCreated's notifyViewChanged would not reach onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkManager = NetworkManager_.getInstance_(getActivity());
        radioManager = RadioManager_.getInstance_(getActivity());
        notificationPopupManager = NotificationPopupManager_.getInstance_(getActivity());
        firebaseManager = FirebaseManager_.getInstance_(getActivity());
        playerManager = PlayerManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass's onViewCreated, so its work finishes before the fields are
        // bound and init() is called.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RadioListFragment_.FragmentBuilder_ builder() {
        return new RadioListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        actionBar = hasViews.internalFindViewById(R.id.topActionBar);
        naviBar = hasViews.internalFindViewById(R.id.topNaviBar);
        closeButton = hasViews.internalFindViewById(R.id.closeBar);
        searchEditText = hasViews.internalFindViewById(R.id.searchEditText);
        voiceSearch = hasViews.internalFindViewById(R.id.voiceSearch);
        logoImage = hasViews.internalFindViewById(R.id.logoImage);
        mSwipeRefreshLayout = hasViews.internalFindViewById(R.id.swipe_container);
        spinner = hasViews.internalFindViewById(R.id.settings_list);
        recyclerView = hasViews.internalFindViewById(R.id.my_recycler_view);
        likeButton = hasViews.internalFindViewById(R.id.liked);
        // The search view is kept only as a local, because it is needed just to hang a click
        // handler on it.
        View view_search = hasViews.internalFindViewById(R.id.search);

        // Each listener is attached only when its view exists in the inflated layout. A layout
        // without, say, the liked button simply gets no like handler.
        if (logoImage != null) {
            logoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioListFragment_.this.logoClicked();
                }
            });
        }
        if (likeButton != null) {
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioListFragment_.this.likedPressed();
                }
            });
        }
        if (voiceSearch != null) {
            voiceSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioListFragment_.this.voicePressed();
                }
            });
        }
        if (view_search != null) {
            view_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioListFragment_.this.searchPressed();
                }
            });
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioListFragment_.this.closePressed();
                }
            });
        }
        // init() is called last, after every field is bound and every listener is attached, so it
        // can rely on them.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<RadioListFragment_.FragmentBuilder_, RadioListFragment> {

        @Override
        public RadioListFragment build() {
            RadioListFragment_ fragment_ = new RadioListFragment_();
            // Copies the arguments gathered by FragmentBuilder onto the new fragment, which makes
            // them available through getArguments().
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}

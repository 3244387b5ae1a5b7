/*
 * Subclass of NowPlayingFragment that fills in its view fields, manager singletons and click
 * handlers. onCreate temporarily installs this fragment's own OnViewChangedNotifier so that init_
 * registers the fragment with it, then restores the previous one. onCreateView keeps the root view
 * in contentView_, and onViewCreated fires the notifier, which calls onViewChanged. That callback
 * resolves views through internalFindViewById, attaches listeners that forward to the superclass
 * handlers, then calls init(). onDestroyView clears every view reference, and FragmentBuilder_
 * builds instances carrying an argument bundle.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.huawei.hms.ads.banner.BannerView;

import hu.welvirel.onlineradioapplication.manager.FirebaseManager_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NowPlayingFragment_
  extends NowPlayingFragment
  implements HasViews, OnViewChangedListener
{

  /**
   * Root view searched by internalFindViewById; null before onCreateView and after onDestroyView.
   */
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // init_ runs while this notifier is current, so the registration lands on
    // onViewChangedNotifier_. init_ also comes before super.onCreate, so the manager fields are
    // already set if the superclass's onCreate reads them. Restoring the previous notifier
    // afterwards keeps other instances' registrations separate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public<T extends View> T internalFindViewById(int id) {
    // Yields null whenever no root view is held, which the null checks in onViewChanged then skip.
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The superclass may supply its own root; only when it returns null is fragment_now_playing
    // inflated, with attachToRoot false since the host attaches the returned view itself.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(hu.welvirel.onlineradioapplication.R.layout.fragment_now_playing, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    // super runs first so the superclass can still reach its view fields before they are cleared;
    // clearing them stops the fragment from holding views that no longer exist.
    super.onDestroyView();
    contentView_ = null;
    songTitle = null;
    albumArtList = null;
    albumContainer = null;
    containerLayout = null;
    buttonsLayout = null;
    spinKitView = null;
    recyclerView = null;
    serverItemContainer = null;
    serverSelectorContainer = null;
    selectedServerName = null;
    controllerLayout = null;
    playPauseButton = null;
    albumArtLayout = null;
    partPlayerSetting = null;
    spinner = null;
    recordButton = null;
    adLayoutAD = null;
    adLayoutHW = null;
    adButton = null;
    boritoButton = null;
    noAdsButton = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // getActivity() is available here because onCreate runs only after the fragment is attached.
    radioManager = RadioManager_.getInstance_(getActivity());
    firebaseManager = FirebaseManager_.getInstance_(getActivity());
    playerManager = PlayerManager_.getInstance_(getActivity());
    networkManager = NetworkManager_.getInstance_(getActivity());
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A field becomes null if its id is absent from the current root view.
    songTitle = ((TextView) hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.songTitle));
    albumArtList = ((RecyclerView) hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.album_cover_list));
    albumContainer = hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.album_cover_container);
    containerLayout = ((LinearLayout) hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.now_playing_container_layout));
    buttonsLayout = ((LinearLayout) hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.buttonsLayout));
    spinKitView = ((SpinKitView) hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.spin_kit));
    recyclerView = ((RecyclerView) hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.serverSelector));
    serverItemContainer = ((RelativeLayout) hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.serverItem));
    serverSelectorContainer = ((LinearLayout) hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.severSelectorContainer));
    selectedServerName = ((TextView) hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.serverName));
    controllerLayout = ((LinearLayout) hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.controllerLayout));
    playPauseButton = ((ImageButton) hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.playToggleControl));
    albumArtLayout = ((RelativeLayout) hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.albumArtLayout));
    partPlayerSetting = ((ImageButton) hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.part_player_settings));
    spinner = ((Spinner) hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.player_settings_list));
    recordButton = ((ImageView) hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.recordControl));
    adLayoutAD = ((LinearLayout) hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.albumAdsViewAD));
    adLayoutHW = ((BannerView) hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.albumAdsViewHW));
    adButton = ((ImageButton) hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.adButton));
    boritoButton = ((ImageButton) hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.boritoButton));
    noAdsButton = ((ImageButton) hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.noAdsButton));
    // These four views are only needed to attach listeners, so they are not kept in fields.
    View view_nextControl = hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.nextControl);
    View view_prevControl = hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.prevControl);
    View view_shazamControl = hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.shazamControl);
    View view_songTitleLayout = hasViews.internalFindViewById(hu.welvirel.onlineradioapplication.R.id.songTitleLayout);
    // Each listener is attached only when its view was found, and each one simply delegates to the
    // corresponding superclass method.
    if (playPauseButton!= null) {
      playPauseButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          NowPlayingFragment_.this.playTogglePressed();
        }

      }
      );
    }
    if (view_nextControl!= null) {
      view_nextControl.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          NowPlayingFragment_.this.nextPressed();
        }

      }
      );
    }
    if (view_prevControl!= null) {
      view_prevControl.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          NowPlayingFragment_.this.prevPressed();
        }

      }
      );
    }
    if (partPlayerSetting!= null) {
      partPlayerSetting.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          NowPlayingFragment_.this.partPlayerSettingsPressed();
        }

      }
      );
    }
    if (view_shazamControl!= null) {
      view_shazamControl.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          NowPlayingFragment_.this.shazamPressed();
        }

      }
      );
    }
    if (recordButton!= null) {
      recordButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          NowPlayingFragment_.this.recordPressed();
        }

      }
      );
    }
    if (view_songTitleLayout!= null) {
      view_songTitleLayout.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          NowPlayingFragment_.this.songTitlePressed();
        }

      }
      );
    }
    if (adButton!= null) {
      adButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          NowPlayingFragment_.this.adButtonPressed();
        }

      }
      );
    }
    if (boritoButton!= null) {
      boritoButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          NowPlayingFragment_.this.boritoButtonPressed();
        }

      }
      );
    }
    if (noAdsButton!= null) {
      noAdsButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          NowPlayingFragment_.this.noAdsButtonPressed();
        }

      }
      );
    }
    // Called last, after every view field is assigned and every listener attached, so init() can
    // use them.
    init();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after the superclass's onViewCreated, and contentView_ is already set by onCreateView,
    // so the lookups in onViewChanged find the views.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, NowPlayingFragment>
  {


    /**
     * The builder always returns the NowPlayingFragment_ subclass, so the wiring above takes
     * effect, and the accumulated args become the fragment's arguments.
     */
    @Override
    public NowPlayingFragment build() {
      NowPlayingFragment_ fragment_ = new NowPlayingFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}

/*
 * Gives typed access to the radio list fragment's layout R.layout.fragment_radio_list. That covers
 * its top bars, search field and buttons, a spinner, the recycler view and the swipe-to-refresh
 * container. The inflate overloads build the view tree and pass its root to bind. bind fetches
 * thirteen views by id in a fixed order and constructs the binding only when all of them are
 * present. Because the constructor is private and every field is final, a binding never holds a
 * null view and never changes which view a field points to.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class FragmentRadioListBinding implements ViewBinding {
  /**
   * Outermost view of the layout. It is exposed only through getRoot, which returns it as a
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton closeBar;

  @NonNull
  public final ImageButton liked;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final RecyclerView myRecyclerView;

  @NonNull
  public final ImageButton search;

  @NonNull
  public final EditText searchEditText;

  @NonNull
  public final ImageButton settings;

  @NonNull
  public final Spinner settingsList;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final RelativeLayout topActionBar;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final LinearLayout topNaviBar;

  @NonNull
  public final ImageButton voiceSearch;

  /**
   * Private, so only bind can call it, and bind calls it only after all thirteen lookups returned
   * non-null views.
   */
  private FragmentRadioListBinding(@NonNull FrameLayout rootView, @NonNull ImageButton closeBar,
      @NonNull ImageButton liked, @NonNull ImageView logoImage,
      @NonNull RecyclerView myRecyclerView, @NonNull ImageButton search,
      @NonNull EditText searchEditText, @NonNull ImageButton settings,
      @NonNull Spinner settingsList, @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull RelativeLayout topActionBar, @NonNull LinearLayout topBar,
      @NonNull LinearLayout topNaviBar, @NonNull ImageButton voiceSearch) {
    this.rootView = rootView;
    this.closeBar = closeBar;
    this.liked = liked;
    this.logoImage = logoImage;
    this.myRecyclerView = myRecyclerView;
    this.search = search;
    this.searchEditText = searchEditText;
    this.settings = settings;
    this.settingsList = settingsList;
    this.swipeContainer = swipeContainer;
    this.topActionBar = topActionBar;
    this.topBar = topBar;
    this.topNaviBar = topNaviBar;
    this.voiceSearch = voiceSearch;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. The caller must place getRoot() into a view tree
   * itself, and the root gets no parent-derived layout parameters.
   */
  @NonNull
  public static FragmentRadioListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRadioListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return the inflated root itself, while parent still shapes its
    // layout parameters. Attaching happens separately below, and needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_radio_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRadioListBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first stores its id, so after a break id holds the first missing one and the
    // remaining lookups are skipped. findViewById searches the root and all of its descendants.
    missingId: {
      id = R.id.closeBar;
      ImageButton closeBar = rootView.findViewById(id);
      if (closeBar == null) {
        break missingId;
      }

      id = R.id.liked;
      ImageButton liked = rootView.findViewById(id);
      if (liked == null) {
        break missingId;
      }

      id = R.id.logoImage;
      ImageView logoImage = rootView.findViewById(id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.my_recycler_view;
      RecyclerView myRecyclerView = rootView.findViewById(id);
      if (myRecyclerView == null) {
        break missingId;
      }

      id = R.id.search;
      ImageButton search = rootView.findViewById(id);
      if (search == null) {
        break missingId;
      }

      id = R.id.searchEditText;
      EditText searchEditText = rootView.findViewById(id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.settings;
      ImageButton settings = rootView.findViewById(id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.settings_list;
      Spinner settingsList = rootView.findViewById(id);
      if (settingsList == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = rootView.findViewById(id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.topActionBar;
      RelativeLayout topActionBar = rootView.findViewById(id);
      if (topActionBar == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.topNaviBar;
      LinearLayout topNaviBar = rootView.findViewById(id);
      if (topNaviBar == null) {
        break missingId;
      }

      id = R.id.voiceSearch;
      ImageButton voiceSearch = rootView.findViewById(id);
      if (voiceSearch == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind receives a root that is not a FrameLayout, even
      // when all thirteen children were found.
      return new FragmentRadioListBinding((FrameLayout) rootView, closeBar, liked, logoImage,
          myRecyclerView, search, searchEditText, settings, settingsList, swipeContainer,
          topActionBar, topBar, topNaviBar, voiceSearch);
    }
    // For instance, if my_recycler_view is absent, id still holds R.id.my_recycler_view and the
    // message ends with id/my_recycler_view. The exception is a NullPointerException carrying that
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

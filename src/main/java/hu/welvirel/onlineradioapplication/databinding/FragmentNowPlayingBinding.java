/*
 * Wraps the now-playing fragment layout R.layout.fragment_now_playing and exposes its root and
 * three nested LinearLayouts as typed fields. Both inflate methods lead into bind. bind treats the
 * root itself as one of the exposed views and looks up the other three by id before calling the
 * private constructor. If any of the three lookups fails, bind throws with the missing view's
 * resource name.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class FragmentNowPlayingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, because bind assigns the root to both. getRoot() and this field are
   * interchangeable.
   */
  @NonNull
  public final ConstraintLayout fragmentNowPlaying;

  @NonNull
  public final LinearLayout nowPlayingContainerLayout;

  @NonNull
  public final LinearLayout partAlbumSectionLayout;

  @NonNull
  public final LinearLayout partPlayerControlsLayout;

  /**
   * Private, so instances exist only after bind has found all three child layouts.
   */
  private FragmentNowPlayingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout fragmentNowPlaying,
      @NonNull LinearLayout nowPlayingContainerLayout,
      @NonNull LinearLayout partAlbumSectionLayout,
      @NonNull LinearLayout partPlayerControlsLayout) {
    this.rootView = rootView;
    this.fragmentNowPlaying = fragmentNowPlaying;
    this.nowPlayingContainerLayout = nowPlayingContainerLayout;
    this.partAlbumSectionLayout = partAlbumSectionLayout;
    this.partPlayerControlsLayout = partPlayerControlsLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNowPlayingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNowPlayingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the inflated root rather than the parent, which is used only for layout parameters.
    // When attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_now_playing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNowPlayingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast directly instead of being looked up by id. A root that is not a
      // ConstraintLayout therefore throws ClassCastException here, before any lookup. id is still
      // unassigned at this point, which is harmless because this step never breaks out of the
      // block.
      ConstraintLayout fragmentNowPlaying = (ConstraintLayout) rootView;

      id = R.id.now_playing_container_layout;
      LinearLayout nowPlayingContainerLayout = rootView.findViewById(id);
      if (nowPlayingContainerLayout == null) {
        break missingId;
      }

      id = R.id.part_album_section_layout;
      LinearLayout partAlbumSectionLayout = rootView.findViewById(id);
      if (partAlbumSectionLayout == null) {
        break missingId;
      }

      id = R.id.part_player_controls_layout;
      LinearLayout partPlayerControlsLayout = rootView.findViewById(id);
      if (partPlayerControlsLayout == null) {
        break missingId;
      }

      return new FragmentNowPlayingBinding((ConstraintLayout) rootView, fragmentNowPlaying,
          nowPlayingContainerLayout, partAlbumSectionLayout, partPlayerControlsLayout);
    }
    // Reached only after a break, when id holds the last id assigned, which is the one whose
    // lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

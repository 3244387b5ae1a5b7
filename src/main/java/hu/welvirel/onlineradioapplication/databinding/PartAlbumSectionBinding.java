/*
 * Binds part_album_section, a ConstraintLayout-rooted tree, to eleven required children. These are
 * three ImageButtons, five LinearLayout or RelativeLayout containers, a RecyclerView, a BannerView
 * and a SpinKitView. inflate builds the tree and passes the root to bind, which looks each child
 * up in a fixed order. A binding is returned only when every lookup succeeds; otherwise bind
 * throws NullPointerException with the first missing ID. Holding a binding therefore guarantees
 * that every field is non-null, including both ad views.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.github.ybq.android.spinkit.SpinKitView;
import com.huawei.hms.ads.banner.BannerView;

import hu.welvirel.onlineradioapplication.R;

/**
 * Instances exist only through bind, because the constructor is private.
 */
public final class PartAlbumSectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton adButton;

  /**
   * albumAdsViewAD is a LinearLayout, while albumAdsViewHW is the ads library's BannerView. bind
   * requires both, so a layout that drops either one makes it throw.
   */
  @NonNull
  public final LinearLayout albumAdsViewAD;

  @NonNull
  public final BannerView albumAdsViewHW;

  @NonNull
  public final RelativeLayout albumArtLayout;

  @NonNull
  public final LinearLayout albumCoverContainer;

  /**
   * Bound without an adapter or layout manager; a RecyclerView shows no items until callers set
   * both.
   */
  @NonNull
  public final RecyclerView albumCoverList;

  @NonNull
  public final ImageButton boritoButton;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final ImageButton noAdsButton;

  @NonNull
  public final RelativeLayout partAlbumContainer;

  /**
   * SpinKitView comes from the spinkit library and is bound like any other view; no state is set
   * on it here.
   */
  @NonNull
  public final SpinKitView spinKit;

  /**
   * Assigns fields only; every non-null guarantee comes from bind, which is the only caller.
   */
  private PartAlbumSectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton adButton, @NonNull LinearLayout albumAdsViewAD,
      @NonNull BannerView albumAdsViewHW, @NonNull RelativeLayout albumArtLayout,
      @NonNull LinearLayout albumCoverContainer, @NonNull RecyclerView albumCoverList,
      @NonNull ImageButton boritoButton, @NonNull LinearLayout buttonsLayout,
      @NonNull ImageButton noAdsButton, @NonNull RelativeLayout partAlbumContainer,
      @NonNull SpinKitView spinKit) {
    this.rootView = rootView;
    this.adButton = adButton;
    this.albumAdsViewAD = albumAdsViewAD;
    this.albumAdsViewHW = albumAdsViewHW;
    this.albumArtLayout = albumArtLayout;
    this.albumCoverContainer = albumCoverContainer;
    this.albumCoverList = albumCoverList;
    this.boritoButton = boritoButton;
    this.buttonsLayout = buttonsLayout;
    this.noAdsButton = noAdsButton;
    this.partAlbumContainer = partAlbumContainer;
    this.spinKit = spinKit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartAlbumSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartAlbumSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only, and false keeps the returned view the layout's root;
    // attaching below needs a non-null parent.
    View root = inflater.inflate(R.layout.part_album_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartAlbumSectionBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept in id.
    int id;
    // Each lookup that fails breaks out before later ones run. If both adButton and spin_kit are
    // missing, only adButton is reported, and restoring it lets spin_kit surface next.
    missingId: {
      id = R.id.adButton;
      ImageButton adButton = rootView.findViewById(id);
      if (adButton == null) {
        break missingId;
      }

      id = R.id.albumAdsViewAD;
      LinearLayout albumAdsViewAD = rootView.findViewById(id);
      if (albumAdsViewAD == null) {
        break missingId;
      }

      id = R.id.albumAdsViewHW;
      BannerView albumAdsViewHW = rootView.findViewById(id);
      if (albumAdsViewHW == null) {
        break missingId;
      }

      // The IDs mix camelCase, such as albumArtLayout, with snake_case, such as
      // album_cover_container. Each R.id name must match the layout exactly, while the field names
      // are camelCase either way.
      id = R.id.albumArtLayout;
      RelativeLayout albumArtLayout = rootView.findViewById(id);
      if (albumArtLayout == null) {
        break missingId;
      }

      id = R.id.album_cover_container;
      LinearLayout albumCoverContainer = rootView.findViewById(id);
      if (albumCoverContainer == null) {
        break missingId;
      }

      id = R.id.album_cover_list;
      RecyclerView albumCoverList = rootView.findViewById(id);
      if (albumCoverList == null) {
        break missingId;
      }

      id = R.id.boritoButton;
      ImageButton boritoButton = rootView.findViewById(id);
      if (boritoButton == null) {
        break missingId;
      }

      id = R.id.buttonsLayout;
      LinearLayout buttonsLayout = rootView.findViewById(id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.noAdsButton;
      ImageButton noAdsButton = rootView.findViewById(id);
      if (noAdsButton == null) {
        break missingId;
      }

      id = R.id.part_album_container;
      RelativeLayout partAlbumContainer = rootView.findViewById(id);
      if (partAlbumContainer == null) {
        break missingId;
      }

      id = R.id.spin_kit;
      SpinKitView spinKit = rootView.findViewById(id);
      if (spinKit == null) {
        break missingId;
      }

      // Reached after all eleven lookups succeed. The cast throws ClassCastException if the
      // layout's root is not a ConstraintLayout.
      return new PartAlbumSectionBinding((ConstraintLayout) rootView, adButton, albumAdsViewAD,
          albumAdsViewHW, albumArtLayout, albumCoverContainer, albumCoverList, boritoButton,
          buttonsLayout, noAdsButton, partAlbumContainer, spinKit);
    }
    // Converts the numeric id left by the failed lookup into its full resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds part_album_more_list_item to a required image and text view. It reuses the image and text
 * IDs of the album list item but has no fadeout view. inflate builds the tree and passes its root
 * to bind, which throws NullPointerException naming the first missing view or returns a binding
 * whose fields are all non-null.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class PartAlbumMoreListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The same R.id values appear in PartAlbumAlbumListItemBinding. findViewById is scoped to
   * rootView, so each binding finds only the views inside its own tree.
   */
  @NonNull
  public final ImageView horizontalSongDetailImage;

  @NonNull
  public final TextView horizontalSongDetailText;

  private PartAlbumMoreListItemBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView horizontalSongDetailImage,
      @NonNull TextView horizontalSongDetailText) {
    this.rootView = rootView;
    this.horizontalSongDetailImage = horizontalSongDetailImage;
    this.horizontalSongDetailText = horizontalSongDetailText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartAlbumMoreListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartAlbumMoreListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only for layout params; attachToParent true with a null parent makes
    // addView throw.
    View root = inflater.inflate(R.layout.part_album_more_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartAlbumMoreListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept in id.
    int id;
    missingId: {
      id = R.id.horizontal_song_detail_image;
      ImageView horizontalSongDetailImage = rootView.findViewById(id);
      if (horizontalSongDetailImage == null) {
        break missingId;
      }

      id = R.id.horizontal_song_detail_text;
      TextView horizontalSongDetailText = rootView.findViewById(id);
      if (horizontalSongDetailText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout, or ClassCastException is thrown
      // after both lookups succeed.
      return new PartAlbumMoreListItemBinding((FrameLayout) rootView, horizontalSongDetailImage,
          horizontalSongDetailText);
    }
    // Reached only through break; getResourceName gives the full name of the ID that returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

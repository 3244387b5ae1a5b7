/*
 * Binds part_album_album_list_item, a FrameLayout-rooted tree, to three required children. inflate
 * builds the tree and hands its root to bind. bind looks up albumHeaderFadeout,
 * horizontalSongDetailImage and horizontalSongDetailText in that order and throws
 * NullPointerException naming the first one missing. Otherwise it returns a binding whose fields
 * are all non-null.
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

public final class PartAlbumAlbumListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as plain View, so any view class with this ID passes bind; only a missing ID fails.
   * Callers get only View methods unless they cast.
   */
  @NonNull
  public final View albumHeaderFadeout;

  @NonNull
  public final ImageView horizontalSongDetailImage;

  @NonNull
  public final TextView horizontalSongDetailText;

  private PartAlbumAlbumListItemBinding(@NonNull FrameLayout rootView,
      @NonNull View albumHeaderFadeout, @NonNull ImageView horizontalSongDetailImage,
      @NonNull TextView horizontalSongDetailText) {
    this.rootView = rootView;
    this.albumHeaderFadeout = albumHeaderFadeout;
    this.horizontalSongDetailImage = horizontalSongDetailImage;
    this.horizontalSongDetailText = horizontalSongDetailText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartAlbumAlbumListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartAlbumAlbumListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with false gives the root layout params from parent while still
    // returning the root. The attach below needs a non-null parent.
    View root = inflater.inflate(R.layout.part_album_album_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartAlbumAlbumListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept in id.
    int id;
    missingId: {
      id = R.id.album_header_fadeout;
      View albumHeaderFadeout = rootView.findViewById(id);
      if (albumHeaderFadeout == null) {
        break missingId;
      }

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

      // All three children may be present and this cast still throws ClassCastException if
      // rootView is not a FrameLayout.
      return new PartAlbumAlbumListItemBinding((FrameLayout) rootView, albumHeaderFadeout,
          horizontalSongDetailImage, horizontalSongDetailText);
    }
    // The name comes from whichever lookup failed first; with the image and text both absent, the
    // message names horizontal_song_detail_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

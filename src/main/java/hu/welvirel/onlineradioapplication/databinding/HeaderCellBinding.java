/*
 * Binds the header_cell layout. inflate builds the tree, and bind requires headerTitle and
 * songImage before returning a binding. The root RelativeLayout doubles as songCell, so getRoot
 * and songCell return the same object.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class HeaderCellBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final RelativeLayout songCell;

  @NonNull
  public final ImageView songImage;

  private HeaderCellBinding(@NonNull RelativeLayout rootView, @NonNull TextView headerTitle,
      @NonNull RelativeLayout songCell, @NonNull ImageView songImage) {
    this.rootView = rootView;
    this.headerTitle = headerTitle;
    this.songCell = songCell;
    this.songImage = songImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching happens below, and attachToParent true
    // with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.header_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderCellBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept in id.
    int id;
    missingId: {
      id = R.id.headerTitle;
      TextView headerTitle = rootView.findViewById(id);
      if (headerTitle == null) {
        break missingId;
      }

      // songCell is the root itself, taken by cast rather than looked up, so it needs no null
      // check and can never be the reported missing view.
      RelativeLayout songCell = (RelativeLayout) rootView;

      id = R.id.songImage;
      ImageView songImage = rootView.findViewById(id);
      if (songImage == null) {
        break missingId;
      }

      return new HeaderCellBinding((RelativeLayout) rootView, headerTitle, songCell, songImage);
    }
    // Only headerTitle or songImage can be named here, since songCell is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

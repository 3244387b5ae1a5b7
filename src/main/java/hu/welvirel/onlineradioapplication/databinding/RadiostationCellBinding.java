/*
 * Holds typed references to the views of the radio station list cell layout. inflate builds the
 * hierarchy from R.layout.radiostation_cell, optionally adds it to a parent, and passes the root
 * to bind. bind finds each child by ID and fails with the resource name of the first ID it cannot
 * find. The root RelativeLayout serves both as getRoot() and as the radioStationCell field.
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

public final class RadiostationCellBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView radioImage;

  /**
   * Same object as rootView: bind assigns the root to both fields.
   */
  @NonNull
  public final RelativeLayout radioStationCell;

  @NonNull
  public final TextView radioStationSong;

  @NonNull
  public final TextView radioStationTitle;

  @NonNull
  public final ImageView typeIndicator;

  private RadiostationCellBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView radioImage, @NonNull RelativeLayout radioStationCell,
      @NonNull TextView radioStationSong, @NonNull TextView radioStationTitle,
      @NonNull ImageView typeIndicator) {
    this.rootView = rootView;
    this.radioImage = radioImage;
    this.radioStationCell = radioStationCell;
    this.radioStationSong = radioStationSong;
    this.radioStationTitle = radioStationTitle;
    this.typeIndicator = typeIndicator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the XML root's layout params are not resolved against any
   * container.
   */
  @NonNull
  public static RadiostationCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RadiostationCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view itself afterwards; when a parent
    // is given, it still supplies layout params for the root.
    View root = inflater.inflate(R.layout.radiostation_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadiostationCellBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.radioImage;
      ImageView radioImage = rootView.findViewById(id);
      if (radioImage == null) {
        break missingId;
      }

      // The cell is the root view itself, so there is no lookup and nothing to report as missing.
      // A root of another type throws ClassCastException here instead.
      RelativeLayout radioStationCell = (RelativeLayout) rootView;

      id = R.id.radioStationSong;
      TextView radioStationSong = rootView.findViewById(id);
      if (radioStationSong == null) {
        break missingId;
      }

      id = R.id.radioStationTitle;
      TextView radioStationTitle = rootView.findViewById(id);
      if (radioStationTitle == null) {
        break missingId;
      }

      id = R.id.typeIndicator;
      ImageView typeIndicator = rootView.findViewById(id);
      if (typeIndicator == null) {
        break missingId;
      }

      return new RadiostationCellBinding((RelativeLayout) rootView, radioImage, radioStationCell,
          radioStationSong, radioStationTitle, typeIndicator);
    }
    // Reached only through a break, with id holding the last ID tried. For example, it is
    // R.id.radioStationTitle when the title lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

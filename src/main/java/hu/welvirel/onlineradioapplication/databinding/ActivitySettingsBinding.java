/*
 * Holds typed references to the views of the settings screen so callers reach them without
 * repeated lookups. Each of the two inflate methods inflates R.layout.activity_settings and passes
 * the root to bind. bind looks up ten child views by id in a fixed order and hands them to the
 * private constructor. Every reference is final and set once, so the object reflects the view tree
 * as it was when bind ran. A root that lacks any of the ten ids makes bind throw instead of
 * returning a partial binding.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Outermost view of the layout. It is kept private and reached only through getRoot, which
   * narrows the return type to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout backLayout;

  @NonNull
  public final LinearLayout favListStartShowLayout;

  @NonNull
  public final CheckBox rememberStationQualityCheckbox;

  @NonNull
  public final LinearLayout rememberStationQualityLayout;

  @NonNull
  public final TextView rememberStationQualityText;

  @NonNull
  public final CheckBox saveFavSelectedStation;

  @NonNull
  public final TextView saveFavSelectedText;

  @NonNull
  public final CheckBox saveLastStation;

  @NonNull
  public final TextView saveLastStationText;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Private, so the only way in is bind. bind passes each view only after checking it is non-null,
   * which keeps the NonNull annotations on the public fields true.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout backLayout, @NonNull LinearLayout favListStartShowLayout,
      @NonNull CheckBox rememberStationQualityCheckbox,
      @NonNull LinearLayout rememberStationQualityLayout,
      @NonNull TextView rememberStationQualityText, @NonNull CheckBox saveFavSelectedStation,
      @NonNull TextView saveFavSelectedText, @NonNull CheckBox saveLastStation,
      @NonNull TextView saveLastStationText, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.backLayout = backLayout;
    this.favListStartShowLayout = favListStartShowLayout;
    this.rememberStationQualityCheckbox = rememberStationQualityCheckbox;
    this.rememberStationQualityLayout = rememberStationQualityLayout;
    this.rememberStationQualityText = rememberStationQualityText;
    this.saveFavSelectedStation = saveFavSelectedStation;
    this.saveFavSelectedText = saveFavSelectedText;
    this.saveLastStation = saveLastStation;
    this.saveLastStationText = saveLastStationText;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so no container supplies layout parameters for the root. The caller
   * must add getRoot() to a view tree itself.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater returns the inflated root rather than the parent. parent
    // still supplies the root's layout parameters, and attaching is done by hand below. When
    // attachToParent is true, parent must not be null, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching, so a break out of this block leaves id
    // holding the first id that was not found. Later ids are not checked. findViewById searches
    // the root and all of its descendants.
    missingId: {
      id = R.id.backLayout;
      RelativeLayout backLayout = rootView.findViewById(id);
      if (backLayout == null) {
        break missingId;
      }

      id = R.id.fav_list_start_show_layout;
      LinearLayout favListStartShowLayout = rootView.findViewById(id);
      if (favListStartShowLayout == null) {
        break missingId;
      }

      id = R.id.remember_station_quality_checkbox;
      CheckBox rememberStationQualityCheckbox = rootView.findViewById(id);
      if (rememberStationQualityCheckbox == null) {
        break missingId;
      }

      id = R.id.remember_station_quality_layout;
      LinearLayout rememberStationQualityLayout = rootView.findViewById(id);
      if (rememberStationQualityLayout == null) {
        break missingId;
      }

      id = R.id.remember_station_quality_text;
      TextView rememberStationQualityText = rootView.findViewById(id);
      if (rememberStationQualityText == null) {
        break missingId;
      }

      id = R.id.save_fav_selected_station;
      CheckBox saveFavSelectedStation = rootView.findViewById(id);
      if (saveFavSelectedStation == null) {
        break missingId;
      }

      id = R.id.save_fav_selected_text;
      TextView saveFavSelectedText = rootView.findViewById(id);
      if (saveFavSelectedText == null) {
        break missingId;
      }

      id = R.id.save_last_station;
      CheckBox saveLastStation = rootView.findViewById(id);
      if (saveLastStation == null) {
        break missingId;
      }

      id = R.id.save_last_station_text;
      TextView saveLastStationText = rootView.findViewById(id);
      if (saveLastStationText == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = rootView.findViewById(id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed to bind is not a LinearLayout, even
      // when every child was found.
      return new ActivitySettingsBinding((LinearLayout) rootView, backLayout, favListStartShowLayout,
          rememberStationQualityCheckbox, rememberStationQualityLayout, rememberStationQualityText,
          saveFavSelectedStation, saveFavSelectedText, saveLastStation, saveLastStationText,
          toolbarTitle);
    }
    // Turns the numeric id into its resource name so the message names the absent view. For
    // example, a failed backLayout lookup gives a name of the form package:id/backLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

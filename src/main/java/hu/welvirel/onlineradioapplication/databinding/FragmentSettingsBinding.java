/*
 * Binds the settings layout to typed references to its views, so callers do not repeat lookups.
 * The inflate overloads build the tree from R.layout.fragment_settings, attach it to a parent when
 * asked, and pass the root to bind. bind looks up each required child by ID in a fixed order. Only
 * when all of them are found does it call the private constructor, which stores them in final
 * public fields. A single null lookup makes bind throw instead of returning a partial binding, so
 * every field of a returned instance is non-null.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.hdodenhof.circleimageview.CircleImageView;

import hu.welvirel.onlineradioapplication.R;

/**
 * Holds one bound view tree. The constructor is private, so instances come only through bind and
 * cannot be built with a missing view.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * The layout's own top-level view, kept private and returned by getRoot. bind gets it by casting
   * the view it was given, so that view must itself be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like the other row fields typed LinearLayout, this is a container view rather than a Button
   * widget, so anything set on it applies to the whole container.
   */
  @NonNull
  public final LinearLayout backButton;

  @NonNull
  public final TextView backgroundTraffic;

  @NonNull
  public final LinearLayout favListStartShowLayout;

  @NonNull
  public final TextView infoGrpText;

  /**
   * The row container and its label are separate views; loginButtonText is bound on its own, so
   * changing the label leaves the container untouched.
   */
  @NonNull
  public final LinearLayout loginButton;

  @NonNull
  public final TextView loginButtonText;

  @NonNull
  public final TextView orderRadios;

  /**
   * CircleImageView is an ImageView subclass from the circleimageview library, so ImageView
   * methods apply to it directly.
   */
  @NonNull
  public final CircleImageView profileImage;

  @NonNull
  public final TextView radioGrpTitle;

  @NonNull
  public final LinearLayout radioMenuLayer;

  /**
   * The three CheckBox fields are the only checkable views bound here. Their labels, such as
   * rememberStationQualityText, are separate TextViews, so setting a label does not change the
   * box's checked state.
   */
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
  public final TextView settingsAlarm;

  @NonNull
  public final TextView settingsAutoShotd;

  @NonNull
  public final TextView settingsContact;

  @NonNull
  public final TextView settingsGrpText;

  /**
   * bind requires both settingsLoggedIn and settingsLoggedOut, so both exist in every binding.
   * Which of them is shown is not decided in this class.
   */
  @NonNull
  public final LinearLayout settingsLoggedIn;

  @NonNull
  public final LinearLayout settingsLoggedOut;

  @NonNull
  public final TextView settingsLyrics;

  @NonNull
  public final TextView settingsPrivacy;

  @NonNull
  public final TextView settingsTerms;

  @NonNull
  public final TextView settingsTitle;

  @NonNull
  public final TextView settingsTraffic;

  @NonNull
  public final TextView settingsVolume;

  @NonNull
  public final TextView subscribeButton;

  @NonNull
  public final TextView userGrpTitle;

  @NonNull
  public final TextView userNameText;

  /**
   * Only stores references and checks nothing itself. It relies on bind having proven each
   * argument non-null, which is why it is private.
   */
  private FragmentSettingsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout backButton,
      @NonNull TextView backgroundTraffic, @NonNull LinearLayout favListStartShowLayout,
      @NonNull TextView infoGrpText, @NonNull LinearLayout loginButton,
      @NonNull TextView loginButtonText, @NonNull TextView orderRadios,
      @NonNull CircleImageView profileImage, @NonNull TextView radioGrpTitle,
      @NonNull LinearLayout radioMenuLayer, @NonNull CheckBox rememberStationQualityCheckbox,
      @NonNull LinearLayout rememberStationQualityLayout,
      @NonNull TextView rememberStationQualityText, @NonNull CheckBox saveFavSelectedStation,
      @NonNull TextView saveFavSelectedText, @NonNull CheckBox saveLastStation,
      @NonNull TextView saveLastStationText, @NonNull TextView settingsAlarm,
      @NonNull TextView settingsAutoShotd, @NonNull TextView settingsContact,
      @NonNull TextView settingsGrpText, @NonNull LinearLayout settingsLoggedIn,
      @NonNull LinearLayout settingsLoggedOut, @NonNull TextView settingsLyrics,
      @NonNull TextView settingsPrivacy, @NonNull TextView settingsTerms,
      @NonNull TextView settingsTitle, @NonNull TextView settingsTraffic,
      @NonNull TextView settingsVolume, @NonNull TextView subscribeButton,
      @NonNull TextView userGrpTitle, @NonNull TextView userNameText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backgroundTraffic = backgroundTraffic;
    this.favListStartShowLayout = favListStartShowLayout;
    this.infoGrpText = infoGrpText;
    this.loginButton = loginButton;
    this.loginButtonText = loginButtonText;
    this.orderRadios = orderRadios;
    this.profileImage = profileImage;
    this.radioGrpTitle = radioGrpTitle;
    this.radioMenuLayer = radioMenuLayer;
    this.rememberStationQualityCheckbox = rememberStationQualityCheckbox;
    this.rememberStationQualityLayout = rememberStationQualityLayout;
    this.rememberStationQualityText = rememberStationQualityText;
    this.saveFavSelectedStation = saveFavSelectedStation;
    this.saveFavSelectedText = saveFavSelectedText;
    this.saveLastStation = saveLastStation;
    this.saveLastStationText = saveLastStationText;
    this.settingsAlarm = settingsAlarm;
    this.settingsAutoShotd = settingsAutoShotd;
    this.settingsContact = settingsContact;
    this.settingsGrpText = settingsGrpText;
    this.settingsLoggedIn = settingsLoggedIn;
    this.settingsLoggedOut = settingsLoggedOut;
    this.settingsLyrics = settingsLyrics;
    this.settingsPrivacy = settingsPrivacy;
    this.settingsTerms = settingsTerms;
    this.settingsTitle = settingsTitle;
    this.settingsTraffic = settingsTraffic;
    this.settingsVolume = settingsVolume;
    this.subscribeButton = subscribeButton;
    this.userGrpTitle = userGrpTitle;
    this.userNameText = userNameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same view on every call; nothing is inflated again.
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root gets no layout params from a parent and is not
    // attached anywhere; the caller must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build the root's layout params from it. Passing false keeps
    // the return value the layout's own root instead of parent, which is what bind needs.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so if a view is missing, the root has already been added to
    // parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept in id.
    int id;
    missingId: {
      // Lookups run in this fixed order, and the first null one ends the search. For example, if
      // back_button is found but background_traffic is not, id still holds R.id.background_traffic
      // when the block is left, and later IDs are never looked up.
      id = R.id.back_button;
      // The generic findViewById casts to the declared type on assignment, so a view with this ID
      // but a different class throws ClassCastException rather than yielding null.
      LinearLayout backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.background_traffic;
      TextView backgroundTraffic = rootView.findViewById(id);
      if (backgroundTraffic == null) {
        break missingId;
      }

      id = R.id.fav_list_start_show_layout;
      LinearLayout favListStartShowLayout = rootView.findViewById(id);
      if (favListStartShowLayout == null) {
        break missingId;
      }

      id = R.id.info_grp_text;
      TextView infoGrpText = rootView.findViewById(id);
      if (infoGrpText == null) {
        break missingId;
      }

      id = R.id.login_button;
      LinearLayout loginButton = rootView.findViewById(id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_button_text;
      TextView loginButtonText = rootView.findViewById(id);
      if (loginButtonText == null) {
        break missingId;
      }

      id = R.id.order_radios;
      TextView orderRadios = rootView.findViewById(id);
      if (orderRadios == null) {
        break missingId;
      }

      id = R.id.profile_image;
      CircleImageView profileImage = rootView.findViewById(id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.radio_grp_title;
      TextView radioGrpTitle = rootView.findViewById(id);
      if (radioGrpTitle == null) {
        break missingId;
      }

      id = R.id.radio_menu_layer;
      LinearLayout radioMenuLayer = rootView.findViewById(id);
      if (radioMenuLayer == null) {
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

      id = R.id.settings_alarm;
      TextView settingsAlarm = rootView.findViewById(id);
      if (settingsAlarm == null) {
        break missingId;
      }

      id = R.id.settings_auto_shotd;
      TextView settingsAutoShotd = rootView.findViewById(id);
      if (settingsAutoShotd == null) {
        break missingId;
      }

      id = R.id.settings_contact;
      TextView settingsContact = rootView.findViewById(id);
      if (settingsContact == null) {
        break missingId;
      }

      id = R.id.settings_grp_text;
      TextView settingsGrpText = rootView.findViewById(id);
      if (settingsGrpText == null) {
        break missingId;
      }

      id = R.id.settings_logged_in;
      LinearLayout settingsLoggedIn = rootView.findViewById(id);
      if (settingsLoggedIn == null) {
        break missingId;
      }

      id = R.id.settings_logged_out;
      LinearLayout settingsLoggedOut = rootView.findViewById(id);
      if (settingsLoggedOut == null) {
        break missingId;
      }

      id = R.id.settings_lyrics;
      TextView settingsLyrics = rootView.findViewById(id);
      if (settingsLyrics == null) {
        break missingId;
      }

      id = R.id.settings_privacy;
      TextView settingsPrivacy = rootView.findViewById(id);
      if (settingsPrivacy == null) {
        break missingId;
      }

      id = R.id.settings_terms;
      TextView settingsTerms = rootView.findViewById(id);
      if (settingsTerms == null) {
        break missingId;
      }

      id = R.id.settings_title;
      TextView settingsTitle = rootView.findViewById(id);
      if (settingsTitle == null) {
        break missingId;
      }

      id = R.id.settings_traffic;
      TextView settingsTraffic = rootView.findViewById(id);
      if (settingsTraffic == null) {
        break missingId;
      }

      id = R.id.settings_volume;
      TextView settingsVolume = rootView.findViewById(id);
      if (settingsVolume == null) {
        break missingId;
      }

      id = R.id.subscribe_button;
      TextView subscribeButton = rootView.findViewById(id);
      if (subscribeButton == null) {
        break missingId;
      }

      id = R.id.user_grp_title;
      TextView userGrpTitle = rootView.findViewById(id);
      if (userGrpTitle == null) {
        break missingId;
      }

      id = R.id.user_name_text;
      TextView userNameText = rootView.findViewById(id);
      if (userNameText == null) {
        break missingId;
      }

      // Reached only after all 32 lookups succeed. The cast throws ClassCastException if the
      // layout's root is not a LinearLayout.
      return new FragmentSettingsBinding((LinearLayout) rootView, backButton, backgroundTraffic,
          favListStartShowLayout, infoGrpText, loginButton, loginButtonText, orderRadios,
          profileImage, radioGrpTitle, radioMenuLayer, rememberStationQualityCheckbox,
          rememberStationQualityLayout, rememberStationQualityText, saveFavSelectedStation,
          saveFavSelectedText, saveLastStation, saveLastStationText, settingsAlarm,
          settingsAutoShotd, settingsContact, settingsGrpText, settingsLoggedIn, settingsLoggedOut,
          settingsLyrics, settingsPrivacy, settingsTerms, settingsTitle, settingsTraffic,
          settingsVolume, subscribeButton, userGrpTitle, userNameText);
    }
    // Runs only when the labeled block was left by break. getResourceName turns the numeric id
    // into its full package:type/entry name, so the message ends in something like
    // id/background_traffic.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals a required view for which findViewById returned null; no partial binding ever
    // reaches the caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

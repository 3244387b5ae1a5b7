/*
 * Binds the subscription dialog layout R.layout.dialog_box_subscription_radios to typed fields for
 * its two radio buttons and their radio group. Both inflate methods inflate the layout and pass
 * the root to bind. bind finds the three views by id and throws if any is absent, so the private
 * constructor is reached only with all three found.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class DialogBoxSubscriptionRadiosBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RadioButton oneMonthSubscription;

  @NonNull
  public final RadioButton oneYearSubscription;

  @NonNull
  public final RadioGroup subscriptionRadios;

  private DialogBoxSubscriptionRadiosBinding(@NonNull FrameLayout rootView,
      @NonNull RadioButton oneMonthSubscription, @NonNull RadioButton oneYearSubscription,
      @NonNull RadioGroup subscriptionRadios) {
    this.rootView = rootView;
    this.oneMonthSubscription = oneMonthSubscription;
    this.oneYearSubscription = oneYearSubscription;
    this.subscriptionRadios = subscriptionRadios;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBoxSubscriptionRadiosBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBoxSubscriptionRadiosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the root, not the parent, comes back, and the parent only
    // supplies layout parameters. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_box_subscription_radios, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBoxSubscriptionRadiosBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order month button, year button, group. id is set before each search so
    // that the exception below names the first view that was missing.
    missingId: {
      id = R.id.one_month_subscription;
      RadioButton oneMonthSubscription = rootView.findViewById(id);
      if (oneMonthSubscription == null) {
        break missingId;
      }

      id = R.id.one_year_subscription;
      RadioButton oneYearSubscription = rootView.findViewById(id);
      if (oneYearSubscription == null) {
        break missingId;
      }

      id = R.id.subscription_radios;
      RadioGroup subscriptionRadios = rootView.findViewById(id);
      if (subscriptionRadios == null) {
        break missingId;
      }

      // Casting the root to FrameLayout throws ClassCastException if bind is given a view of
      // another type.
      return new DialogBoxSubscriptionRadiosBinding((FrameLayout) rootView, oneMonthSubscription,
          oneYearSubscription, subscriptionRadios);
    }
    // Reached only through a break. The id's resource name, such as one ending in
    // id/subscription_radios, goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

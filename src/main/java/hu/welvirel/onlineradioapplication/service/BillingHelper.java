package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;

import hu.welvirel.onlineradioapplication.model.User.SubscriptionData;

/**
 * Store billing backend behind BillingFactory.
 */
public interface BillingHelper {
    void openPaymentLayer(Activity ac, String item);

    Boolean allowRestrictedArea();

    void checkSubscriptionActive(Activity ac);

    /** Subscription that comes with the user's account; null clears it. */
    void handleOtherSub(SubscriptionData subs);
}

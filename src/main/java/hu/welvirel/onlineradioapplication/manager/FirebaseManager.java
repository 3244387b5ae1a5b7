/*
 * Wraps Firebase Analytics to send custom events and screen views. Callers set a Context, then
 * init obtains the analytics instance that every logEvent overload and logPageView send through.
 * The string overloads pack the action, and the label if given, into a Bundle sent under the
 * category as event name. logPageView skips repeat views of the same page in a row, and on each
 * new page it also calls the ad factory.
 */
package hu.welvirel.onlineradioapplication.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import hu.welvirel.onlineradioapplication.service.AdFactory;

public class FirebaseManager {

    Context context;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Last screen logged; the "-" start means the first page is logged unless its own name is "-".
     */
    private String lastPage = "-";

    private Boolean showInLog = false;

    public void setContext(Context context){
        this.context = context;
    }

    void init(){

        // Needs the context set beforehand; every logging method dereferences this instance, so
        // init must run before them.
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.context);

        if(this.showInLog) {
            this.mFirebaseAnalytics.setUserId("987654321");
        }
    }

    public void logEvent(String category, String action, String label) {

        this.showInLog(category + " _ " + action + " _ " + label);

        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);

        this.logEvent(category, bundle);
    }

    public void logEvent(String category, String action) {

        this.showInLog(category + " _ " + action);

        Bundle bundle = new Bundle();
        bundle.putString("action", action);

        this.logEvent(category, bundle);
    }

    public void logEvent(String category, Bundle bundle) {
        this.mFirebaseAnalytics.logEvent(category, bundle);
    }

    public void logPageView(Activity activity, String className){
        // TextUtils.equals also treats two nulls as equal; pages A, A, B log two views, A then B.
        if(!TextUtils.equals(this.lastPage, className)) {
            this.showInLog(className);

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "/" + className);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getClass().getName());
            this.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

            this.lastPage = className;
            // Every page view counts towards the interstitial shown on each 15th one.
            AdFactory.getInstance(activity).showFullScreenAds(activity);
        }
    }

    protected void showInLog(String data){
        if(this.showInLog) {
            Log.e("K", "FIREBASE: " + data);
        }
    }
}

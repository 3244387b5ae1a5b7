/*
 * Holds the billing helper used for subscription checks, chosen the same way as the ad provider.
 * getInstance installs the Google billing helper when isPlayStoreInstalled says so, and the
 * instance methods forward to it. When no live helper exists, the static methods read a cached
 * subscription record from the ".billingCache" file in the app files directory and parse it with
 * Gson.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;

import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.model.SubInfo;
import hu.welvirel.onlineradioapplication.model.User.SubscriptionData;

public class BillingFactory implements BillingHelper {
    private static BillingHelper myBillingHelper;
    private static Activity currentActivity;
    private static BillingFactory instance = null;

    public static BillingFactory getInstance(Activity ac){
        if(instance == null){
            instance = new BillingFactory();
        }
        // If the store check fails, the helper is left unchanged, and it stays null if it was
        // never set.
        if (currentActivity == null || currentActivity != ac) {
            currentActivity = ac;
            if(AdFactory.isPlayStoreInstalled(ac)) {
                myBillingHelper = MyGoogleBilling.getInstance();
            }
        }
        return instance;
    }
    public boolean isIsGoogleStoreActive(){
        if(myBillingHelper instanceof MyGoogleBilling){
            return true;
        }
        return false;
    }
    @Override
    public void openPaymentLayer(Activity ac, String item) {
        // A helper that is still null gets one more chance at selection through getInstance before
        // the call is forwarded.
        if(myBillingHelper == null){
            getInstance(ac);
        }
        myBillingHelper.openPaymentLayer(ac,item);
    }

    @Override
    public Boolean allowRestrictedArea(){
        return myBillingHelper.allowRestrictedArea();
    }

    /**
     * A live helper takes priority over the cache. Without one, a null context or an empty cache
     * file falls back to the status of a newly constructed SubInfo, and otherwise the status comes
     * from the parsed cached JSON.
     */
    public static boolean allowRestrictedArea(Context con,NetworkManager networkManager) {
        if(myBillingHelper!=null){
            return myBillingHelper.allowRestrictedArea();
        }
        SubInfo subInfo = new SubInfo();
        if(con == null){
            return subInfo.getStatus();
        }
        String billingDataJSON =  networkManager.readFile(con.getFilesDir().getAbsolutePath() + "/" + ".billingCache");
        if(billingDataJSON.equals("")){
            return subInfo.getStatus();
        }
        subInfo = (new Gson()).fromJson(billingDataJSON, SubInfo.class);

        return subInfo.getStatus();
    }
    /**
     * Uses the same cache path and fallbacks as allowRestrictedArea, but returns the whole record
     * instead of only its status.
     */
    public static SubInfo getStoredSubInfo(Context con,NetworkManager networkManager){

        SubInfo subInfo = new SubInfo();

        if(con == null){
            return subInfo;
        }
        String billingDataJSON =  networkManager.readFile(con.getFilesDir().getAbsolutePath() + "/" + ".billingCache");
        if(billingDataJSON.equals("")){
            return subInfo;
        }
        subInfo = (new Gson()).fromJson(billingDataJSON, SubInfo.class);
        return subInfo;
    }
    @Override
    public void checkSubscriptionActive(Activity ac) {

        myBillingHelper.checkSubscriptionActive(ac);
    }
    @Override
    public void handleOtherSub(SubscriptionData subs){
        myBillingHelper.handleOtherSub(subs);
    }
}

/*
 * Picks an ad provider at run time and puts every ad call behind one shared entry point.
 * getInstance keeps one shared factory and, whenever it gets a new activity, chooses the AdMob
 * helper or the Huawei ads helper using isPlayStoreInstalled. The instance methods forward to
 * whichever helper was chosen last. showFullScreenAds also checks billing, asks the helper whether
 * extra ads are allowed, and keeps a page-view counter.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.core.content.pm.PackageInfoCompat;

public class AdFactory implements AdHelper {

    private static AdHelper myAdhelper;
    private static Activity currentActivity;
    private static AdFactory instance = null;

    /**
     * The helper is stored in a static field, so it must be chosen here before any instance method
     * runs. Passing the same activity again keeps the current helper.
     */
    public static AdFactory getInstance(Activity ac){
        if(instance == null){
            instance = new AdFactory();
        }
        if (currentActivity == null || currentActivity != ac) {
            currentActivity = ac;
            if(isPlayStoreInstalled(ac)) {
                myAdhelper = AdmobHelper.getInstance();
            }else {
                myAdhelper  = AdHuawHelper.getInstance();
            }
        }
        return instance;
    }

    public String getAdhelperType(){
        // Works from the runtime class name of the chosen helper, so any class name that does not
        // contain "Admob" is reported as "Huaw".
        String className = myAdhelper.getClass().getName();
        if(className.indexOf("Admob") > -1){
            return "Admob";
        }else{
            return "Huaw";
        }

    }

    @Override
    public void showFullScreenAds(Activity ac) {
        // Billing is checked first, so when the billing helper allows the restricted area, no ad
        // is shown and the page-view count does not grow.
        if(BillingFactory.getInstance(ac).allowRestrictedArea()) return;
        if(!allowExtraAds(ac)) return;
        if(!fullScreenAdReady()){
            myAdhelper.showFullScreenAds(ac);
            return;
        }
        UserStatisticHelper.getInstance(ac).increasePageViewNum();

        // Counts page views and shows an ad on every 15th one: counts 14 and 16 show nothing,
        // while 15 and 30 show an ad.
        if( UserStatisticHelper.getInstance(ac).getPageViewNum() % 15 == 0){
            MyLog.addMessage("showFullScreenAds");
            myAdhelper.showFullScreenAds(ac);
        }
    }

    @Override
    public void showStickyBtmAds(Activity ac) {
        myAdhelper.showStickyBtmAds(ac);
    }

    @Override
    public Boolean allowExtraAds(Activity ac) {
        return myAdhelper.allowExtraAds(ac);
    }

    @Override
    public void showMainRadioAds(Activity ac) {
        myAdhelper.showMainRadioAds(ac);
    }

    @Override
    public Boolean fullScreenAdReady() {
        return myAdhelper.fullScreenAdReady();
    }
    /**
     * On devices other than Huawei this returns true without checking anything. On Huawei it
     * returns true only if the Play services package can be looked up, and the manufacturer string
     * must match exactly.
     */
    public static boolean isPlayStoreInstalled(Context context) {
        try {
            if (Build.MANUFACTURER.equals("HUAWEI")) {
                // On Huawei devices the Play services package must be present
                PackageInfo pi = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
                PackageInfoCompat.getLongVersionCode(pi);
                return true;
            } else {
                return true;
            }
        } catch (Exception e) {}
        return false;
    }
}

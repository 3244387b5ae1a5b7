/*
 * Decides which alert dialogs to show: stream-error warnings, a station's own notice, and
 * server-supplied notification popups. All of them open through the shared DialogBoxService on the
 * stored activity. Text comes from networkManager's localized strings, and start counts come from
 * radioManager. init must run after setContext, since showPopup reads and writes the viewed popup
 * tokens in the "visit_counters" preferences. Each show method returns true only when it opened a
 * dialog, so callers can tell whether something was shown.
 */
package hu.welvirel.onlineradioapplication.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import hu.welvirel.onlineradioapplication.model.NotificationPopup;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.StreamServer;
import hu.welvirel.onlineradioapplication.service.DialogBoxService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotificationPopupManager {

    Context context;
    Activity activity;

    NetworkManager networkManager;
    RadioManager radioManager;

    private SharedPreferences preferences;

    List<NotificationPopup> notificationPopups = new ArrayList<NotificationPopup>();
    Set<String> viewedPopupTokens = new HashSet<>();

    public void setContext(Context context){
        this.context = context;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Same effect as setActivity; both assign the one activity field that dialogs open on.
     */
    public void setMActivity(Activity activity) {
        this.activity = activity;
    }

    protected void init(){
        this.preferences = this.context.getSharedPreferences("visit_counters", Context.MODE_MULTI_PROCESS);
    }

    public void setNotificationPopups(List<NotificationPopup> notificationPopups){
        this.notificationPopups = notificationPopups;
    }

    public Boolean showStreamErroPopup(List<StreamServer> streamServerList){

        // Only the first server's error count decides, and the string must parse as an integer. A
        // count of "4" returns false, while "5" or more shows the dialog.
        Integer rsuError = Integer.parseInt(streamServerList.get(0).getRsu_error());
        if(rsuError < 5){
            return false;
        }

        String errorMessage = networkManager.getLocalized("app-stdebug-primary-err");
        // The hint to try another server is added only when another exists, e.g. with two servers.
        if(streamServerList.size() > 1) {
            errorMessage += "\r\n\r\n" + networkManager.getLocalized("app-stdebug-primary-err-try-o");
        }

        DialogBoxService.getInstance().showDialog(
                this.activity,
                networkManager.getLocalized("app-attention"),
                errorMessage,
                networkManager.getLocalized("app-ok"),
                0,
                null
        );

        return true;
    }

    public Boolean showRadioMessage(RadioStation radioStation){

        // An empty notice means there is none; any other text is shown as is.
        if(!radioStation.getR_notice().equals("")){
            DialogBoxService.getInstance().showDialog(
                    this.activity,
                    networkManager.getLocalized("app-attention"),
                    radioStation.getR_notice(),
                    networkManager.getLocalized("app-ok"),
                    0,
                    null
            );

            return true;
        }

        return false;
    }

    public Boolean showPopup(){

        this.viewedPopupTokens = preferences.getStringSet("showd_noti_popup", new HashSet<>());
        NotificationPopup popup = null;
        // First popup not shown yet whose version and visit-count filters match
        for (NotificationPopup currPopup: notificationPopups) {
            // A null filter matches anything, and the set filters are compared as strings. For
            // example, np_app_visit "3" matches only when getStarts() returns 3, and a set version
            // must equal "1339".
            if(
                (viewedPopupTokens == null || !viewedPopupTokens.contains(currPopup.getNp_token()))
                    && (currPopup.getNp_app_version() == null || currPopup.getNp_app_version().equals(String.valueOf(1339)))
                    && (currPopup.getNp_app_ver_visit() == null || currPopup.getNp_app_ver_visit().equals(String.valueOf(radioManager.getStartsCurrentApp())))
                    && (currPopup.getNp_app_visit() == null || currPopup.getNp_app_visit().equals(String.valueOf(radioManager.getStarts())))
            ){
                popup = currPopup;
                break;
            }
        }

        if( popup != null ){
            SharedPreferences.Editor edit = this.preferences.edit();
            // Recording the token keeps this popup from matching again on later calls.
            viewedPopupTokens.add(popup.getNp_token());
            // clear() removes every key in this preferences file before the set is written back,
            // so after apply only the viewed-token set remains.
            edit.clear();
            edit.putStringSet("showd_noti_popup", viewedPopupTokens);
            edit.apply();

            DialogBoxService.getInstance().showDialog(
                    this.activity,
                    popup.getNp_title(),
                    popup.getNp_description(),
                    networkManager.getLocalized("app-ok"),
                    0,
                    null
            );
        } else
            return false;

        return true;
    }

    public void closePopup(){
        // Closes the dialog through DialogBoxService, the same service that all three show methods
        // open dialogs with.
        DialogBoxService.getInstance().closeDialogBox();
    }
}

package hu.welvirel.onlineradioapplication.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

/**
 * Target of the notification's close action and delete intent: removes the notification and
 * asks the app to shut down. The DESTROY_APP receivers of MainActivity and the service extend it.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a notificationId extra, the media session's notification is cancelled.
        int notificationId = intent.getIntExtra("notificationId", MyMediaSessionService.MSESSION_NOTI_ID);
        // The notification is removed before the shutdown broadcast.
        NotificationManagerCompat.from(context).cancel(notificationId);
        // MainActivity's receiver is not exported, so the broadcast is kept inside this app
        context.sendBroadcast(new Intent("DESTROY_APP").setPackage(context.getPackageName()));
    }
}

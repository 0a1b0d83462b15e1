/*
 * Posts and cancels status-bar notifications from App.mApp under a fixed title with the default
 * sound, through one lazily created instance. showNotification uses the given id, and posting
 * again with the same id replaces the notification; tapping or dismissing it starts BaseService.
 * showCustomNotification posts under a separate id with RemoteViews content. cancelNotification
 * removes only the NOTIFICATION_ID notification.
 */
package com.bigdata.medical.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bigdata.medical.App;
import com.bigdata.medical.R;
import com.bigdata.medical.service.BaseService;

public class PushNotification{

    /**
     * Created on first getInstance call without locking.
     */
    private static PushNotification pnf;
    public static final int NOTIFICATION_ID =0x119;
    public static final int NOTIFICATION_ID_REMOTE =0x120;
    private RemoteViews layout;
    private String title = "烽火狼烟";
    public static final int REQUEST_CODE_CLICK = 0x11;
    public static final int REQUEST_CODE_CACEL = 0x12;

    public static PushNotification getInstance(){
        if(pnf==null){
            pnf = new PushNotification();
        }
        return pnf;
    }

    public void showNotification(String msg,int id){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(App.mApp).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setTicker(msg)
                .setContentText(msg)
                .setDefaults(Notification.DEFAULT_SOUND);


        Intent notifyIntent = new Intent(App.mApp, BaseService.class);
        // The two intents are equal, so the distinct request codes keep the tap and dismiss
        // PendingIntents separate. FLAG_UPDATE_CURRENT reuses an existing PendingIntent and
        // replaces its extras.
        PendingIntent pendingIntent =PendingIntent.getService(App.mApp, REQUEST_CODE_CLICK, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        Intent cacelIntent =  new Intent(App.mApp, BaseService.class);
        PendingIntent pendingIntentCacel =PendingIntent.getService(App.mApp, REQUEST_CODE_CACEL, cacelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setDeleteIntent(pendingIntentCacel);
        NotificationManager mNotificationManager =
                (NotificationManager) App.mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, mBuilder.getNotification());

    }
    public void showNotification(String msg){
        showNotification(msg,NOTIFICATION_ID);
    }

    private void initRomoteView(){


    }

    /**
     * Uses NOTIFICATION_ID_REMOTE so it does not replace the plain notification, and
     * cancelNotification leaves it in place.
     */
    public void showCustomNotification(String msg){
        initRomoteView();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(App.mApp).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContent(layout)
                .setTicker(msg)
                .setDefaults(Notification.DEFAULT_SOUND);

        NotificationManager mNotificationManager =
                (NotificationManager) App.mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID_REMOTE,mBuilder.getNotification());
    }

    public void cancelNotification(){
        NotificationManager mNotificationManager =
                (NotificationManager) App.mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }
}

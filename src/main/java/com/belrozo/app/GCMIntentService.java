/*
 * Receives GCM push messages and turns each one into a system notification. onMessage needs both a
 * message extra and a code extra; the code picks which screen the notification opens. A user with
 * no stored id is sent to login, whatever the code. onDeletedMessages posts a generic notification
 * of type "1". The registration and error callbacks only log.
 */
package com.belrozo.app;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.belrozo.app.Activities.HelpAndSupportActivity;
import com.belrozo.app.Activities.LoginActivity;
import com.belrozo.app.Activities.MainActivity;
import com.belrozo.app.Activities.WithdrawalHistoryActivity;
import com.belrozo.app.CommonClasses.AppUtils;
import com.belrozo.app.CommonClasses.UserPrefs;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.Random;

public class GCMIntentService extends GCMBaseIntentService {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification(Context context, String message, String type) {


        // nextInt(8999) yields 0 to 8998, so ids run from 1000 to 9998; each notification gets a
        // new random id and so does not replace an earlier one unless two draws collide.
        int notificationId = new Random().nextInt(8999) + 1000;
        Intent intent = null;
        try {

            // An empty stored user id means no one is logged in, so the login screen opens
            // whatever the type.
            if (UserPrefs.getUserId().isEmpty()) {
                intent = new Intent(getApplicationContext(), LoginActivity.class);
            } else {
                // Types "2" and "3" open their screens; "1" and any other type open the main
                // screen, only "1" on its notifications tab.
                if (type.equals("1")) {
                    intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("isFromNotification","notification");

                } else if (type.equals("2")) {
                    intent = new Intent(getApplicationContext(), HelpAndSupportActivity.class);
                } else if (type.equals("3")) {
                    intent = new Intent(getApplicationContext(), WithdrawalHistoryActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), MainActivity.class);
                }
            }

            // CLEAR_TOP reuses an instance of the target screen already in the back stack and
            // closes the screens above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request code is the notification's own id, so FLAG_CANCEL_CURRENT does not cancel
        // the PendingIntent of an older notification that is still shown.
        PendingIntent pIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Resources res = context.getResources();

        Notification.Builder builder = new Notification.Builder(context);

        builder.setContentIntent(pIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                .setTicker(getString(R.string.app_name)).setWhen(System.currentTimeMillis())
                .setAutoCancel(true).setContentTitle(getString(R.string.app_name))
                .setContentText(message);
        // build() needs API 16, which the TargetApi annotation covers.
        Notification n = builder.build();

        // Set Vibrate
        n.defaults |= Notification.DEFAULT_VIBRATE;

        // Adding to defaults after build keeps whatever the builder set, and adds the system sound
        // alongside vibration.
        n.defaults |= Notification.DEFAULT_SOUND;
        notificationManager.notify(notificationId, n);
    }

    // Constructor: GCM Sender ID as parameter
    public GCMIntentService() {
        super(AppUtils.projectNumber);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.e("GCMIntentService", "Received deleted messages notification");
        // A deletion notice carries no message text, so the app name becomes the body; the count
        // in total is not shown.
        showNotification(context, context.getString(R.string.app_name), "1");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.e("GCMIntentService", "Received message");
        // A message missing either extra is only logged and produces no notification.
        if (intent.getExtras().containsKey("message") && intent.getExtras().containsKey("code")) {
            showNotification(context, intent.getExtras().getString("message"), intent.getExtras().getString("code"));
        }
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        Log.e("GCMIntentService", "Device registered: regId = " + regId);

    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        Log.e("GCMIntentService", "Device unregistered");

    }

    @Override
    public void onError(Context context, String errorId) {
        Log.e("GCMIntentService", "Received error: " + errorId);

    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.e("GCMIntentService", "Received Recoverable Error: " + errorId);
        // Returns the base class's decision on whether to retry.
        return super.onRecoverableError(context, errorId);
    }

}

/*
 * These tests feed a push intent to GCMIntentService and check the notification it posts: its
 * text, and the activity its content intent opens. The activity depends on whether a user id is
 * stored and on the "code" extra. push clears earlier notifications, starts the service the way
 * Robolectric starts one, and idles every looper so the intent gets handled. It then returns the
 * first notification posted, or null if none was posted. opened unwraps that notification's
 * PendingIntent so a test can read the intent it would launch.
 */
package com.belrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belrozo.app.Activities.HelpAndSupportActivity;
import com.belrozo.app.Activities.LoginActivity;
import com.belrozo.app.Activities.MainActivity;
import com.belrozo.app.Activities.WithdrawalHistoryActivity;
import com.belrozo.app.CommonClasses.UserPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushMessageTest extends AppTestSupport {

    /** Hands the intent to GCMIntentService and returns the notification it posted, if any. */
    private static Notification push(Intent intent) {
        NotificationManager notifications = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears notifications from an earlier push in the same test; otherwise get(0) below could
        // return the previous push's notification.
        notifications.cancelAll();
        ShadowNotificationManager manager = shadowOf(notifications);
        // GCMBaseIntentService.onHandleIntent ignores any intent whose action is not this one, so
        // no notification would be posted without it.
        intent.setAction("com.google.android.c2dm.intent.RECEIVE");
        // as Android starts it: onStartCommand hands the intent to the service's worker looper
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
        // Idling every looper, not only the main one, lets the IntentService's worker looper run
        // onHandleIntent for the queued intent.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        // Returns null when nothing was posted; the last test depends on this to show that a
        // message without a code is dropped.
        return manager.getAllNotifications().isEmpty() ? null : manager.getAllNotifications().get(0);
    }

    private static Intent opened(Notification n) {
        // getSavedIntent returns the intent wrapped by the notification's PendingIntent, so the
        // target activity and extras can be checked without firing it.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void loggedInUsersMessagesOpenMainHelpOrWithdrawalHistoryByCode() {
        // Each push in this test runs with a user id stored.
        UserPrefs.setUserId("1001");
        Class<?>[] screens = {MainActivity.class, HelpAndSupportActivity.class, WithdrawalHistoryActivity.class};
        // Codes 1, 2 and 3 map to screens[code - 1]: code 2, for example, must open
        // HelpAndSupportActivity. Each notification's text is the "message" extra.
        for (int code = 1; code <= 3; code++) {
            Notification n = push(new Intent().putExtra("message", "Message " + code).putExtra("code", "" + code));
            assertEquals("Message " + code, n.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(screens[code - 1].getName(), opened(n).getComponent().getClassName());
        }
        // A code outside 1 to 3, here 7, falls back to MainActivity.
        Notification other = push(new Intent().putExtra("message", "Message 7").putExtra("code", "7"));
        assertEquals(MainActivity.class.getName(), opened(other).getComponent().getClassName());
        Notification first = push(new Intent().putExtra("message", "News").putExtra("code", "1"));
        // The intent a notification opens also carries isFromNotification set to "notification".
        assertEquals("notification", opened(first).getStringExtra("isFromNotification"));

        // GCMBaseIntentService sends message_type "deleted_messages" to onDeletedMessages, with
        // total 0 because total_deleted is absent. The notification it posts must show the app
        // name and open MainActivity.
        Notification deleted = push(new Intent().putExtra("message_type", "deleted_messages"));
        assertEquals(MainActivity.class.getName(), opened(deleted).getComponent().getClassName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                deleted.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void withNobodyLoggedInAMessageOpensLoginAndOneWithoutCodeShowsNothing() {
        // No user id is set in this test, so even code 3 must open LoginActivity.
        Notification n = push(new Intent().putExtra("message", "Your withdrawal is paid").putExtra("code", "3"));
        assertEquals("Your withdrawal is paid", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(LoginActivity.class.getName(), opened(n).getComponent().getClassName());

        // Without a "code" extra, no notification is posted at all.
        assertTrue(push(new Intent().putExtra("message", "No code")) == null);
    }
}

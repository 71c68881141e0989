/*
 * Checks the notification tab: it shows cached news at once, replaces it with the server's news,
 * and swipe-to-refresh reloads the list and stops the spinner, also when offline. NEWS is the
 * server's three messages in the order they must be listed.
 */
package com.belrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belrozo.app.Activities.MainActivity;
import com.belrozo.app.CommonClasses.UserPrefs;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NotificationsTest extends TabTestSupport {
    private static final List<String> NEWS = Arrays.asList("New offer: Photo Frames pays 20 Rs. for an install.",
            "Invite friends with your referral code and earn a joining bonus.", "Withdrawals are paid within 48 hours.");

    @Test
    public void showsTheNewsFromTheServer() {
        MainActivity main = login("9876543210", "ravi1234");
        choose(main, R.id.navigation_notification);
        idle();
        assertEquals(NEWS, news(main));
    }

    @Test
    public void cachedNewsFirstThenTheServersAndSwipeReadsThemAgain() {
        MainActivity main = login("9876543210", "ravi1234");
        // A response cached before the tab opens is shown before idle lets the server's answer
        // arrive.
        UserPrefs.setNotificationResponse("{\"flag\":\"true\",\"data\":[{\"message\":\"Old news\"}]}");
        choose(main, R.id.navigation_notification);
        assertEquals(Collections.singletonList("Old news"), news(main));
        idle();
        assertEquals(NEWS, news(main));

        ListView list = main.findViewById(R.id.lvNotification);
        // A swipe must install a new adapter, so the identity check catches a refresh that kept
        // the old list.
        ListAdapter before = list.getAdapter();
        SwipeRefreshLayout layout = main.findViewById(R.id.swipe_refresh_layout);
        swipe(layout);
        assertNotSame(before, list.getAdapter());
        assertEquals(NEWS, news(main));
        assertFalse(layout.isRefreshing());

        // Clearing both mobile and Wi-Fi network info leaves the device offline; the refresh must
        // still end rather than spin.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        swipe(layout);   // offline
        assertFalse(layout.isRefreshing());
    }

    /**
     * Reads each row's tvNotification text in list order.
     */
    private static List<String> news(MainActivity main) {
        return rows((ListView) main.findViewById(R.id.lvNotification), R.id.tvNotification);
    }
}

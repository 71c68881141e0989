/*
 * Checks the main screen after login: each bottom tab shows its fragment and title, Back returns
 * to the Work tab before closing, and the dashboard's notice popup appears only once per app
 * start. The tab test reads the fragment in R.id.frame_container after idle, so queued fragment
 * transactions must have run. The notice test counts AlertDialogs across every dialog shown so
 * far, so each later step must add no popup unless one is expected.
 */
package com.belrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.belrozo.app.Activities.MainActivity;
import com.belrozo.app.CommonClasses.AppUtils;
import com.belrozo.app.CommonClasses.UserPrefs;
import com.belrozo.app.fragments.BalanceFragment;
import com.belrozo.app.fragments.HomeFragment;
import com.belrozo.app.fragments.MoreFragment;
import com.belrozo.app.fragments.NotificationFragment;
import com.belrozo.app.fragments.WithdrawFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainScreenTest extends TabTestSupport {

    @Test
    public void tabsOpenTheirFragmentsAndBackGoesToWorkThenCloses() {
        MainActivity main = login("9876543210", "ravi1234");
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        int[] tabs = {R.id.navigation_work, R.id.navigation_balance, R.id.navigation_withdrow,
                R.id.navigation_notification, R.id.navigation_more};
        Class<?>[] fragments = {HomeFragment.class, BalanceFragment.class, WithdrawFragment.class,
                NotificationFragment.class, MoreFragment.class};
        int[] titles = {R.string.title_work, R.string.title_balance, R.string.title_withdraw,
                R.string.title_notification, R.string.title_more};
        for (int i = 0; i < tabs.length; i++) {
            nav.setSelectedItemId(tabs[i]);
            // idle runs the queued fragment transaction before the container is read.
            idle();
            assertEquals(fragments[i], shown(main));
            // laid out on screen, not squeezed out by the banner
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().getHeight() > 0);
            assertEquals(main.getString(titles[i]), main.getSupportActionBar().getTitle());
        }

        // From More, the first Back returns to Work and checks its menu item instead of closing;
        // only Back while on Work finishes the activity.
        main.onBackPressed();
        idle();
        assertEquals(HomeFragment.class, shown(main));
        assertTrue(nav.getMenu().findItem(R.id.navigation_work).isChecked());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // Work chosen again from another tab is Work too: Back closes
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        nav = main.findViewById(R.id.navigation);
        // Selecting Balance and then Work by hand must count as being on Work, so a single Back
        // closes.
        nav.setSelectedItemId(R.id.navigation_balance);
        nav.setSelectedItemId(R.id.navigation_work);
        idle();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void balanceItemRefreshActionAndTheNoticeShownOnceAtStart() {
        // a first login: no notice is stored yet, so the dashboard's answer shows it
        MainActivity main = login("9876543210", "ravi1234");
        String notice = "Welcome to DreamApps! Withdrawal requests are paid within 48 hours.";
        assertEquals(notice, UserPrefs.getNotice());
        // alerts lists every AlertDialog shown so far, so a one-element list means exactly one
        // popup.
        assertEquals(Arrays.asList(notice), alerts());
        // The balance menu item shows the rupee sign and this user's balance of 30.
        assertEquals("\u20B9 30", MainActivity.optionsMenu.findItem(R.id.balance).getTitle().toString());

        // Blanking the stored notice and banner id lets the refresh prove it reloads both, and the
        // popup count staying at one shows a refresh does not show the notice again.
        UserPrefs.setNotice("");
        UserPrefs.setBannerAd("");
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        idle();
        assertEquals(notice, UserPrefs.getNotice());
        assertEquals("ca-app-pub-0000000000000000~1000000001", UserPrefs.getAppId());
        assertEquals("ca-app-pub-0000000000000000/2000000002", UserPrefs.getBannerAd());
        assertEquals(Arrays.asList(notice), alerts());

        // a later start in the same process shows it no more
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(Arrays.asList(notice), alerts());

        AppUtils.startupPopupPending = true;   // the next start of the app
        // With the flag raised a start shows the notice again, which the second copy in the list
        // confirms.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(Arrays.asList(notice, notice), alerts());
    }

    /**
     * Returns the class of the fragment currently in the frame container.
     */
    private static Class<?> shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass();
    }

    /**
     * Collects the message text of every AlertDialog shown during the test, in order, skipping
     * other dialog types.
     */
    private static List<String> alerts() {
        List<String> messages = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog) {
                messages.add(((TextView) d.findViewById(android.R.id.message)).getText().toString());
            }
        }
        return messages;
    }
}

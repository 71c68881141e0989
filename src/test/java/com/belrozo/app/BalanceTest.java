/*
 * Checks the balance tab against StubServer data after logging in as a stub user: the four amounts
 * and the rupee title of the options-menu balance item. The second test seeds a cached reply and
 * shows it appears before the looper idles and is replaced by the server's values after. It then
 * posts a withdrawal of 5 directly and checks that a swipe refresh picks up the change.
 */
package com.belrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.widget.SwipeRefreshLayout;

import com.belrozo.app.Activities.MainActivity;
import com.belrozo.app.CommonClasses.AppUtils;
import com.belrozo.app.CommonClasses.Constants;
import com.belrozo.app.CommonClasses.UserPrefs;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BalanceTest extends TabTestSupport {

    @Test
    public void showsTotalPersonalReferralAndWithdrawalFromTheServer() {
        MainActivity main = login("9876543210", "ravi1234");
        choose(main, R.id.navigation_balance);
        idle();
        // The order is total, personal, referral, withdrawal, matching the balance helper below.
        assertEquals(Arrays.asList("30", "45", "0", "15"), balance(main));
        assertEquals("\u20B9 30", MainActivity.optionsMenu.findItem(R.id.balance).getTitle().toString());
    }

    @Test
    public void cachedBalanceFirstThenTheServersAndSwipeReadsItAgain() {
        MainActivity main = login("9876543210", "ravi1234");
        UserPrefs.setBalanceResponse("{\"flag\":\"true\",\"balance\":{\"balance\":\"1\",\"personal\":\"2\","
                + "\"refer\":\"3\",\"withdrawal\":\"4\"}}");
        choose(main, R.id.navigation_balance);
        // Before the looper idles, only the cached JSON has been applied, so the seeded 1, 2, 3, 4
        // show.
        assertEquals(Arrays.asList("1", "2", "3", "4"), balance(main));
        idle();
        assertEquals(Arrays.asList("30", "45", "0", "15"), balance(main));

        HashMap<String, String> withdrawal = new HashMap<>();   // a withdrawal made meanwhile
        withdrawal.put(Constants.userIdKey, "1001");
        withdrawal.put(Constants.mobileNoKey, "9876543210");
        withdrawal.put(Constants.amountKey, "5");
        AppUtils.postParams(Constants.redeemBalancePath, withdrawal);
        SwipeRefreshLayout layout = main.findViewById(R.id.main_swipe);
        swipe(layout);
        // The withdrawal of 5 moves the total from 30 to 25 and the withdrawal amount from 15 to
        // 20, while personal and referral stay at 45 and 0.
        assertEquals(Arrays.asList("25", "45", "0", "20"), balance(main));
        assertEquals("\u20B9 25", MainActivity.optionsMenu.findItem(R.id.balance).getTitle().toString());
        // The refresh spinner must be stopped once the reload has finished.
        assertFalse(layout.isRefreshing());
    }

    private static List<String> balance(MainActivity main) {
        return Arrays.asList(text(main, R.id.tvTotalEarning), text(main, R.id.tvPersonal),
                text(main, R.id.tvReferral), text(main, R.id.tvWithdrawal));
    }
}

/*
 * These tests cover the work tab of MainActivity after login. The home grid lists the server's
 * three offers by name, and the daily earning label reads "Daily Self Earning 5 Rs."; tapping that
 * label opens DailyCashOfferActivity. The second test stores a home response in UserPrefs first.
 * Choosing the work tab then shows that cached offer and earning at once. After idle() they are
 * replaced by the server's list.
 */
package com.belrozo.app;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.belrozo.app.Activities.DailyCashOfferActivity;
import com.belrozo.app.Activities.MainActivity;
import com.belrozo.app.CommonClasses.UserPrefs;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class WorkTabTest extends TabTestSupport {

    @Test
    public void showsTheOffersAndTheDailyEarningThatOpensItsOffer() {
        MainActivity main = login("9876543210", "ravi1234");

        assertEquals(Arrays.asList("Cash Quiz", "Daily News", "Photo Frames"),
                rows((GridView) main.findViewById(R.id.gvHome), R.id.tvAppName));
        assertEquals("Daily Self Earning 5 Rs.", text(main, R.id.tvDailyCash));
        click(main.findViewById(R.id.tvDailyCash));
        next(main, DailyCashOfferActivity.class);
    }

    @Test
    public void cachedOffersFirstThenTheServers() {
        MainActivity main = login("9876543210", "ravi1234");
        // The cached response has one offer, "Old Offer", and a daily earning of 3.
        UserPrefs.setHomeResponse("{\"flag\":\"true\",\"daily_earning\":\"3\",\"data\":[{\"id\":\"9\","
                + "\"name\":\"Old Offer\",\"logo\":\"logo/1.png\",\"link\":\"l\",\"package_name\":\"p\"}]}");

        choose(main, R.id.navigation_work);
        // choose does not run the tab's requests, so the grid can only show the cached response at
        // this point.
        assertEquals(Collections.singletonList("Old Offer"), rows((GridView) main.findViewById(R.id.gvHome), R.id.tvAppName));
        assertEquals("Daily Self Earning 3 Rs.", text(main, R.id.tvDailyCash));
        // idle() runs the home request, and the server's offers and earning replace the cached
        // ones.
        idle();
        assertEquals(Arrays.asList("Cash Quiz", "Daily News", "Photo Frames"),
                rows((GridView) main.findViewById(R.id.gvHome), R.id.tvAppName));
        assertEquals("Daily Self Earning 5 Rs.", text(main, R.id.tvDailyCash));
    }
}

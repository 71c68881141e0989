/*
 * These tests cover the withdraw tab for the account with mobile 9876543210. A valid request is
 * stored on the server as Pending with share status "1". The amount field is cleared, and
 * ShareActivity opens with the mobile number and amount. Its share button opens a chooser whose
 * text holds the referral code and the store link, and the UserPrefs share count rises to 1. The
 * second test feeds invalid input in order and expects a toast for each. Then, with a share count
 * of 5, a request shows the server's message, stores share status "2" and opens nothing.
 */
package com.belrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrozo.app.Activities.MainActivity;
import com.belrozo.app.Activities.ShareActivity;
import com.belrozo.app.CommonClasses.UserPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WithdrawTest extends TabTestSupport {

    @Test
    public void requestIsStoredAndShareActivityCountsTheShare() throws Exception {
        MainActivity main = login("9876543210", "ravi1234");
        choose(main, R.id.navigation_withdrow);
        // choose runs only the fragment transaction; idle() lets the tab's own requests finish
        // before typing.
        idle();
        type(main, R.id.edt_mobile_no, "9876500000");
        type(main, R.id.edt_amount, "10");
        click(main.findViewById(R.id.btnRequest));

        // The server must hold exactly three withdrawals now, two from the start plus this one.
        JSONObject stored = lastWithdrawal(3);
        // The fields are joined into one string, so a single assertion checks user, amount,
        // number, status and share status together.
        assertEquals("1001 10 9876500000 Pending 1", stored.getString("u_id") + " " + stored.getString("amount") + " "
                + stored.getString("mobile_no") + " " + stored.getString("status") + " " + stored.getString("share_status"));
        assertEquals("", text(main, R.id.edt_amount));
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals("9876500000", intent.getStringExtra("MobileNo"));
        assertEquals("10", intent.getStringExtra("Amount"));
        ShareActivity share = next(main, ShareActivity.class);

        click(share.findViewById(R.id.btnShare));
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the assertion message, so a failure shows what the chooser
        // actually held.
        assertTrue(text, text.contains("RAVI1001") && text.contains("details?id=com.belrozo.app"));
        assertEquals(1, UserPrefs.getShareClick());
    }

    @Test
    public void checksInOrderTheServersRefusalAndAPlainMessageFromFiveShares() throws Exception {
        MainActivity main = login("9876543210", "ravi1234");
        choose(main, R.id.navigation_withdrow);
        idle();
        // Each row holds the mobile number, the amount and the expected toast; 500 is more than
        // the account's balance.
        String[][] cases = {{"", "", "Enter Mobile Number"}, {"98765", "10", "Invalid Mobile Number"},
                {"9876500000", "", "Please Enter Amount"}, {"9876500000", "500", "Insufficient balance"}};
        for (String[] c : cases) {
            type(main, R.id.edt_mobile_no, c[0]);
            type(main, R.id.edt_amount, c[1]);
            click(main.findViewById(R.id.btnRequest));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // Still two withdrawals: none of the four refusals stored a request.
        assertEquals(2, server.state().getJSONArray("withdrawals").length());

        // The mobile field still holds "9876500000" from the last row, so only the amount needs
        // typing.
        UserPrefs.setShareClick(5);
        type(main, R.id.edt_amount, "5");
        click(main.findViewById(R.id.btnRequest));
        assertEquals("Withdrawal request of 5 Rs. received", ShadowToast.getTextOfLatestToast());
        // A share count of 5 is sent as share_status "2", where a count of 1 gave "1" in the first
        // test.
        assertEquals("2", lastWithdrawal(3).getString("share_status"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Asserts the total first, so a missing or extra stored request fails here rather than
     * returning the wrong entry.
     */
    private JSONObject lastWithdrawal(int count) throws Exception {
        JSONArray all = server.state().getJSONArray("withdrawals");
        assertEquals(count, all.length());
        return all.getJSONObject(count - 1);
    }
}

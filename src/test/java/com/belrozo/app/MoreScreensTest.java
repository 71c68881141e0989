/*
 * Tests the More tab's rows, each from a logged-in user 1001, against the server's seeded data or
 * against the server state after an action. Its static helpers are shared with JoiningBonusTest:
 * they log in and switch to More, open a row's screen, and read list rows through the adapter
 * rather than from laid-out children, so rows off screen can be checked too. Screens are reached
 * by clicking rows in the main activity and following the intent that click started.
 */
package com.belrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrozo.app.Activities.HelpAndSupportActivity;
import com.belrozo.app.Activities.LeaderBoardActivity;
import com.belrozo.app.Activities.LoginActivity;
import com.belrozo.app.Activities.MainActivity;
import com.belrozo.app.Activities.NetworkActivity;
import com.belrozo.app.Activities.ProfileActivity;
import com.belrozo.app.Activities.WithdrawalHistoryActivity;
import com.belrozo.app.CommonClasses.AppUtils;
import com.belrozo.app.CommonClasses.Constants;
import com.belrozo.app.CommonClasses.UserPrefs;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** The More tab's rows: profile, help and support, network, withdrawal history, leaderboard, share, logout. */
public class MoreScreensTest extends AppTestSupport {

    /** Logs in and shows the More tab. */
    static MainActivity moreTab(AppTestSupport test, String mobile, String password) {
        MainActivity main = test.login(mobile, password);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_more);
        // idle lets the More fragment settle before its rows are clicked.
        idle();
        return main;
    }

    /**
     * Clicks a row found through the main activity and returns the screen of the given class that
     * the click started.
     */
    static <T extends Activity> T open(MainActivity main, int row, Class<T> screen) {
        click(main.findViewById(row));
        return next(main, screen);
    }

    /**
     * Asks the adapter for a fresh view with no convertView, so the row is built even if the list
     * was never laid out; each call builds a new view, and clicks on it use that view's listeners.
     */
    static View row(Activity screen, int list, int position) {
        ListView listView = screen.findViewById(list);
        return listView.getAdapter().getView(position, null, listView);
    }

    /**
     * Counts the adapter's items, which includes rows not on screen.
     */
    static int count(Activity screen, int list) {
        return ((ListView) screen.findViewById(list)).getAdapter().getCount();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window, so ids in the activity's layout and in its fragments are found
     * alike.
     */
    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void profileShowsTheStoredProfile() {
        ProfileActivity profile = open(moreTab(this, "9876543210", "ravi1234"), R.id.llProfile, ProfileActivity.class);
        assertEquals("Ravi Kumar", text(profile, R.id.tvName));
        assertEquals("ravi@example.com", text(profile, R.id.tvEmail));
        assertEquals("9876543210", text(profile, R.id.tvMobileNo));
        assertEquals("RAVI1001", text(profile, R.id.tvReferCode));
        assertEquals("2024-01-10", text(profile, R.id.tvJoinDate));
        // The balance is shown with the rupee sign first, 30 for this user.
        assertEquals("\u20B9 30", text(profile, R.id.tvBalance));
    }

    @Test
    public void helpListsTheRepliesAndANewQueryIsStoredAndListed() throws Exception {
        HelpAndSupportActivity help = open(moreTab(this, "9876543210", "ravi1234"), R.id.llHelp, HelpAndSupportActivity.class);
        assertEquals(2, count(help, R.id.lvHelpList));
        View first = row(help, R.id.lvHelpList, 0);
        assertEquals("My withdrawal of 10 Rs. failed, what happened?", text(first, R.id.tvQuestion));
        assertEquals("The number was not a wallet number; the amount is back in your balance.", text(first, R.id.tvAnswer));

        type(help, R.id.edt_query, "Where is my joining bonus?");
        click(help.findViewById(R.id.btnSubmit));

        // After submitting, the query is the third help entry on the server, tied to user 1001,
        // the list grows to three with it last, and the field is cleared.
        assertEquals("Your query has been submitted", ShadowToast.getTextOfLatestToast());
        JSONArray stored = server.state().getJSONArray("help");
        assertEquals("Where is my joining bonus?", stored.getJSONObject(2).getString("Help"));
        assertEquals("1001", stored.getJSONObject(2).getString("u_id"));
        assertEquals(3, count(help, R.id.lvHelpList));
        assertEquals("Where is my joining bonus?", text(row(help, R.id.lvHelpList, 2), R.id.tvQuestion));
        assertEquals("", text(help, R.id.edt_query));
    }

    @Test
    public void helpChecksTheQueryBeforeSendingIt() throws Exception {
        HelpAndSupportActivity help = open(moreTab(this, "9876543210", "ravi1234"), R.id.llHelp, HelpAndSupportActivity.class);
        click(help.findViewById(R.id.btnSubmit));
        assertEquals("Please Enter Your Query", ShadowToast.getTextOfLatestToast());
        type(help, R.id.edt_query, "Where is it?");   // 12 characters
        click(help.findViewById(R.id.btnSubmit));
        // A 12-character query is refused as too short, the text stays in the field, and the
        // server still has only its two seeded entries.
        assertEquals("Your Query Must be Long", ShadowToast.getTextOfLatestToast());
        assertEquals("Where is it?", text(help, R.id.edt_query));
        assertEquals(2, server.state().getJSONArray("help").length());
    }

    @Test
    public void networkListsTheReferralLevels() {
        NetworkActivity network = open(moreTab(this, "9876543210", "ravi1234"), R.id.llNetwork, NetworkActivity.class);
        assertEquals(2, count(network, R.id.lvNetwork));
        View level1 = row(network, R.id.lvNetwork, 0), level2 = row(network, R.id.lvNetwork, 1);
        // Row 0 is level 1 with two members, row 1 level 2 with one.
        assertEquals("Level 1", text(level1, R.id.tvName));
        assertEquals("2", text(level1, R.id.tvCount));
        assertEquals("Level 2", text(level2, R.id.tvName));
        assertEquals("1", text(level2, R.id.tvCount));
    }

    @Test
    public void withdrawalHistoryShowsAmountNumberDateAndStatusIcon() {
        MainActivity main = moreTab(this, "9876543210", "ravi1234");
        HashMap<String, String> request = new HashMap<>();   // a pending request, as the Withdraw tab sends it
        request.put(Constants.userIdKey, "1001");
        request.put(Constants.mobileNoKey, "9123456789");
        request.put(Constants.amountKey, "5");
        // Posting through AppUtils adds a pending 5 Rs. request without going through the Withdraw
        // tab's form.
        AppUtils.postParams(Constants.redeemBalancePath, request);

        WithdrawalHistoryActivity history = open(main, R.id.llWithdrawalHistory, WithdrawalHistoryActivity.class);
        assertEquals(3, count(history, R.id.lv_wallethistory));   // newest first
        // Each expected row is amount, mobile and date; the new request's date is left unchecked.
        // The icons follow the status: waiting for the pending 5 Rs., cancel for the 10 Rs. and
        // done for the 15 Rs. request.
        String[][] expected = {{"5", "9123456789", null}, {"10", "9876543210", "15-Feb-2024"},
                {"15", "9876543210", "23-Jan-2024"}};
        int[] icons = {R.drawable.waiting, R.drawable.cancel, R.drawable.done};
        for (int i = 0; i < 3; i++) {
            View row = row(history, R.id.lv_wallethistory, i);
            assertEquals(expected[i][0], text(row, R.id.tvAmount));
            assertEquals(expected[i][1], text(row, R.id.tvMobileNo));
            if (expected[i][2] != null) assertEquals(expected[i][2], text(row, R.id.tvDate));
            ImageView icon = row.findViewById(R.id.ivStatus);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void leaderboardListsUsersByBalanceHighestFirst() {
        LeaderBoardActivity board = open(moreTab(this, "9876543210", "ravi1234"), R.id.llLeaderBoard, LeaderBoardActivity.class);
        // Rows are sorted by balance, highest first, with the rupee sign after the amount, unlike
        // the profile screen.
        String[][] expected = {{"Ravi Kumar", "30 \u20B9"}, {"Priya Sharma", "25 \u20B9"},
                {"Amit Verma", "10 \u20B9"}, {"Neha Singh", "0 \u20B9"}};
        assertEquals(4, count(board, R.id.lvLeadreBoard));
        for (int i = 0; i < 4; i++) {
            View row = row(board, R.id.lvLeadreBoard, i);
            assertEquals(expected[i][0], text(row, R.id.tvLeaderName));
            assertEquals(expected[i][1], text(row, R.id.tvLeaderRs));
        }
    }

    @Test
    public void shareOffersTheReferralCodeAndStoreLinkInAChooser() {
        MainActivity main = moreTab(this, "9876543210", "ravi1234");
        click(main.findViewById(R.id.llShare));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser, so the ACTION_SEND intent is read from the
        // chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Passing the text as the failure message prints the whole share text when a substring is
        // missing.
        assertTrue(text, text.contains("Use my referral code :RAVI1001"));
        assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=com.belrozo.app"));
    }

    @Test
    public void logoutAsksFirstAndYesClearsTheSessionAndOpensLogin() {
        MainActivity main = moreTab(this, "9876543210", "ravi1234");
        click(main.findViewById(R.id.llLogout));
        // The latest dialog must be the logout confirmation.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to Logout ?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button keeps the session and starts nothing.
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("1001", UserPrefs.getUserId());
        assertNull(shadowOf(main).getNextStartedActivity());

        click(main.findViewById(R.id.llLogout));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button clears the stored user id, starts login with a cleared task and
        // finishes the main screen.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("", UserPrefs.getUserId());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(main.isFinishing());
    }
}

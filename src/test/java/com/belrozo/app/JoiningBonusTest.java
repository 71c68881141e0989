/*
 * Covers the joining-bonus screen opened from the More tab: the list of friends who joined with
 * the user's referral code, the per-friend task dots, the one-time claim, and the call, WhatsApp
 * and how-to actions. Rows are built through the adapter with helpers imported from
 * MoreScreensTest. Claims are checked in the toast, in the server's state and in a reopened
 * screen, so a claim must reach the server and persist there.
 */
package com.belrozo.app;

import static com.belrozo.app.MoreScreensTest.count;
import static com.belrozo.app.MoreScreensTest.moreTab;
import static com.belrozo.app.MoreScreensTest.open;
import static com.belrozo.app.MoreScreensTest.row;
import static com.belrozo.app.MoreScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.belrozo.app.Activities.HowtogetBonus;
import com.belrozo.app.Activities.JoiningBonusActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

public class JoiningBonusTest extends AppTestSupport {

    /**
     * Logs in as user 1001, whose list holds two friends, and opens the bonus row of the More tab.
     */
    private JoiningBonusActivity openBonus() {
        return open(moreTab(this, "9876543210", "ravi1234"), R.id.llJoningBonus, JoiningBonusActivity.class);
    }

    /**
     * Returns the drawable resource a status dot was created from, so tests compare resource ids
     * such as R.drawable.success_bg rather than colours.
     */
    private static int dot(View row, int id) {
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void listsFriendsWithTaskDotsClaimsOnceAndOpensCallWhatsAppAndHowTo() throws Exception {
        JoiningBonusActivity bonus = openBonus();
        assertEquals(2, count(bonus, R.id.lvJoinigBonus));
        View priya = row(bonus, R.id.lvJoinigBonus, 0), amit = row(bonus, R.id.lvJoinigBonus, 1);
        assertEquals("Priya Sharma", text(priya, R.id.tvName));
        assertEquals("Claim Bonus", text(priya, R.id.tvClaim));
        assertEquals(R.drawable.success_bg, dot(priya, R.id.ivStatus1));   // two offers installed
        assertEquals(R.drawable.success_bg, dot(priya, R.id.ivStatus2));
        assertEquals(R.drawable.red_bg, dot(priya, R.id.ivStatus3));
        assertEquals(R.drawable.red_bg, dot(priya, R.id.ivStatus4));
        assertEquals("Amit Verma", text(amit, R.id.tvName));
        // An old user's row carries this text and a disabled claim button, so it cannot be
        // claimed.
        assertEquals("This ia an old user. Find new users to claim bonus.", text(amit, R.id.tvClaim));
        assertFalse(amit.findViewById(R.id.tvClaim).isEnabled());

        click(priya.findViewById(R.id.tvClaim));
        assertEquals("Bonus of 10 Rs. added to your balance", ShadowToast.getTextOfLatestToast());
        // A second tap must not pay twice: the toast changes and, below, exactly one claim is
        // stored for friend 1002.
        click(priya.findViewById(R.id.tvClaim));
        assertEquals("Bonus already claimed", ShadowToast.getTextOfLatestToast());
        JSONObject state = server.state();
        assertEquals(1, state.getJSONArray("claimed").length());
        assertEquals("1002", state.getJSONArray("claimed").getJSONObject(0).getString("f_id"));
        // User 1001's refer field now holds the 10 Rs. just claimed.
        assertEquals("10", state.getJSONArray("users").getJSONObject(0).getString("refer"));
        // A new instance reloads the list; idle lets the load finish before row 0 is read, and it
        // must now show the claim as taken.
        JoiningBonusActivity reopened = Robolectric.buildActivity(JoiningBonusActivity.class).setup().get();
        idle();
        assertEquals("Already Claimed", text(row(reopened, R.id.lvJoinigBonus, 0), R.id.tvClaim));

        Application app = RuntimeEnvironment.getApplication();
        // With CALL_PHONE granted, the call button dials the friend's number directly with
        // ACTION_CALL.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(priya.findViewById(R.id.ibCall));
        Intent call = shadowOf(bonus).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:9876543211"), call.getData());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, "9876543211");
        shadowOf(app.getContentResolver()).setCursor(lookup, new RoboCursor());   // not saved yet
        click(priya.findViewById(R.id.ibWhatsApp));
        // The empty lookup cursor makes the number look unsaved, so tapping WhatsApp first batches
        // three contact-provider operations to save it.
        assertEquals(3, shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).size());
        Intent chat = shadowOf(bonus).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, chat.getAction());
        // The chat opens as an smsto URI with a plus before the number and is addressed to
        // WhatsApp's package.
        assertEquals(Uri.parse("smsto:+9876543211"), chat.getData());
        assertEquals("com.whatsapp", chat.getPackage());

        click(bonus.findViewById(R.id.tvHowtogetBonus));
        next(bonus, HowtogetBonus.class);
    }

    @Test
    public void aNewFriendsRowInAViewRecycledFromAnOldUsersRowCanClaim() {
        JoiningBonusActivity bonus = openBonus();
        ListView list = bonus.findViewById(R.id.lvJoinigBonus);
        // Passing Amit's row as the convertView makes the adapter reuse a view it set up for an
        // old user; the new friend's row must re-enable the claim and show the dots again, so
        // every change the old-user branch makes has to be undone for new friends.
        View priya = list.getAdapter().getView(0, row(bonus, R.id.lvJoinigBonus, 1), list);
        assertEquals("Claim Bonus", text(priya, R.id.tvClaim));
        assertTrue(priya.findViewById(R.id.tvClaim).isEnabled());
        assertEquals(View.VISIBLE, priya.findViewById(R.id.llDotLayout).getVisibility());
    }

    @Test
    public void callWithoutPermissionAsksForItInsteadOfCalling() {
        JoiningBonusActivity bonus = openBonus();
        click(row(bonus, R.id.lvJoinigBonus, 0).findViewById(R.id.ibCall));
        // Drains every started intent, since more than one start may be queued, and none may be a
        // call.
        for (Intent started; (started = shadowOf(bonus).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CALL, started.getAction());
        }
        // Without the grant the tap must request CALL_PHONE instead.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(bonus).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void noFriendsShowsTheServerMessage() {
        // User 9876543213 has no friends on the server, so the server's message appears as a
        // toast.
        open(moreTab(this, "9876543213", "neha1234"), R.id.llJoningBonus, JoiningBonusActivity.class);
        assertEquals("No friends have joined with your code yet", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the forgot-password screen the way a user reaches it, from the login screen's link, and
 * checks the successful reset and each rejection. The reset helper builds a fresh login screen on
 * every call, so each case in the loop has its own activity while the server state carries across
 * all of them. A successful reset is proven by logging in with the new password afterwards.
 */
package com.belrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrozo.app.Activities.ForgotPasswordActivity;
import com.belrozo.app.Activities.LoginActivity;
import com.belrozo.app.CommonClasses.UserPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordTest extends AppTestSupport {

    /**
     * Fills all three fields before pressing Submit, so any one field can carry the failing value;
     * the caller inspects the returned activity's started intents and toasts.
     */
    private ForgotPasswordActivity reset(String mobile, String password, String confirmation) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.tvForgotPassword));
        // Follows the intent the link started to the forgot-password activity and continues on
        // that screen.
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        type(forgot, R.id.edt_mobile_no, mobile);
        type(forgot, R.id.edt_password, password);
        type(forgot, R.id.edt_confirm_pass, confirmation);
        click(forgot.findViewById(R.id.btnSubmit));
        return forgot;
    }

    @Test
    public void resetOpensLoginAsNewTaskAndTheNewPasswordLogsIn() {
        ForgotPasswordActivity forgot = reset("9876543210", "fresh123", "fresh123");

        Intent intent = shadowOf(forgot).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Both flags together clear the back stack, so Back from login cannot return to the reset
        // screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password and getting user 1001 proves the server stored it, not
        // only that the toast appeared.
        login("9876543210", "fresh123");
        assertEquals("1001", UserPrefs.getUserId());
    }

    @Test
    public void checksRunInOrderAndAnUnknownNumberShowsTheServersMessage() throws Exception {
        // Each row is mobile, password, confirmation and expected toast, and each breaks one field
        // while the earlier ones are valid, which pins the order of checks; the last row passes
        // every local check, so only the server can reject it.
        String[][] cases = {
                {"", "fresh123", "fresh123", "Enter Mobile Number"},
                {"98765", "fresh123", "fresh123", "Invalid Mobile Number"},
                {"9876543210", "", "", "Enter Password"},
                {"9876543210", "fresh", "fresh", "Minimum Password Length is 6"},
                {"9876543210", "fresh123", "fresh124", "Password And Confirm Password Does not match"},
                {"9000000000", "fresh123", "fresh123", "Mobile number not registered"},
        };
        for (String[] c : cases) {
            ForgotPasswordActivity forgot = reset(c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // No case may navigate away; a rejected reset stays on its screen.
            assertNull(shadowOf(forgot).getNextStartedActivity());
        }
        // After all six rejections user 1001 still has the original password, so no rejected case,
        // including the unregistered number, changed stored data.
        assertEquals("ravi1234", server.state().getJSONArray("users").getJSONObject(0).getString("password"));
    }
}

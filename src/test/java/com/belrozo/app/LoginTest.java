/*
 * Exercises the login screen: a successful login and what it stores, the phone-state permission
 * prompt, login over mobile data alone, and the field checks in order. tryLogin builds a new login
 * activity on each call, so failing cases in a loop never share a screen, while UserPrefs and the
 * server state persist across them within a test.
 */
package com.belrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belrozo.app.Activities.LoginActivity;
import com.belrozo.app.Activities.MainActivity;
import com.belrozo.app.CommonClasses.UserPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestSupport {

    /**
     * Fills both fields before pressing Login, so any single field can carry the failing value.
     */
    private LoginActivity tryLogin(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_mobile_no, mobile);
        type(login, R.id.edt_Password, password);
        click(login.findViewById(R.id.btnLogin));
        return login;
    }

    @Test
    public void rightPasswordStoresProfileAndAdIdsAndOpensMainAsNewTask() throws Exception {
        LoginActivity login = tryLogin("9876543210", "ravi1234");

        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flags clear the task, so Back from the main screen cannot return to login.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        JSONObject state = server.state();
        JSONObject ravi = state.getJSONArray("users").getJSONObject(0);
        JSONObject ads = state.getJSONObject("settings").getJSONObject("ads");
        assertEquals("1001", UserPrefs.getUserId());
        assertEquals("Ravi Kumar", UserPrefs.getUserName());
        assertEquals("ravi@example.com", UserPrefs.getUserEmail());
        assertEquals("9876543210", UserPrefs.getMobileNumber());
        assertEquals("RAVI1001", UserPrefs.getReferCode());
        // Balance and ad ids are compared with the server's own values rather than literals, so
        // the test follows whatever the server holds.
        assertEquals(ravi.getString("balance"), UserPrefs.getBalance());
        assertEquals(ads.getString("banner"), UserPrefs.getBannerAd());
        assertEquals(ads.getString("full"), UserPrefs.getFullScreenAd());
    }

    @Test
    public void aDeniedPhoneStatePermissionIsAskedOnceNotOnEveryResume() {
        // With READ_PHONE_STATE denied, setting up the screen requests it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(login.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        login.pause().resume();   // what the permission dialog does to the screen
        // assertSame requires the very same request object, so resuming after the dialog issued no
        // second request.
        assertSame(asked, shadowOf(login.get()).getLastRequestedPermission());
    }

    @Test
    public void aDeviceWithMobileDataAndNoWifiLogsIn() {
        ConnectivityManager cm = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the Wi-Fi network info leaves only mobile data; login must still go through, so
        // the connectivity check must accept mobile data alone.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        LoginActivity login = tryLogin("9876543210", "ravi1234");
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fieldChecksRunInOrderAndAWrongPasswordShowsTheServersMessage() {
        // Each row is mobile, password and expected toast, ordered like the checks so the first
        // failing field decides the message; the last row passes every local check and is rejected
        // by the server.
        String[][] cases = {
                {"", "ravi1234", "Enter Mobile Number"},
                {"98765", "ravi1234", "Invalid Mobile Number"},
                {"9876543210", "", "Enter Password"},
                {"9876543210", "ravi1", "Invalid Password"},
                {"9876543210", "wrong123", "Invalid mobile number or password"},
        };
        for (String[] c : cases) {
            LoginActivity login = tryLogin(c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        // No failed attempt stored a user id; the empty string is the logged-out value.
        assertEquals("", UserPrefs.getUserId());
    }
}

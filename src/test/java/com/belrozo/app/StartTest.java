/*
 * This test checks the launch path. The application is an AppController, and the package's
 * launcher intent resolves to LoginActivity. Started with that intent, LoginActivity shows its
 * login button. Tapping the button with no mobile number typed gives the toast "Enter Mobile
 * Number"; no dialog shows and no activity is started.
 */
package com.belrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.belrozo.app.Activities.LoginActivity;
import com.belrozo.app.CommonClasses.AppController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestSupport {

    @Test
    public void launcherShowsLoginAndAsksForTheMobileNumberFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppController);
        // Reads the launcher activity from the manifest the way a home screen would, instead of
        // naming LoginActivity directly.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(LoginActivity.class, launcher);
        // The activity is started with the launch intent itself, so any extras or flags the
        // launcher sets are present.
        Activity login = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnLogin).getVisibility());

        // No number has been typed, so the mobile number check is the first one to refuse.
        click(login.findViewById(R.id.btnLogin));

        assertEquals("Enter Mobile Number", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}

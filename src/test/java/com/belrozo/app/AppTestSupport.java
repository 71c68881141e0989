package com.belrozo.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belrozo.app.Activities.LoginActivity;
import com.belrozo.app.Activities.MainActivity;
import com.belrozo.app.CommonClasses.AppUtils;
import com.belrozo.app.CommonClasses.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/**
 * Runs each test against a fresh server replacement on 127.0.0.1, with AsyncTasks run on the
 * calling thread so that a click and one idle of the main looper finish a request.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
        Constants.baseUrl = server.baseUrl();
        // Runs each AsyncTask's background work on the calling thread, so only the result callback
        // waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Granted so that code checking READ_PHONE_STATE finds it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // the app keeps these in static fields, which live as long as the process
        AppUtils.startupPopupPending = true;
        AppUtils.progressDialog = null;
        MainActivity.optionsMenu = null;
        MainActivity.balanceMenuItem = null;
        InstallBroadcast.installedPackage = null;
    }

    @After
    public void stopServer() {
        // Stopped after each test so that the next test gets a fresh server.
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(View view) {
        // performClick runs the listener, and idle() then delivers any result posted to the main
        // looper.
        view.performClick();
        idle();
    }

    /** The activity that the given one started last, created and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Removes the intent it returns, so a second call gives the one started after it. If
        // nothing was started the result is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Robolectric only records the intent, so the activity is built and taken through its
        // lifecycle here.
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    /** Logs in through the login screen and returns the main screen it opens. */
    protected MainActivity login(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_mobile_no, mobile);
        type(login, R.id.edt_Password, password);
        click(login.findViewById(R.id.btnLogin));
        return next(login, MainActivity.class);
    }
}

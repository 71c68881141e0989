/*
 * Follows an offer from the home grid to its task screen and checks that an install is paid once.
 * User 1004 taps the third offer, and TaskActivity is built from the very intent the grid started.
 * The install broadcast plus two pause-resume rounds drive the payment, and the server's offer and
 * user records then show exactly one new install and one payment.
 */
package com.belrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrozo.app.Activities.MainActivity;
import com.belrozo.app.Activities.TaskActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class OfferTest extends TabTestSupport {

    @Test
    public void offerShowsItsTasksAndAnInstallIsPaidOnce() throws Exception {
        MainActivity main = login("9876543213", "neha1234");
        GridView grid = main.findViewById(R.id.gvHome);
        // Position 2 is the third offer, Photo Frames with id 3; its adapter view is clicked
        // directly, so the row's own click handling must start TaskActivity.
        grid.getAdapter().getView(2, null, grid).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), intent.getComponent().getClassName());
        String link = "https://play.google.com/store/apps/details?id=com.example.photoframes";
        // The logo URL is built on the server's base address.
        assertEquals(server.baseUrl() + "logo/3.png", intent.getStringExtra("logoUrl"));
        assertEquals("Photo Frames", intent.getStringExtra("AppName"));
        assertEquals(link, intent.getStringExtra("link"));
        assertEquals("com.example.photoframes", intent.getStringExtra("package_name"));
        assertEquals("3", intent.getStringExtra("id"));

        ActivityController<TaskActivity> controller = Robolectric.buildActivity(TaskActivity.class, intent).setup();
        idle();
        TaskActivity task = controller.get();
        assertEquals("Photo Frames", ((TextView) task.findViewById(R.id.tvAppName)).getText().toString());
        ImageView logo = task.findViewById(R.id.ivAppLogo);
        // The logo arrives asynchronously rather than within one idle, so the loop alternates idle
        // with short sleeps until a drawable appears or ten seconds pass.
        for (long end = System.currentTimeMillis() + 10_000; logo.getDrawable() == null && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(20);
        }
        assertNotNull(logo.getDrawable());
        click(task.findViewById(R.id.btnInstall));
        Intent view = shadowOf(task).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(link), view.getData());
        assertEquals(Arrays.asList("Install the app", "Save one framed photo"),
                rows((ListView) task.findViewById(R.id.lvTask), R.id.tvTaskName));

        // Delivering ACTION_PACKAGE_ADDED for the offer's package marks the install; each of the
        // two pause-resume rounds gives the task screen a chance to report it, yet the server must
        // pay only once.
        new InstallBroadcast().onReceive(task, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.photoframes")));
        controller.pause().resume();
        idle();
        controller.pause().resume();
        idle();
        JSONObject state = server.state();
        // Offer 3's installs hold the existing 1001 and 1004 exactly once despite two resumes, and
        // user 1004's personal earnings equal the offer's 20 Rs.
        assertEquals("[\"1001\",\"1004\"]", state.getJSONArray("offers").getJSONObject(2).getJSONArray("installs").toString());
        assertEquals("20", state.getJSONArray("users").getJSONObject(3).getString("personal"));
    }
}

/*
 * Starts StubServer and points Constants.baseUrl at it before the app runs, so requests made by
 * the first screen go to that server. It asks the package manager for the launcher intent and
 * builds that activity through setup. It then idles the main looper so pending main-thread work
 * runs, prints the decor view's visible texts and draws it to a PNG. The server is stopped in
 * finally, whether or not a step fails.
 */
package com.belrozo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrozo.app.CommonClasses.Constants;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start: runs the server replacement on 127.0.0.1, then the app as Android starts it (the
 * manifest's Application and launcher activity) under Robolectric, prints the first screen's
 * visible texts and saves a screenshot to target/start-screen.png. Run it with README's start
 * command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        Constants.baseUrl = server.baseUrl();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // Resolving the class from the launch intent makes the start follow whichever activity
            // the manifest marks as launcher.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            View decor = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")");
            printTexts(decor);
            // createBitmap throws on a zero width or height, so this relies on setup() having made
            // the window visible and laid out.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: target/start-screen.png; server: " + server.baseUrl());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth-first and skips any view that is not VISIBLE together with its
     * whole subtree. A TextView prints its text, but an empty EditText prints its hint instead, so
     * an empty input field still shows its placeholder.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 || !(view instanceof EditText) ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

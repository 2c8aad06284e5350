package com.pelneren.remle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelneren.remle.controllers.UsuariController;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ShopServer;

/**
 * Starts the stand-in server once, then the app as a user does: its launcher activity from the
 * manifest, idled until the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<RemleActivity> controller;
    protected RemleActivity act;

    @BeforeClass
    public static void startServer() {
        ShopServer.start();
    }

    @Before
    public void setUpHost() {
        // Robolectric does not create manifest providers; Picasso finds its context through this one.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.pelneren.remle.com.squareup.picasso");
    }

    @After
    public void forgetUser() {
        UsuariController.getInstance().makeLogout(RuntimeEnvironment.getApplication());
    }

    protected RemleActivity startApp() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        controller = Robolectric.buildActivity(RemleActivity.class, next[0]).setup();
        act = controller.get();
        idle(500);
        return act;
    }

    /** Runs the main looper, with real time for the app's background threads, until cond holds. */
    protected void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(50);
        }
    }

    protected void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    protected Fragment screen() {
        return act.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The texts of the visible TextViews under view, in layout order. */
    protected static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

package com.pelneren.remle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import standin.ShopServer;

/**
 * Starts the stand-in server once, then the app as a user does: its launcher activity from the
 * manifest, idled until the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static {
        // As on a device, Retrofit then calls back on the main thread.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected ActivityController<RemleActivity> controller;
    protected RemleActivity act;

    @BeforeClass
    public static void startServer() {
        ShopServer.start();
    }

    @Before
    public void setUpHost() throws Exception {
        // Robolectric does not create manifest providers; Picasso finds its context through this one.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.pelneren.remle.com.squareup.picasso");
        Realm.deleteRealm(new RealmConfiguration.Builder().build());
        // Each test has new app dirs on this host, but FileProvider keeps the first ones it saw.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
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

    /** Taps the drawer's entry with this label. */
    protected void drawer(String label) throws InterruptedException {
        ListView list = act.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                idle(300);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + label);
    }

    /** Logs in from the drawer's login entry, as a user types it. */
    protected void login(String user, String password) throws InterruptedException {
        drawer(act.getString(R.string.menu_login));
        ((EditText) act.findViewById(R.id.login_user_txt)).setText(user);
        ((EditText) act.findViewById(R.id.login_pwd_txt)).setText(password);
        act.findViewById(R.id.login_button).performClick();
        waitFor(() -> UsuariController.getInstance().getUsuari() != null);
        idle(1000);
    }

    /** Turns the device's network on or off. */
    protected void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    protected void back() throws InterruptedException {
        act.onBackPressed();
        idle(300);
    }

    protected void click(int id) throws InterruptedException {
        act.findViewById(id).performClick();
        idle(300);
    }

    protected boolean shown(int id) {
        View v = act.findViewById(id);
        return v != null && v.isShown();
    }

    protected String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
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

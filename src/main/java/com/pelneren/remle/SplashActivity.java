/*
 * Shows a splash layout while startup work runs, then opens RemleActivity once four flags are all
 * true. Config loading, replay of a stored login and notice loading each run as asynchronous tasks
 * whose onPostExecute sets a flag and calls launchActivity, so only the last to finish passes the
 * check. With a saved user the login result decides whether the cart is loaded and which nick the
 * notices use; without one, the user and cart flags are set at once. It also installs a
 * process-wide uncaught exception handler that logs before passing to the platform's.
 */
package com.pelneren.remle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.pelneren.remle.controllers.UsuariController;
import com.pelneren.remle.models.Usuari;
import com.pelneren.remle.persistence.RealmHelper;
import com.pelneren.remle.persistence.models.UserBD;
import com.pelneren.remle.tasks.GetConfigTask;
import com.pelneren.remle.tasks.LoadAvisosTask;
import com.pelneren.remle.tasks.LoadCistellaTask;
import com.pelneren.remle.tasks.MakeLoginTask;
import com.pelneren.remle.util.URLImagesGenerator;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class SplashActivity extends AppCompatActivity {

    // The platform's handler, which ends the process; kept before the handler below replaces it.
    private static final Thread.UncaughtExceptionHandler platformHandler = Thread.getDefaultUncaughtExceptionHandler();

    private RealmHelper bd;
    /**
     * The activity itself, captured so tasks built inside anonymous classes get a context.
     */
    private Context ctx = this;

    /**
     * Each flag is set once by its own branch or task; they may finish in any order.
     */
    private boolean userLoaded = false;
    private boolean cistellaLoaded = false;
    private boolean avisosLoaded = false;
    private boolean configLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_activity);

        bd = new RealmHelper(this);
        copiarInfoAdaToRealm();


        // Logs the thread id and message, then passes the throwable to the platform's handler and
        // rethrows. Checked throwables are wrapped in a RuntimeException. The handler puts the
        // platform's back first.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Thread.setDefaultUncaughtExceptionHandler(platformHandler);
                Log.e("uncaughtException", "Uncaught Exception detected in thread " + t.getId() + " - " + e.getMessage());
                e.printStackTrace();
                if (platformHandler != null) {
                    platformHandler.uncaughtException(t, e);
                }
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                }
                throw new RuntimeException("Re-throw", e);
            }
        });

        new GetConfigTask(this) {
            @Override
            protected void onPostExecute(String s) {
                configLoaded = true;
                // Prefetches the home-screen image from the network, skipping Picasso's cache
                // lookup, before checking whether all four flags are set.
                Picasso.get().load(URLImagesGenerator.getUrlImagesInitialView(SplashActivity.this.getString(R.string.idioma))).networkPolicy(NetworkPolicy.NO_CACHE).fetch();

                launchActivity();
            }
        }.execute();

        UserBD userBD = bd.getUser();

        if (userBD != null) {
            new MakeLoginTask(ctx, userBD.getUser(), userBD.getPassword()) {
                @Override
                protected void onPostExecute(final String estado) {
                    super.onPostExecute(estado);
                    userLoaded = true;
                    final Usuari usuario = UsuariController.getInstance().getUsuari();
                    // On "OK" the cart and notices are loaded for the logged-in user; any other
                    // state marks the cart done and loads notices with an empty nick, as for a
                    // guest.
                    if (estado.equals("OK")) {

                        new LoadCistellaTask(ctx, usuario.userAccount, usuario.userNick, true) {
                            @Override
                            protected void onPostExecute(String result) {
                                cistellaLoaded = true;
                                launchActivity();
                            }
                        }.execute();

                        new LoadAvisosTask(ctx, usuario.userNick) {
                            @Override
                            protected void onPostExecute(String result) {
                                avisosLoaded = true;

                                launchActivity();
                            }
                        }.execute();

                    } else {
                        cistellaLoaded = true;
                        new LoadAvisosTask(ctx, "") {
                            @Override
                            protected void onPostExecute(String result) {
                                avisosLoaded = true;
                                launchActivity();
                            }
                        }.execute();
                    }

                }
            }.execute();
        } else {
            userLoaded = true;
            cistellaLoaded = true;
            new LoadAvisosTask(ctx, "") {
                @Override
                protected void onPostExecute(String result) {
                    avisosLoaded = true;
                    launchActivity();
                }
            }.execute();
        }
    }

    private void launchActivity() {
        // finish() removes the splash from the back stack, so back from RemleActivity does not
        // return here.
        if (configLoaded && cistellaLoaded && userLoaded && avisosLoaded) {
            Intent intent = new Intent(ctx, RemleActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void copiarInfoAdaToRealm() {
        RealmHelper realmHelper = new RealmHelper(ctx);
    }
}

/*
 * Sends the user and password to UsuariController's makeLogin on a worker thread and returns its
 * String result; this task stores nothing locally.
 */
package com.pelneren.remle.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelneren.remle.controllers.UsuariController;

public class MakeLoginTask extends AsyncTask<Void, Void, String> {
    private String user, password;
    private Context ctx;

    public MakeLoginTask(Context ctx, String user, String password) {
        this.user = user;
        this.password = password;
        this.ctx = ctx;
    }

    @Override
    protected String doInBackground(Void... params) {
        return UsuariController.getInstance().makeLogin(ctx, user, password);
    }
}

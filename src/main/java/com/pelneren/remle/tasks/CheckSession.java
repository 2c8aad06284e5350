/*
 * Calls UsuariController's checkSessionOpen on a worker thread and returns its Integer code
 * unchanged; what each code means is decided by that controller.
 */
package com.pelneren.remle.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelneren.remle.controllers.UsuariController;

public class CheckSession extends AsyncTask<Void, Void, Integer> {
    private Context ctx;

    public CheckSession(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return UsuariController.getInstance().checkSessionOpen(ctx);
    }
}

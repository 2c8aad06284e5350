/*
 * Calls CistellaController's closeComanda on a worker thread and returns its Boolean, which
 * reaches a caller through get() or an overriding subclass.
 */
package com.pelneren.remle.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelneren.remle.controllers.CistellaController;

public class CloseCistellaTask extends AsyncTask<Void, Void, Boolean> {
    private Context ctx;

    public CloseCistellaTask(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return CistellaController.getInstance().closeComanda(ctx);
    }
}

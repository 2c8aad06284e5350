/*
 * Calls CistellaController's getCistella on a worker thread with idCount, usrNick and the recalc
 * flag, all fixed at construction, and returns its String result; the task only passes the flag
 * on.
 */
package com.pelneren.remle.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelneren.remle.controllers.CistellaController;

public class LoadCistellaTask extends AsyncTask<Void, Void, String> {

    private Context ctx;
    private String idCount, usrNick;
    private boolean recalc;

    public LoadCistellaTask(Context ctx, String idCount, String usrNick, boolean recalc) {
        this.idCount = idCount;
        this.usrNick = usrNick;
        this.recalc = recalc;
        this.ctx = ctx;
    }
    @Override
    protected String doInBackground(Void... params) {
        return CistellaController.getInstance().getCistella(ctx, idCount, usrNick, this.recalc);
    }
}

/*
 * Calls AvisosController's getAvisos on a worker thread for the usrNick given at construction and
 * returns the String it produces.
 */
package com.pelneren.remle.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelneren.remle.controllers.AvisosController;

public class LoadAvisosTask extends AsyncTask<Void, Void, String> {
    private Context ctx;
    private String usrNick;

    public LoadAvisosTask(Context ctx, String usrNick) {
        this.usrNick = usrNick;
        this.ctx = ctx;
    }

    @Override
    protected String doInBackground(Void... params) {
        return AvisosController.getInstance().getAvisos(ctx, this.usrNick);
    }
}

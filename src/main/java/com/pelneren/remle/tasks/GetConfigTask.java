/*
 * Fetches ReferenciaController's getUrlImages String on a worker thread; no other call is made,
 * and the String is returned unchanged.
 */
package com.pelneren.remle.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelneren.remle.controllers.ReferenciaController;

public class GetConfigTask extends AsyncTask<Void, Void, String> {

    private Context ctx;
    public GetConfigTask(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ReferenciaController.getInstance().getUrlImages(ctx);
    }
}

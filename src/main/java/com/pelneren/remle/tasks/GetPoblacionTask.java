/*
 * Calls UsuariController's getPoblacions on a worker thread and returns its String result.
 */
package com.pelneren.remle.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelneren.remle.controllers.UsuariController;

public class GetPoblacionTask extends AsyncTask<Void, Void, String> {

    private Context ctx;
    private String pais, cp;

    public GetPoblacionTask(Context ctx, String pais, String cp) {
        this.ctx = ctx;
        this.pais = pais;
        this.cp = cp;
    }

    @Override
    protected String doInBackground(Void... params) {
        // The arguments go in as cp then pais, the reverse of the constructor's order.
        return UsuariController.getInstance().getPoblacions(ctx, this.cp, this.pais);
    }
}

/*
 * Calls ReferenciaController's getLots on a worker thread for the one referencia given and returns
 * the String it produces.
 */
package com.pelneren.remle.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelneren.remle.controllers.ReferenciaController;

public class LotsTask extends AsyncTask<Void, Void, String> {

    private Context ctx;
    private String referencia;

    public LotsTask(Context ctx, String referencia) {
        this.ctx = ctx;
        this.referencia = referencia;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ReferenciaController.getInstance().getLots(ctx, referencia);
    }
}

/*
 * Calls ReferenciaController's getMillorsPreus on a worker thread for one referencia and quantity,
 * returning its String result.
 */
package com.pelneren.remle.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelneren.remle.controllers.ReferenciaController;
import com.pelneren.remle.models.Usuari;

public class BestPricesTask extends AsyncTask<Void, Void, String> {
    private String referencia;
    private int qty;
    private Usuari user;
    private Context ctx;

    public BestPricesTask(Context ctx, String referencia, int qty, Usuari user) {
        this.qty = qty;
        this.user = user;
        this.ctx = ctx;
        this.referencia = referencia;
    }

    @Override
    protected String doInBackground(Void... params) {
        // The user is dereferenced for userAccount, so a non-null Usuari is required, unlike
        // GetRefInfoTask.
        return ReferenciaController.getInstance().getMillorsPreus(ctx, this.referencia, user.userAccount, qty);
    }
}

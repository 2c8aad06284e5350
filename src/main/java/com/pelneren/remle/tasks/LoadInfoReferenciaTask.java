/*
 * Calls ReferenciaController's loadInfoReferencia on a worker thread and returns its String;
 * referencia, idCliente and lang are forwarded in the constructor's own order.
 */
package com.pelneren.remle.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelneren.remle.controllers.ReferenciaController;

public class LoadInfoReferenciaTask extends AsyncTask<Void, Void, String> {

    private Context ctx;
    private String idCliente, lang, referencia;

    public LoadInfoReferenciaTask(Context ctx, String referencia, String idCliente, String lang) {
        this.idCliente = idCliente;
        this.lang = lang;
        this.referencia = referencia;
        this.ctx = ctx;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ReferenciaController.getInstance().loadInfoReferencia(ctx, referencia, idCliente, lang);
    }
}

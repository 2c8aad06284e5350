/*
 * Runs one of two AvisosController calls for a single codAvis on a worker thread, chosen by the
 * operation code.
 */
package com.pelneren.remle.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelneren.remle.controllers.AvisosController;

public class OperationAvisTask extends AsyncTask<Void, Void, String> {
    /**
     * DELETE leads to setBorrat and READ to setLlegit; one of these should be passed as the
     * constructor's operation.
     */
    public static final  int DELETE = 0;
    public static final  int READ = 1;

    private Context ctx;
    private String codAvis;
    private int operation;

    public OperationAvisTask(Context ctx, String codAvis, int operation) {
        this.codAvis = codAvis;
        this.operation = operation;
        this.ctx = ctx;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Any other operation value makes no call and returns this default "OK".
        String resCall = "OK";
        if (operation == DELETE) {
            resCall = AvisosController.getInstance().setBorrat(ctx, codAvis);
        } else if(operation == READ){
            resCall = AvisosController.getInstance().setLlegit(ctx, codAvis);
        }
        return resCall;
    }
}

/*
 * Calls CistellaController's getImports on a worker thread for the typeShip fixed at construction
 * and returns its String result unchanged.
 */
package com.pelneren.remle.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelneren.remle.controllers.CistellaController;

public class GetImportsTask extends AsyncTask<Void, Void, String> {

    private Context ctx;
    private String typeShip;

    public GetImportsTask(Context ctx, String typeShip) {
        this.ctx = ctx;
        this.typeShip = typeShip;
    }

    @Override
    protected String doInBackground(Void... params) {
        return CistellaController.getInstance().getImports(ctx, typeShip);
    }
}

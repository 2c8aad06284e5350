/*
 * Calls CistellaController's getFormesEnviament on a worker thread with the country and codPostal
 * given to the constructor, in that order, and returns its String result.
 */
package com.pelneren.remle.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelneren.remle.controllers.CistellaController;

public class GetFormaEnvTask extends AsyncTask<Void, Void, String> {
    private Context ctx;
    private String country, codPostal;

    public GetFormaEnvTask(Context ctx, String country, String codPostal) {
        this.ctx = ctx;
        this.country = country;
        this.codPostal = codPostal;
    }

    @Override
    protected String doInBackground(Void... params) {
        return CistellaController.getInstance().getFormesEnviament(ctx, country, codPostal);
    }
}

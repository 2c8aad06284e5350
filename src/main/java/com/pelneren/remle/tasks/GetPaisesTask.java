/*
 * Calls UsuariController's getPaises on a worker thread with only the Context and returns the
 * String result.
 */
package com.pelneren.remle.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelneren.remle.controllers.UsuariController;

public class GetPaisesTask extends AsyncTask<Void, Void, String> {

    private Context ctx;

    public GetPaisesTask(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected String doInBackground(Void... params) {
        return UsuariController.getInstance().getPaises(ctx);
    }
}

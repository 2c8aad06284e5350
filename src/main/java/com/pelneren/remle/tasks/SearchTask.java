/*
 * Calls ReferenciaController's search on a worker thread with key, familia, idClient and lang in
 * that order and returns the String result; the task adds no filtering of its own.
 */
package com.pelneren.remle.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelneren.remle.controllers.ReferenciaController;

public class SearchTask extends AsyncTask<Void, Void, String> {

    private Context ctx;
    private String key, familia, idClient, lang;

    public SearchTask(Context ctx, String key, String familia, String idClient, String lang) {
        this.key = key;
        this.familia = familia;
        this.idClient = idClient;
        this.lang = lang;
        this.ctx = ctx;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ReferenciaController.getInstance().search(ctx, this.key, this.familia, this.idClient, this.lang);
    }
}

/*
 * Changes or removes one cistella line, identified by ref, on a worker thread and returns the
 * controller's Boolean.
 */
package com.pelneren.remle.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelneren.remle.controllers.CistellaController;

public class UpdateLineCistellaTask extends AsyncTask<Void, Void, Boolean> {
    private String ref, comentario;
    private int quantity;
    private Context ctx;

    public UpdateLineCistellaTask(Context ctx, String ref, int quantity, String comentario) {
        this.ref = ref;
        this.comentario = comentario;
        this.quantity = quantity;
        this.ctx = ctx;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // A quantity of 0 removes the line through setBorrarLineaCistella and ignores comentario;
        // any other value, negative included, goes to setModificarLineaCistella with the comment.
        if(quantity != 0) {
            return CistellaController.getInstance().setModificarLineaCistella(ctx, ref, quantity, comentario);
        } else {
            return CistellaController.getInstance().setBorrarLineaCistella(ctx, ref);
        }
    }
}

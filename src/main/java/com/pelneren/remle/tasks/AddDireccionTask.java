/*
 * Runs UsuariController's addDirEnvio on a worker thread, passing nombre, pais, cp, direccio and
 * the three telefon strings exactly as given to the constructor. The class does not override
 * onPostExecute, so a caller reads the String result through get() or a subclass.
 */
package com.pelneren.remle.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelneren.remle.controllers.UsuariController;

public class AddDireccionTask extends AsyncTask<Void, Void, String> {

    private Context ctx;
    private String nombre, pais, cp, direccio, telefon1, telefon2, telefon3;

    public AddDireccionTask(Context ctx, String nombre, String pais, String cp, String direccio, String telefon1, String telefon2, String telefon3) {
        this.ctx = ctx;
        this.nombre = nombre;
        this.pais = pais;
        this.cp = cp;
        this.direccio = direccio;
        this.telefon1 = telefon1;
        this.telefon2 = telefon2;
        this.telefon3 = telefon3;
    }

    @Override
    protected String doInBackground(Void... params) {
        return UsuariController.getInstance().addDirEnvio(ctx, nombre, pais, cp, direccio, telefon1, telefon2, telefon3);
    }

}

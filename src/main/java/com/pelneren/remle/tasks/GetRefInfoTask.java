/*
 * Gathers information on one referencia through up to five getInfoReferencia calls on a worker
 * thread, with type codes "1", "4", "2", "3" and "9" in that order. An answer starting with
 * ERROR_WS_NO_DATA counts like "OK", so it does not end the chain.
 */
package com.pelneren.remle.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelneren.remle.controllers.ReferenciaController;
import com.pelneren.remle.models.Usuari;
import com.pelneren.remle.util.Constants;

public class GetRefInfoTask extends AsyncTask<Void, Void, String> {

    private Context ctx;
    private String mReferenciaCode;
    private Usuari mUser;

    public GetRefInfoTask(Context ctx, Usuari user, String referenciaCode) {
        this.ctx = ctx;
        mUser = user;
        mReferenciaCode = referenciaCode;
    }

    @Override
    protected String doInBackground(Void... params) {
        // idCliente stays null when no user is given, so types "2" and "9" are then sent with a
        // null client id; the other types always get null.
        String resCall, idCliente = null;
        if(mUser != null) {
            idCliente = mUser.userAccount;
        }

        //Calls encadenadas: cada una solo se hace si la anterior ha ido bien
        resCall = ReferenciaController.getInstance().getInfoReferencia(ctx, "1", this.mReferenciaCode, null);
        if(resCall.equals("OK") || resCall.startsWith(Constants.ERROR_WS_NO_DATA)) {
            resCall = ReferenciaController.getInstance().getInfoReferencia(ctx, "4", this.mReferenciaCode, null);
        }
        if(resCall.equals("OK") || resCall.startsWith(Constants.ERROR_WS_NO_DATA)) {
            resCall = ReferenciaController.getInstance().getInfoReferencia(ctx, "2", this.mReferenciaCode, idCliente);
        }
        if(resCall.equals("OK") || resCall.startsWith(Constants.ERROR_WS_NO_DATA)) {
            resCall = ReferenciaController.getInstance().getInfoReferencia(ctx, "3", this.mReferenciaCode, null);
        }
        if(resCall.equals("OK") || resCall.startsWith(Constants.ERROR_WS_NO_DATA)) {
            resCall = ReferenciaController.getInstance().getInfoReferencia(ctx, "9", this.mReferenciaCode, idCliente);
        }

        // Returns the first result that is neither "OK" nor an ERROR_WS_NO_DATA answer, e.g. if
        // type "4" fails that way, types "2", "3" and "9" never run and its error is returned;
        // otherwise the type "9" result.
        return resCall;

    }
}

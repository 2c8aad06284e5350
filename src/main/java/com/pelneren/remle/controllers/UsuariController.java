/*
 * Holds the logged-in user, their shipping addresses and the country and town lists in one shared
 * controller filled from the user web services. makeLogin has to succeed first: checkSessionOpen
 * answers closed without a user, and getDireccionsEnviament and addDirEnvio read the account from
 * the stored user. Methods return "OK", the server's error code, "NETWORK_ERROR", "TIMEOUT_ERROR"
 * or USUARI_CONTROLLER_ERROR when an error-free answer parses to null. makeLogout drops the user
 * and addresses, clears the local database and resets the reference, cart and notice controllers.
 */
package com.pelneren.remle.controllers;

import android.content.Context;

import com.pelneren.remle.exceptions.RemleNetworkException;
import com.pelneren.remle.models.DirEnv;
import com.pelneren.remle.models.Pais;
import com.pelneren.remle.models.Poblacio;
import com.pelneren.remle.models.Usuari;
import com.pelneren.remle.net.UsuariWS;
import com.pelneren.remle.persistence.RealmHelper;
import com.pelneren.remle.util.Constants;
import com.pelneren.remle.util.JsonParserRemble;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.conn.ConnectTimeoutException;

public class UsuariController {

    public static final String USUARI_CONTROLLER_ERROR = "ERROR";

    /**
     * Created by the first getInstance call and shared, so the user stays set until makeLogout or
     * a failed login.
     */
    private static UsuariController instance = null;

    private Usuari user;
    private ArrayList<DirEnv> dirsEnv;
    private ArrayList<Pais> paisos;
    private ArrayList<Poblacio> poblacions;

    public static UsuariController getInstance() {
        if(instance == null) {
            instance = new UsuariController();
        }

        return instance;
    }

    // Getters
    public Usuari getUsuari() {
        return user;
    }

    public ArrayList<DirEnv> getDirsEnv() {
        return dirsEnv;
    }

    public ArrayList<Pais> getPaisos() {
        return paisos;
    }

    public ArrayList<Poblacio> getPoblacions() {
        return poblacions;
    }

    // Mètodes
    public String makeLogin(Context context, String user, String pass) {
        // The client code is upper-cased with Spanish rules, so "abc1" is sent as "ABC1" and the
        // same text is given to the login parser.
        String codCliente = user.toUpperCase(new Locale("es"));
        String response, errorCode;

        try {
            response = UsuariWS.getInstance(context).makeLogin(codCliente, pass);

            // Check error
            errorCode = JsonParserRemble.checkErrorRembleJson(response);
            // Only an answer without an error code gives a user; a failed login leaves none.
            this.user = errorCode.length() == 0 ? JsonParserRemble.parseLogin(response, codCliente) : null;

            // An error-free answer that parses to no user is reported as the generic error rather
            // than "OK".
            if (errorCode.length() == 0) {
                if (this.user == null) {
                    return USUARI_CONTROLLER_ERROR;
                }
            } else {
                return errorCode;
            }
        } catch (RemleNetworkException rne) {
            return "NETWORK_ERROR";
        } catch (ConnectTimeoutException cte) {
            return "TIMEOUT_ERROR";
        }

        return "OK";
    }

    /**
     * Only user and dirsEnv are cleared here; paisos and poblacions stay loaded.
     */
    public void makeLogout(Context context) {
        user = null;
        dirsEnv = null;

        // Clear database
        RealmHelper realmHelper = new RealmHelper(context);
        realmHelper.logout();

        // Reset controllers' values
        ReferenciaController.getInstance().resetOfertas();
        ReferenciaController.getInstance().resetSearch();
        CistellaController.getInstance().resetCistella();
        AvisosController.getInstance().resetAvisos();
    }

    /**
     * Check if session is open
     * @param context Context
     * @return 1 if session open, 2 if closed, 3 if connection problems
     */
    public int checkSessionOpen(Context context) {
        String response, errorCode;

        // Without a stored user no request is made and the session counts as closed.
        if (user != null) {
            try {
                response = UsuariWS.getInstance(context).checkSession(user.userNick, user.nsesion);

                // Check error
                errorCode = JsonParserRemble.checkErrorRembleJson(response);

                if (errorCode.length() == 0) {
                    if (JsonParserRemble.parseSessionOpen(response)) {
                        return Constants.SESSION_OPEN;
                    } else {
                        return Constants.SESSION_CLOSED;
                    }
                } else {
                    // A server error code also counts as closed; only a network failure or timeout
                    // gives SESSION_ERROR_NET.
                    return Constants.SESSION_CLOSED;
                }
            } catch (RemleNetworkException | ConnectTimeoutException rne) {
                return Constants.SESSION_ERROR_NET;
            }
        }

        return Constants.SESSION_CLOSED;
    }

    public String getDireccionsEnviament(Context context) {
        String response, errorCode;

        try {
            // Needs a logged-in user, since the account comes from the stored user; a successful
            // call replaces the whole address list.
            response = UsuariWS.getInstance(context).getDireccionsEnviament(user.userAccount);

            // Check error
            errorCode = JsonParserRemble.checkErrorRembleJson(response);

            if (errorCode.length() == 0) {
                dirsEnv = JsonParserRemble.parseDirsEnvi(response);

                if (dirsEnv == null) {
                    return USUARI_CONTROLLER_ERROR;
                }
            } else {
                return errorCode;
            }
        } catch (RemleNetworkException rne) {
            return "NETWORK_ERROR";
        } catch (ConnectTimeoutException cte) {
            return "TIMEOUT_ERROR";
        }

        return "OK";
    }

    public String getPaises(Context context) {
        String response, errorCode;

        try {
            response = UsuariWS.getInstance(context).getPaises();

            // Check error
            errorCode = JsonParserRemble.checkErrorRembleJson(response);

            if (errorCode.length() == 0) {
                // The country list is replaced on each successful call, never merged.
                paisos = JsonParserRemble.parsePaises(response);

                if (paisos == null) {
                    return USUARI_CONTROLLER_ERROR;
                }
            } else {
                return errorCode;
            }
        } catch (RemleNetworkException rne) {
            return "NETWORK_ERROR";
        } catch (ConnectTimeoutException cte) {
            return "TIMEOUT_ERROR";
        }

        return "OK";
    }

    public String getPoblacions(Context context, String cpCode, String pais) {
        String response, errorCode;

        try {
            response = UsuariWS.getInstance(context).getPoblacion(cpCode, pais);

            // Check error
            errorCode = JsonParserRemble.checkErrorRembleJson(response);

            if (errorCode.length() == 0) {
                // Only the result of the most recent postcode/country lookup is kept.
                poblacions = JsonParserRemble.parsePoblacio(response);

                if (poblacions == null) {
                    return USUARI_CONTROLLER_ERROR;
                }
            } else {
                return errorCode;
            }
        } catch (RemleNetworkException rne) {
            return "NETWORK_ERROR";
        } catch (ConnectTimeoutException cte) {
            return "TIMEOUT_ERROR";
        }

        return "OK";
    }

    public String addDirEnvio(Context context, String nombre, String pais, String codPost, String direccion, String telf1, String telf2, String telf3) {
        String response, errorCode;

        try {
            // Uses the logged-in user's account; on success the cached list is dropped, so
            // getDirsEnv returns null until getDireccionsEnviament runs again.
            response = UsuariWS.getInstance(context).addDirEnvio(user.userAccount, nombre, pais, codPost, direccion, telf1, telf2, telf3);

            // Check error
            errorCode = JsonParserRemble.checkErrorRembleJson(response);

            if (errorCode.length() == 0) {
                dirsEnv = null; // Reload addresses next time
            } else {
                return errorCode;
            }
        } catch (RemleNetworkException rne) {
            return "NETWORK_ERROR";
        } catch (ConnectTimeoutException cte) {
            return "TIMEOUT_ERROR";
        }

        return "OK";
    }
}

/*
 * Keeps one shared controller that calls the reference web services, parses their JSON into model
 * objects and holds the results between screens. Every reference parsed by search or
 * loadInfoReferencia is stored by its code in allReferencesInfo, and getInfoReferencia,
 * getMillorsPreus and getLots look the reference up there and fill its detail fields in place, so
 * one of those two loaders must have brought that code in first. Each network method reports its
 * outcome as a string: "OK" or a result type, the server's own error code, "NETWORK_ERROR",
 * "TIMEOUT_ERROR", or REFERENCIA_CONTROLLER_ERROR when an error-free answer parses to nothing.
 * Offers, news and the list positions chosen on screen are kept here too.
 */
package com.pelneren.remle.controllers;

import android.content.Context;
import android.util.Log;

import com.pelneren.remle.R;
import com.pelneren.remle.exceptions.RemleNetworkException;
import com.pelneren.remle.models.Adaptabilitat;
import com.pelneren.remle.models.Familia;
import com.pelneren.remle.models.MidesReferencia;
import com.pelneren.remle.models.Novedad;
import com.pelneren.remle.models.ProductoOferta;
import com.pelneren.remle.models.Referencia;
import com.pelneren.remle.models.Substitutiva;
import com.pelneren.remle.net.ConfigWS;
import com.pelneren.remle.net.ReferenciaWS;
import com.pelneren.remle.persistence.RealmHelper;
import com.pelneren.remle.util.JsonParserRemble;
import com.pelneren.remle.util.URLImagesGenerator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class ReferenciaController {

    /**
     * Returned when the server reports no error but the answer cannot be parsed into the expected
     * data.
     */
    public static final String REFERENCIA_CONTROLLER_ERROR = "ERROR REFERENCIA CONTROLLER";

    /**
     * Created by the first getInstance call and shared afterwards, so all the fields below keep
     * their values across screens until a reset method clears them.
     */
    private static ReferenciaController instance = null;

    private String familiaSearch, referenciaSearch;

    private ArrayList<Familia> familiaResult;
    private ArrayList<Referencia> referenciaResult;

    /**
     * Search positions start at 0 and resetSearch puts them back to 0; the offer and news
     * positions start at -1 and no reset method here touches them.
     */
    private int posFamiliaResult, posReferenciaResult;
    private int posOfertaResult = -1;
    private int posNovedadResult = -1;

    private ArrayList<ProductoOferta> ofertas = new ArrayList<>();
    private ArrayList<Novedad> novedades = new ArrayList<>();

    /**
     * Cache of references keyed by the refCode the parser returns; filled by search and
     * loadInfoReferencia. Nothing in this class removes entries, and resetSearch leaves the map as
     * it is.
     */
    private Map<String, Referencia> allReferencesInfo = new HashMap<>();

    public static ReferenciaController getInstance() {
        if(instance == null) {
            instance = new ReferenciaController();
        }

        return instance;
    }

    // Getters i setters
    public String getFamiliaSearch() {
        return familiaSearch;
    }

    public void setFamiliaSearch(String familiaSearch) {
        this.familiaSearch = familiaSearch;
    }

    public String getReferenciaSearch() {
        return referenciaSearch;
    }

    public void setReferenciaSearch(String referenciaSearch) {
        this.referenciaSearch = referenciaSearch;
    }

    public ArrayList<Familia> getFamiliaResult() {
        return familiaResult;
    }

    public ArrayList<Referencia> getReferenciaResult() {
        return referenciaResult;
    }

    /**
     * Returns null for a code that no search or load has cached; unlike the fetch methods, the
     * code is looked up exactly as given, without removing dots.
     */
    public Referencia getReferencia(String codeParam) {
        return allReferencesInfo.get(codeParam);
    }

    /**
     * Clears only the reference list; the family list, search texts and positions stay.
     */
    public void resetReferenciaResult() {
        referenciaResult = null;
    }

    public int getPosFamiliaResult() {
        return posFamiliaResult;
    }

    public void setPosFamiliaResult(int posFamiliaResult) {
        this.posFamiliaResult = posFamiliaResult;
    }

    public int getPosReferenciaResult() {
        return posReferenciaResult;
    }

    public void setPosReferenciaResult(int posReferenciaResult) {
        this.posReferenciaResult = posReferenciaResult;
    }

    public ArrayList<ProductoOferta> getOfertas() {
        return ofertas;
    }

    public ArrayList<Novedad> getNovedades() {
        return novedades;
    }

    public void setOfertas(ArrayList<ProductoOferta> ofertas) {
        this.ofertas = ofertas;
    }

    public void setNovedades(ArrayList<Novedad> novedades) {
        this.novedades = novedades;
    }

    public void setPosOfertaResult(int posOfertaResult) {
        this.posOfertaResult = posOfertaResult;
    }

    public void setPosNovedadResult(int posNovedadResult) {
        this.posNovedadResult = posNovedadResult;
    }

    public int getPosOfertaResult() {
        return posOfertaResult;
    }

    public int getPosNovedadResult() {
        return posNovedadResult;
    }

    /**
     * Empties the list in place, so a list a caller got from getOfertas, or one passed to
     * setOfertas, is emptied too.
     */
    public void resetOfertas() {
        ofertas.clear();
    }

    // Mètodes
    public void resetSearch() {
        // Setting the texts to "" rather than null lets callers use them without a null check
        // after a reset.
        referenciaResult = null;
        familiaResult = null;
        referenciaSearch = "";
        familiaSearch = "";
        posFamiliaResult = 0;
        posReferenciaResult = 0;
    }

    /**
     * Fills one kind of detail for a cached reference and answers "OK" at once if that field is
     * already set, so each detail is requested only once. refTipo "2" fills refSubs, "3" mides,
     * "4" adaptabilitat, "9" notaUsr and any other value is treated as "1", descTec. Example:
     * refTipo "7" becomes "1"; if descTec is already set the call returns "OK" without a request.
     */
    public String getInfoReferencia(Context context, String refTipo, String referencia, String codCliente) {
        Referencia refInfo = null;
        // Dots are dropped before the lookup and the request, so "AB.12" and "AB12" reach the same
        // cache entry.
        referencia = referencia.replace(".", "");

        // Get referencia info
        refInfo = allReferencesInfo.get(referencia);

        // Unknown types fall back to "1" (technical description)
        if (!refTipo.equalsIgnoreCase("2") &&
            !refTipo.equalsIgnoreCase("1") &&
            !refTipo.equalsIgnoreCase("3") &&
            !refTipo.equalsIgnoreCase("4") &&
            !refTipo.equalsIgnoreCase("9")) {
            refTipo = "1";
        }

        if (refTipo.equalsIgnoreCase("2") && refInfo.refSubs != null) {
            return "OK";
        }

        if (refTipo.equalsIgnoreCase("3") && refInfo.mides != null) {
            return "OK";
        }

        if (refTipo.equalsIgnoreCase("1") && refInfo.descTec != null) {
            return "OK";
        }

        if (refTipo.equalsIgnoreCase("4") && refInfo.adaptabilitat != null) {
            return "OK";
        }

        // Type "9" is skipped only when there is no client code; with a client code it is
        // requested on every call, since notaUsr is never checked.
        if (refTipo.equalsIgnoreCase("9") && codCliente == null) {
            return "OK";
        }

        // Request info
        String localIdioma = context.getString(R.string.idioma);

        try {
            String response = ReferenciaWS.getInstance(context).getInfoReferencia(referencia, refTipo, codCliente, localIdioma);
            Log.d("JSON Response", response);

            // Check errors
            String errorCode = JsonParserRemble.checkErrorRembleJson(response);

            // An empty error code means the server accepted the request.
            if (errorCode.length() == 0) {
                if (refTipo.equalsIgnoreCase("2")) {
                    ArrayList<Substitutiva> subs = JsonParserRemble.parseRefSubst(response);

                    if (subs != null) {
                        refInfo.refSubs = subs;
                    } else {
                        return REFERENCIA_CONTROLLER_ERROR;
                    }

                } else if (refTipo.equalsIgnoreCase("3")) {
                    MidesReferencia mides = JsonParserRemble.parseRefInfoMides(response);

                    if (mides != null) {
                        refInfo.mides = mides;
                    } else {
                        return REFERENCIA_CONTROLLER_ERROR;
                    }

                } else if (refTipo.equalsIgnoreCase("4")) {
                    ArrayList<Adaptabilitat> adaptabilidad = JsonParserRemble.parseAdaptabilidad(response);

                    if (adaptabilidad != null) {
                        refInfo.adaptabilitat = adaptabilidad;
                    } else {
                        return REFERENCIA_CONTROLLER_ERROR;
                    }

                } else if (refTipo.equalsIgnoreCase("9")) {
                    // The note is stored even if the parser gives null, so type "9" never returns
                    // the controller error.
                    refInfo.notaUsr = JsonParserRemble.parseNotaUsuario(response);

                } else {
                    String descTec = JsonParserRemble.parseRefInfoDesc(response);

                    if (descTec != null) {
                        refInfo.descTec = descTec;
                    } else {
                        return REFERENCIA_CONTROLLER_ERROR;
                    }
                }
            } else {
                return errorCode;
            }
        } catch (RemleNetworkException rne) {
            return "NETWORK_ERROR";
        } catch (ConnectTimeoutException cte) {
            return "TIMEOUT_ERROR";
        }

        // Reached only after the selected field has been filled from the answer.
        return "OK";
    }

    /**
     * Runs a text search, optionally limited to a family, and saves the text in the search
     * history. Returns "1" when the answer lists families, stored in familiaResult, and "2" when
     * it lists references, stored in referenciaResult and cached by code.
     */
    public String search(Context context, String textoBusqueda, String idFamilia, String codCliente, String idioma) {
        String response;

        try {
            response = ReferenciaWS.getInstance(context).search(textoBusqueda, idFamilia, codCliente, idioma);

            // Check errors
            String errorCode = JsonParserRemble.checkErrorRembleJson(response);
            // The answer type is read before the error check, and is used only when there is no
            // error code.
            String searchAnswerType = JsonParserRemble.checkSearchAnswer(response);

            if (errorCode.length() == 0) {

                // Save search in history
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                Date date = new Date();
                // The text is trimmed here and then lower-cased for history, so "  Filtro " is
                // saved as "filtro"; the trimmed text is also what a repeat search sends.
                textoBusqueda = textoBusqueda.trim();
                RealmHelper rh = new RealmHelper(context);
                rh.insertSearch(textoBusqueda.toLowerCase(), sdf.format(date));

                // Any answer type other than "1" is handled as a reference list.
                if (searchAnswerType.equals("1")) {
                    // Get families result
                    familiaResult = new ArrayList<>();
                    referenciaResult = null;
                    familiaResult = JsonParserRemble.parseSearchFamilies(response);

                    // With exactly one family the search is repeated inside it, so the caller gets
                    // that family's result instead of a one-item list; the repeat also saves the
                    // text to history a second time.
                    if (familiaResult.size() == 1) {
                        // Search again for the unique returned family
                        String familiaTxt = familiaResult.get(0).id;

                        return search(context, textoBusqueda, familiaTxt, codCliente, idioma);
                    }

                    return "1";
                } else {
                    // Get references result
                    referenciaResult = JsonParserRemble.parseSearchReference(response);

                    for (Referencia ref : referenciaResult) {
                        allReferencesInfo.put(ref.refCode, ref);
                    }

                    return "2";
                }
            } else {
                return errorCode;
            }
        } catch (RemleNetworkException rne) {
            return "NETWORK_ERROR";
        } catch (ConnectTimeoutException cte) {
            return "TIMEOUT_ERROR";
        }
    }

    /**
     * Loads the data of one reference code into the cache through the three-argument search
     * overload, without touching referenciaResult, the family list or the history.
     */
    public String loadInfoReferencia(Context context, String refCode, String codCliente, String idioma) {
        try {
            String info = ReferenciaWS.getInstance(context).search(refCode, codCliente, idioma);

            // Check errors
            String errorCode = JsonParserRemble.checkErrorRembleJson(info);

            if (errorCode.length() == 0) {
                // Get references result
                ArrayList<Referencia> refResult = JsonParserRemble.parseSearchReference(info);

                for (Referencia ref : refResult) {
                    allReferencesInfo.put(ref.refCode, ref);
                }
            } else {
                return errorCode;
            }
        } catch (RemleNetworkException rne) {
            return "NETWORK_ERROR";
        } catch (ConnectTimeoutException cte) {
            return "TIMEOUT_ERROR";
        }

        return "2"; // El segon mètode sempre retorna un array de referències, mai families
    }

    /**
     * Fetches best prices only while the cached reference has none; later calls answer "OK" with
     * the stored prices whatever the quantity. Example: a first call with 5 loads prices for 5,
     * and a later call with 10 makes no request.
     */
    public String getMillorsPreus(Context context, String refCode, String codCliente, double cantidad) {
        String response;

        refCode = refCode.replace(".", "");

        // Get referencia info
        Referencia refInfo = allReferencesInfo.get(refCode);

        if (refInfo.preus == null) {
            // String.valueOf on a double keeps the decimal part, so 5 is sent as "5.0".
            String cantidadStr = String.valueOf(cantidad);

            try {
                response = ReferenciaWS.getInstance(context).getMillorPreu(codCliente, refInfo.refCode, cantidadStr);

                // Check errors
                String errorCode = JsonParserRemble.checkErrorRembleJson(response);

                if (errorCode.length() == 0) {
                    refInfo.preus = JsonParserRemble.parseMillorsPreus(response, refInfo.refCode);

                    if (refInfo.preus == null) {
                        return REFERENCIA_CONTROLLER_ERROR;
                    }
                } else {
                    return errorCode;
                }
            } catch (RemleNetworkException rne) {
                return "NETWORK_ERROR";
            } catch (ConnectTimeoutException cte) {
                return "TIMEOUT_ERROR";
            }
        }

        return "OK";
    }

    /**
     * Unlike prices, lots are requested on every call and replace whatever the reference held
     * before.
     */
    public String getLots(Context context, String refCode) {
        String response;

        refCode = refCode.replace(".", "");

        try {
            // Get referencia info
            Referencia refInfo = allReferencesInfo.get(refCode);

            // Get lots de referencia
            response = ReferenciaWS.getInstance(context).getLotsReferencia(refInfo.refCode);

            // Check errors
            String errorCode = JsonParserRemble.checkErrorRembleJson(response);

            if (errorCode.length() == 0) {
                refInfo.lots = JsonParserRemble.parseLots(response);
                if (refInfo.lots == null) {
                    return REFERENCIA_CONTROLLER_ERROR;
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
     * Loads the service configuration and sets the shared image base URL in URLImagesGenerator.
     */
    public String getUrlImages(Context context) {
        String response, errorCode;

        try {
            response = ConfigWS.getInstance(context).getConfig();

            // Check error
            errorCode = JsonParserRemble.checkErrorRembleJson(response);

            if (errorCode.length() == 0) {
                URLImagesGenerator.urlImages = JsonParserRemble.parseUrlConfig(response);

                // A null or empty URL is replaced by a fixed default, yet the call still returns
                // the controller error. On a server error or an exception the previous URL is left
                // as it was.
                if (URLImagesGenerator.urlImages == null || URLImagesGenerator.urlImages.length() <= 0) {
                    // Use default url if error
                    URLImagesGenerator.urlImages = "http://203.0.113.1:10088/";
                    return REFERENCIA_CONTROLLER_ERROR;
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
}

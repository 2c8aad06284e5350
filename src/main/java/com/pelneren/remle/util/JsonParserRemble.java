/*
 * Turns the server's JSON response text into the app's model objects: user and session data,
 * shipping addresses, countries, towns, the basket with its amounts and prices, branches,
 * reference details, search results and notices. Each public static method takes one response
 * string and reads one shape: a single object, an array of rows, or an object with keys numbered
 * 1, 2, 3 and so on. Keys that are absent get a default, mostly "", 0 or false, with a few chosen
 * values noted below. Failure handling differs from method to method (null, empty list, partial
 * list, default string or a thrown exception), so callers must check each one. All fields are
 * static final constants and no state is kept between calls, so the methods can be called in any
 * order.
 */
package com.pelneren.remle.util;

import com.pelneren.remle.models.Adaptabilitat;
import com.pelneren.remle.models.Avis;
import com.pelneren.remle.models.Cistella;
import com.pelneren.remle.models.Delegacion;
import com.pelneren.remle.models.DirEnv;
import com.pelneren.remle.models.Familia;
import com.pelneren.remle.models.FormaEnv;
import com.pelneren.remle.models.Imports;
import com.pelneren.remle.models.LineCistella;
import com.pelneren.remle.models.LotReferencia;
import com.pelneren.remle.models.MidesReferencia;
import com.pelneren.remle.models.Oferta;
import com.pelneren.remle.models.Pais;
import com.pelneren.remle.models.Poblacio;
import com.pelneren.remle.models.Preus;
import com.pelneren.remle.models.Referencia;
import com.pelneren.remle.models.Substitutiva;
import com.pelneren.remle.models.Usuari;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; nothing here needs an instance.
 */
public class JsonParserRemble {

    public static final String MAPA_OK = "OK";

    /**
     * JSON key names read by the parse methods. Several constants carry the same key text (for
     * example "NOM", "TIPO", "PRE", "FORENV", "NAC", "DIP", "CODIFAM"), so changing one constant's
     * value does not change the others that read the same key.
     */
    private static final String SHIP_TYPE = "FORENV";
    private static final String ADDRESS_SHIPMENT = "DIRENV";
    private static final String REFERENCE = "REFER";
    private static final String QUANTITY = "CANPED";
    private static final String LOTE_UNIDADES = "LOTMIN";
    private static final String REF_LOTE = "IRROMPIBLE";
    private static final String PRICE_PRICE = "PRE";
    private static final String STOCK = "DISPO";
    private static final String DESC_REF = "DESCRIP_";
    private static final String DISPONIBLE = "ESTADISPO";//SI TIENE STOCK
    private static final String RESENYA = "RESENYAS";
    private static final String LONG = "LONGI";
    private static final String LAT = "LATI";
    private static final String TEL_FIX = "TELFIX";
    private static final String TEL_MOV = "TELMOV";
    private static final String DISPON = "DISPO_";
    private static final String CODIGO = "NAC";
    private static final String ECO_PRICE = "REC";
    private static final String RATE_PRICE = "TAR";
    private static final String GAS_PRICE = "IMPGAS";
    private static final String DISCOUNT_PRICE = "DTO";
    private static final String TIPO_ORI = "TIPORI_";
    private static final String ID_FAM = "CODI";
    private static final String NUM_REF_FAM = "NUMREF";
    private static final String NAME_FAMI = "NOM";
    private static final String COD_POSTAL = "DIP";
    private static final String PRICE_IVA = "IVA";
    private static final String PRICE_EQUIV = "RECEQUI";
    private static final String PRICE_SHIP = "PORTES";
    private static final String PRICE_MAT = "TOTCOM";
    private static final String PRICE_RES = "TOTRESERV";
    private static final String TYPE_RES_PRICE = "TIPO";
    private static final String PRICE_OFFER = "PRE";
    private static final String QTY_OFFER = "QUANT";
    private static final String TYPE = "TIPO";
    private static final String MAIL = "MAIL";
    private static final String NAME_USER = "NOM";
    private static final String PROTOCOL = "PROTOCOL";
    private static final String SERVER_IMAGES = "SRVIMG";
    private static final String NIF = "NIF";
    private static final String NUM_ORDER = "NPEDID";
    private static final String YEAR_ORDER = "ANYD";
    private static final String OFERTA = "OFERTA"; // Search
    private static final String VISTAS = "VISTAS"; // Search
    private static final String CODE_LINE = "CODILIN";
    private static final String COMENTARIO_LINEA = "OBSLIN";
    private static final String IMAGEN = "NOMIMG";
    private static final String NAME_LINE = "LINNOM";
    private static final String PRICE_CARPOR = "CARPOR";
    private static final String ID_TYPE_SHIP = "FORENV";
    private static final String LBL0_TYPE_SHIP = "ET1L";
    private static final String LBL0RED_TYPE_SHIP = "ET1";
    private static final String LBLETTL_TYPE_SHIP = "ETTL";
    private static final String LBL1_TYPE_SHIP = "ET2L";
    private static final String LBL1RED_TYPE_SHIP = "ET2";
    private static final String LBL2_TYPE_SHIP = "ET3L";
    private static final String LBL2RED_TYPE_SHIP = "ET3";
    private static final String LBL3_TYPE_SHIP = "ET4L";
    private static final String LBL3RED_TYPE_SHIP = "ET4";
    private static final String NAME = "NOM";
    private static final String ADDRESS = "DIRENV";
    private static final String COD_POS = "CPOS";
    private static final String NAME_POBLACIO = "POB";
    private static final String OBSERVATIONS = "OBSER";
    private static final String PHONE = "TELFON";
    private static final String RESULT = "OPER";
    private static final String TYPE_PRICE = "TIPPRE";
    private static final String PRICE = "PRECIO";
    private static final String RESERVED = "RESERV";
    private static final String TOTAL = "TOTAL";
    private static final String COUNT_NUM = "CUENTA";
    private static final String MAGAT = "MAGAT";
    private static final String VARIS = "VARIS";
    private static final String DIREC = "DIREC";
    private static final String OFERTAS = "OFERTWEB";
    private static final String PREU = "PREU_";
    private static final String TIPO_ORIGEN = "TIPORI";
    private static final String CODE_FAMILY = "CODIFAM";
    private static final String CODI_FAMILIA = "CODIFAM";
    private static final String NAME_FAMILY = "FAMNOM";
    private static final String COUNTRY = "NAC";
    private static final String FECHA_IMAGEN = "FECIMA";
    private static final String CODIGO_MARCA = "CODMARCA";
    private static final String NOMBRE_MARCA = "NOMMARCA";
    private static final String MODELO = "MODELO";
    private static final String CODIGO_FABRICANTE = "CODFAB";
    private static final String TIPO_SEARCH = "TIPO";
    private static final String TIPO_AVIS = "TIP";
    private static final String CODE_IMG = "CODIMA";
    private static final String PDF = "NOMPDF";
    private static final String TITOL = "TITOL";
    private static final String TEXT = "TEXTE";
    private static final String GENERAL = "GENERAL";
    private static final String FECHA_INICIAL = "FECINI";
    private static final String COD_AVIS = "CODAVIS";
    private static final String FECHA_LECTURA = "FECLEC";
    private static final String NOTA = "NOTA_99";
    private static final String OPEN = "Oberta";
    private static final String CLOSED = "Tancada";
    private static final String STATUS = "ESTAT";

    /**
     * Keys read by parseRefInfoMides, in four groups by prefix: UNI, BOLSA, CAIXA and PALET. Only
     * the last three groups have a units key.
     */
    private static final String HEIGHT_REF = "UNIALCADA";
    private static final String LENGTH_REF = "UNILLARGADA";
    private static final String WEIGHT_REF = "UNIPES";
    private static final String WIDTH_REF = "UNIAMPLADA";
    private static final String HEIGHT_BOL_REF = "BOLSAALCADA";
    private static final String LENGTH_BOL_REF = "BOLSALLARGADA";
    private static final String WEIGHT_BOL_REF = "BOLSAPES";
    private static final String UNITS_BOL_REF = "BOLSAUNI";
    private static final String WIDTH_BOL_REF = "BOLSAAMPLADA";
    private static final String HEIGHT_CAI_REF = "CAIXAALCADA";
    private static final String LENGTH_CAI_REF = "CAIXALLARGADA";
    private static final String WEIGHT_CAI_REF = "CAIXAPES";
    private static final String UNITS_CAI_REF = "CAIXAUNI";
    private static final String WIDTH_CAI_REF = "CAIXAAMPLADA";
    private static final String HEIGHT_PAL_REF = "PALETALCADA";
    private static final String LENGTH_PAL_REF = "PALETLLARGADA";
    private static final String WEIGHT_PAL_REF = "PALETPES";
    private static final String UNITS_PAL_REF = "PALETUNI";
    private static final String WIDTH_PAL_REF = "PALETAMPLADA";

    private static final String CODE_REF = "CODI";
    private static final String NAME_REF = "NOM";
    private static final String OVER_MAX = "SUPMAX";
    private static final String TIPPAG = "TIPPAG";

    private static final String SUBS_REF = "REFSUS_";
    private static final String PVP_REF = "PVP";
    private static final String NO_VENTA = "NOVENTA";
    private static final String VIEW_360 = "360";

    /**
     * Keys for the six timetable slots that parseDelegaciones places at indexes 0 to 5, in the
     * order they are declared here.
     */
    private static final String HOR1_IN_DELEG = "HORINLAB1";
    private static final String HOR1_SAL_DELEG = "HORSALLAB1";
    private static final String HOR2_IN_DELEG = "HORINLAB2";
    private static final String HOR2_SAL_DELEG = "HORSALLAB2";
    private static final String HOR_IN_FEST_DELEG = "HORINFES";
    private static final String HOR_SAL_FEST_DELEG = "HORSALFES";

    private static final String MAIL_DELEG = "MAIL";
    private static final String NAME_DELEG = "NOM";
    private static final String TELEF_DELEG = "TELFON";
    private static final String ADDRESS_DELEG = "ADRECA";
    private static final String WHATSAPP_DELEG = "WAPP";
    private static final String MAIL_DISPO_DELEG = "DISPDEL";

    private static final String NAME_COUNTRY = "NOM";
    private static final String COD_POBLACIO = "DIP";
    private static final String NAME_MARCA = "MARCANOM";

    private static final String NAME_REF_LINE = "NOM";
    /**
     * TIPO values that tell the row kinds of a basket response apart. parseCistella maps "1" to
     * the header case, "3" to the size case and "2" to the line case.
     */
    private static final String TYPE_LINES = "2";
    private static final String TYPE_HEADER = "1";
    private static final String TYPE_SIZE = "3";
    private static final String TYPE_SHIPMENT = "FORENV";

    private static final String CTRMEDMAX = "CTRMEDMAX";

    private static final String SESSION_NUM = "NSESSIO";
    private static final String LANG = "IDIOMA";
    private static final String ID_DIR = "NUMDIRENV";
    private static final String NAME_TYPE_SHIP = "NOM";
    private static final String PAYMENT_TYPE = "TIPOPAG";
    private static final String VOLUME = "TOTVOL";
    private static final String WEIGHT = "TOTPES";
    private static final String RAZ_SOCIAL = "RZSOC";
    private static final String NACIONALIDAD = "NAC";
    private static final String REF_CLI = "REFCLI";

    private static final String TRANSPORTE_GRATIS = "GRATIS";

    /**
     * Returns "code-message" when the response is a JSON object that has both "code" and
     * "message". For example, code "E12" and message "Bad" give "E12-Bad". Returns "" when the
     * text is valid JSON but is an array, or lacks either key. Returns "NETWORK_ERROR" when the
     * text is not JSON at all.
     */
    public static String checkErrorRembleJson(String response) {

        String code = "";
        String message = "";
        // A JSON array passes this check but then fails in the JSONObject constructor below, so it
        // lands in the "" branch and not in NETWORK_ERROR.
        if (isJSONValid(response)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                message = jsonObject.getString("message");
                code = jsonObject.getString("code");
            } catch (JSONException e) {
                // Both a missing key and a non-object body reach this branch, so callers cannot
                // tell those two cases apart.
                return "";
            }
            return code + "-" + message;
        } else
            return "NETWORK_ERROR";
    }

    /**
     * Accepts text that parses either as a JSON object or as a JSON array. The array parse is only
     * tried after the object parse has failed.
     */
    public static boolean isJSONValid(String jsonInString) {
        boolean success = true;
        try {
            new JSONObject(jsonInString);
        } catch (JSONException ex) {
            try {
                new JSONArray(jsonInString);
            } catch (JSONException ex1) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Builds a Usuari from a single login object. Each known key is copied trimmed, and any
     * missing key becomes "". Returns null only when the text is not a valid JSON object.
     */
    public static Usuari parseLogin(String response, String userNick) {
        JSONObject jsonObject;
        Usuari user = new Usuari();
        try {
            jsonObject = new JSONObject(response);
            // The nick comes from the argument, not from the response, so it is set even when the
            // response carries no user fields.
            user.userNick = userNick;
            if (jsonObject.has(COUNT_NUM))
                user.userAccount = jsonObject.getString(COUNT_NUM).trim(); // IMPORTANT SET CUENTA
            else
                user.userAccount = "";
            if (jsonObject.has(NAME_USER))
                user.name = jsonObject.getString(NAME_USER).trim();
            else
                user.name = "";
            if (jsonObject.has(MAIL))
                user.mail = jsonObject.getString(MAIL).trim();
            else
                user.mail = "";
            if (jsonObject.has(LANG))
                user.lang = jsonObject.getString(LANG).trim();
            else
                user.lang = "";
            if (jsonObject.has(SESSION_NUM))
                user.nsesion = jsonObject.getString(SESSION_NUM).trim();
            else
                user.nsesion = "";
            if (jsonObject.has(PAYMENT_TYPE))
                user.payType = jsonObject.getString(PAYMENT_TYPE).trim();
            else
                user.payType = "";
            if (jsonObject.has(SHIP_TYPE))
                user.shpType = jsonObject.getString(SHIP_TYPE).trim();
            else
                user.shpType = "";
            if (jsonObject.has(MAGAT))
                user.magat = jsonObject.getString(MAGAT).trim();
            else
                user.magat = "";
            if (jsonObject.has(VARIS))
                user.varis = jsonObject.getString(VARIS).trim();
            else
                user.varis = "";
            if (jsonObject.has(NIF))
                user.nif = jsonObject.getString(NIF).trim();
            else
                user.nif = "";
            if (jsonObject.has(RAZ_SOCIAL))
                user.razSoc = jsonObject.getString(RAZ_SOCIAL).trim();
            else
                user.razSoc = "";
            if (jsonObject.has(TEL_FIX))
                user.telFix = jsonObject.getString(TEL_FIX).trim();
            else
                user.telFix = "";
            if (jsonObject.has(TEL_MOV))
                user.telMov = jsonObject.getString(TEL_MOV).trim();
            else
                user.telMov = "";
            if (jsonObject.has(NACIONALIDAD))
                user.nacionalidad = jsonObject.getString(NACIONALIDAD).trim();
            else
                user.nacionalidad = "";
            if (jsonObject.has(COD_POS))
                user.codPostal = jsonObject.getString(COD_POS).trim();
            else
                user.codPostal = "";
            if (jsonObject.has(DIREC))
                user.direccion = jsonObject.getString(DIREC).trim();
            else
                user.direccion = "";
            if (jsonObject.has(OFERTAS))
                user.ofertas = jsonObject.getString(OFERTAS).trim();
            else
                user.ofertas = "";
        } catch (JSONException e) {
            // Any field already filled is discarded; the caller gets null, never a half-filled
            // user.
            return null;
        }
        return user;
    }

    /**
     * Returns true only when ESTAT, trimmed, equals OPEN exactly. A missing ESTAT counts as
     * CLOSED. Malformed JSON also returns false, so "closed" and "unreadable" give the same
     * result.
     */
    public static boolean parseSessionOpen(String response) {
        JSONObject jsonObject;
        boolean open = false;
        String status = "";
        try {
            jsonObject = new JSONObject(response);
            if (jsonObject.has(STATUS))
                status = jsonObject.getString(STATUS).trim();
            else
                status = CLOSED;
            if (status.equals(OPEN))
                open = true;
        } catch (JSONException e) {
            return false;
        }
        return open;
    }

    /**
     * Parses an array of shipping-address rows into DirEnv objects, keeping the array order.
     * Missing text keys become "", and a missing NUMDIRENV becomes code 0.
     */
    public static ArrayList<DirEnv> parseDirsEnvi(String response) {
        JSONArray jsonArray;
        ArrayList<DirEnv> direEnvs = new ArrayList<>();
        JSONObject jsonObject;
        try {
            jsonArray = new JSONArray(response);
            // An empty array returns the empty list at once; the loop below would give the same
            // result.
            if (jsonArray.length() == 0)
                return direEnvs;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                DirEnv dirEnv = new DirEnv();
                // NUMDIRENV is read as a string and converted with Integer.parseInt. A non-numeric
                // value throws NumberFormatException, which this method does not catch, so it
                // reaches the caller.
                if (jsonObject.has(ID_DIR))
                    dirEnv.code = Integer.parseInt(jsonObject.getString(ID_DIR).trim());
                else
                    dirEnv.code = 0;
                if (jsonObject.has(NAME))
                    dirEnv.name = jsonObject.getString(NAME).trim();
                else
                    dirEnv.name = "";
                if (jsonObject.has(ADDRESS_SHIPMENT))
                    dirEnv.addrEnv = jsonObject.getString(ADDRESS_SHIPMENT).trim();
                else
                    dirEnv.addrEnv = "";
                if (jsonObject.has(CODIGO))
                    dirEnv.country = jsonObject.getString(CODIGO).trim();
                else
                    dirEnv.country = "";
                if (jsonObject.has(COD_POSTAL))
                    dirEnv.postCode = jsonObject.getString(COD_POSTAL).trim();
                else
                    dirEnv.postCode = "";
                if (jsonObject.has(PHONE))
                    dirEnv.phone = jsonObject.getString(PHONE).trim();
                else
                    dirEnv.phone = "";
                if (jsonObject.has(OBSERVATIONS))
                    dirEnv.observations = jsonObject.getString(OBSERVATIONS).trim();
                else
                    dirEnv.observations = "";
                direEnvs.add(dirEnv);
            }
        } catch (JSONException e) {
            // On a JSON error the caller gets a fresh empty list, not the rows parsed before the
            // failing one.
            return new ArrayList<>();
        }
        return direEnvs;
    }

    /**
     * Parses an array of country rows: the code from NAC and the name from NOM, both trimmed and
     * defaulting to "". Invalid JSON yields an empty list.
     */
    public static ArrayList<Pais> parsePaises(String response) {
        JSONArray jsonArray;
        ArrayList<Pais> paisos = new ArrayList<>();
        JSONObject jsonObject;
        try {
            jsonArray = new JSONArray(response);
            if (jsonArray.length() == 0)
                return paisos;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);

                Pais pais = new Pais();
                if (jsonObject.has(COUNTRY))
                    pais.codigo = jsonObject.getString(COUNTRY).trim();
                else
                    pais.codigo = "";
                if (jsonObject.has(NAME_COUNTRY))
                    pais.nombre = jsonObject.getString(NAME_COUNTRY).trim();
                else
                    pais.nombre = "";
                paisos.add(pais);
            }
        } catch (JSONException e) {
            return new ArrayList<>();
        }
        return paisos;
    }

    /**
     * Parses an array of town rows: the code from DIP and the name from POB, both trimmed and
     * defaulting to "". A JSON error yields an empty list.
     */
    public static ArrayList<Poblacio> parsePoblacio(String response) {
        JSONArray jsonArray;
        ArrayList<Poblacio> poblacio = new ArrayList<>();
        JSONObject jsonObject;
        try {
            jsonArray = new JSONArray(response);
            if (jsonArray.length() == 0)
                return poblacio;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);

                Poblacio poblacion = new Poblacio();
                if (jsonObject.has(COD_POBLACIO))
                    poblacion.dip = jsonObject.getString(COD_POBLACIO).trim();
                else
                    poblacion.dip = "";
                if (jsonObject.has(NAME_POBLACIO))
                    poblacion.nombre = jsonObject.getString(NAME_POBLACIO).trim();
                else
                    poblacion.nombre = "";
                poblacio.add(poblacion);
            }
        } catch (JSONException e) {
            return new ArrayList<>();
        }
        return poblacio;
    }

    /**
     * Builds one Cistella from an array of typed rows. Header rows set the order, year, shipping
     * type and address; size rows set weight, volume and the over-maximum flag; line rows add a
     * LineCistella. Returns null for an empty array, for any row without TIPO, for a header
     * missing a required key, or for any JSONException. Rows with an unknown TIPO are skipped.
     */
    public static Cistella parseCistella(String response) {
        JSONArray jsonArray;
        Cistella cistella = null;
        JSONObject jsonObject;
        try {
            jsonArray = new JSONArray(response);
            // An empty array gives null here, not an empty basket, so callers must null-check even
            // on a well-formed response.
            if (jsonArray.length() == 0)
                return cistella;
            cistella = new Cistella();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has(TYPE)) {
                    int typeParse;
                    String type = jsonObject.getString(TYPE);
                    // The raw TIPO text, untrimmed, is mapped to 0, 1 or 2. Any other value
                    // becomes -1, which matches no case in the second switch, so that row is
                    // ignored.
                    switch (type) {
                        case TYPE_HEADER:
                            typeParse = 0;
                            break;
                        case TYPE_SIZE:
                            typeParse = 1;
                            break;
                        case TYPE_LINES:
                            typeParse = 2;
                            break;
                        default:
                            typeParse = -1;
                            break;
                    }
                    switch (typeParse) {
                        case 0:
                            // All four header keys must be present or the whole basket is
                            // rejected. If several header rows arrive, the last one's values win.
                            if (jsonObject.has(NUM_ORDER) && jsonObject.has(YEAR_ORDER)
                                    && jsonObject.has(TYPE_SHIPMENT) && jsonObject.has(ADDRESS)) {
                                cistella.order = jsonObject.getString(NUM_ORDER).trim();
                                cistella.year = jsonObject.getString(YEAR_ORDER).trim();
                                cistella.typeShip = jsonObject.getString(TYPE_SHIPMENT).trim();
                                // The address is parsed as an int, so a non-numeric DIRENV throws
                                // NumberFormatException, which is not caught here.
                                cistella.addrShip = Integer.parseInt(jsonObject.getString(ADDRESS).trim());
                            } else
                                return null;
                            break;
                        case 1:
                            // Missing numeric keys in the size row default to 0.0 and false rather
                            // than failing the basket.
                            if (jsonObject.has(WEIGHT))
                                cistella.weight = jsonObject.getDouble(WEIGHT);
                            else
                                cistella.weight = 0.0;
                            if (jsonObject.has(VOLUME))
                                cistella.volume = jsonObject.getDouble(VOLUME);
                            else
                                cistella.volume = 0.0;
                            if (jsonObject.has(OVER_MAX))
                                cistella.overMax = jsonObject.getBoolean(OVER_MAX);
                            else
                                cistella.overMax = false;
                            break;
                        case 2:
                            LineCistella cistellaLinea = new LineCistella();
                            // The flag is true only when the trimmed CTRMEDMAX equals "S". It is
                            // set before the required-keys check, but a line without CTRMEDMAX is
                            // never added anyway.
                            if (jsonObject.has(CTRMEDMAX))
                                cistellaLinea.ctrMedMax = jsonObject.getString(CTRMEDMAX).trim().equals("S");
                            // A line row missing any of these five keys is skipped silently and
                            // the remaining rows still parse.
                            if (jsonObject.has(REFERENCE) && jsonObject.has(PRICE) && jsonObject.has(QUANTITY)
                                    && jsonObject.has(RESERVED) && jsonObject.has(CTRMEDMAX)) {
                                cistellaLinea.reference = jsonObject.getString(REFERENCE).trim();
                                cistellaLinea.price = jsonObject.getDouble(PRICE);
                                cistellaLinea.quantity = jsonObject.getDouble(QUANTITY);
                                cistellaLinea.qtyReserved = jsonObject.getDouble(RESERVED);
                                // NOM, CODIFAM, DISPDEL and OBSLIN are read without a has() check.
                                // If any of them is missing, getString throws JSONException and
                                // the whole basket becomes null, not just this line.
                                cistellaLinea.name = jsonObject.getString(NAME_REF_LINE).trim();
                                cistellaLinea.codFamilia = jsonObject.getString(CODI_FAMILIA).trim();
                                String dispValue = jsonObject.getString(MAIL_DISPO_DELEG).trim();
                                // True only when the trimmed DISPDEL value is exactly "1". The
                                // length test never changes the outcome, since "1" is non-empty.
                                cistellaLinea.mailDispDeleg = dispValue.length() > 0 && dispValue.equals("1");
                                // The line comment is stored untrimmed, unlike the other text
                                // fields of the line.
                                cistellaLinea.comentario = jsonObject.getString(COMENTARIO_LINEA);
                                cistella.addLine(cistellaLinea);
                            }
                            break;
                    }
                } else
                    return null;
            }

        } catch (JSONException e) {
            // Any JSONException, including one thrown by a missing unchecked line key, discards
            // everything parsed so far.
            return null;
        }
        return cistella;
    }

    /**
     * Reads the amounts of a basket from the first row of an array. Any further rows are ignored.
     * Returns null for an empty array or a JSON error.
     */
    public static Imports parseImports(String response) {
        JSONArray jsonArray;
        Imports importes = null;
        JSONObject jsonObject;
        try {
            jsonArray = new JSONArray(response);
            if (jsonArray.length() == 0)
                return importes;
            importes = new Imports();
            // Only index 0 is read, so the order of rows in the response matters.
            jsonObject = jsonArray.getJSONObject(0);
            // Amounts arrive as text with '.' grouping and ',' decimals. Every '.' is removed
            // first, then ',' becomes '.': "1.234,56" becomes "1234,56", then "1234.56", then
            // 1234.56. A non-numeric result throws NumberFormatException, which this method does
            // not catch.
            if (jsonObject.has(PRICE_MAT))
                importes.totalMaterial = Double.parseDouble(jsonObject.getString(PRICE_MAT).trim().replace(".", "").replace(',', '.'));
            else
                importes.totalMaterial = 0.0;
            if (jsonObject.has(PRICE_RES))
                importes.totalReserv = Double.parseDouble(jsonObject.getString(PRICE_RES).trim().replace(".", "").replace(',', '.'));
            else
                importes.totalReserv = 0.0;
            if (jsonObject.has(TIPPAG))
                importes.tippag = jsonObject.getString(TIPPAG).trim();
            else
                importes.tippag = "C"; // Default payment type when the server sends none
            if (jsonObject.has(PRICE_SHIP))
                importes.shipPrice = Double.parseDouble(jsonObject.getString(PRICE_SHIP).trim().replace(".", "").replace(',', '.'));
            else
                importes.shipPrice = 0.0;
            if (jsonObject.has(PRICE_EQUIV))
                importes.recEquiv = Double.parseDouble(jsonObject.getString(PRICE_EQUIV).trim().replace(".", "").replace(',', '.'));
            else
                importes.recEquiv = 0.0;
            if (jsonObject.has(PRICE_IVA))
                importes.iva = Double.parseDouble(jsonObject.getString(PRICE_IVA).trim().replace(".", "").replace(',', '.'));
            else
                importes.iva = 0.0;
            // The GRATIS amount goes through the same text-to-number conversion as the other
            // totals and defaults to 0.0 when missing.
            if (jsonObject.has(TRANSPORTE_GRATIS))
                importes.transGratis = Double.parseDouble(jsonObject.getString(TRANSPORTE_GRATIS).trim().replace(".", "").replace(',', '.'));
            else
                importes.transGratis = 0.0;
            if (jsonObject.has(TOTAL))
                importes.totalPayment = Double.parseDouble(jsonObject.getString(TOTAL).trim().replace(".", "").replace(',', '.'));
            else
                importes.totalPayment = 0.0;

        } catch (JSONException e) {
            return null;
        }
        return importes;
    }

    /**
     * Returns true when the response object has an OPER key at all. The value of OPER is not
     * inspected, so any value, even an empty one, counts as success.
     */
    public static boolean parseModificarCistella(String response) {
        boolean result = false;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            if (jsonObject.has(RESULT))
                result = true;
        } catch (JSONException e) {
            return false;
        }
        return result;
    }

    /**
     * Parses an array of shipping-method rows into FormaEnv objects, in array order. Text fields
     * are trimmed and default to "", and the four red flags default to false. A JSON error yields
     * an empty list.
     */
    public static ArrayList<FormaEnv> parseFormesEnviament(String response) {
        JSONArray jsonArray;
        ArrayList<FormaEnv> formaEnvs = new ArrayList<>();
        JSONObject jsonObject;
        try {
            jsonArray = new JSONArray(response);
            if (jsonArray.length() == 0)
                return formaEnvs;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);

                FormaEnv formaEnv = new FormaEnv();
                if (jsonObject.has(NAME))
                    formaEnv.name = jsonObject.getString(NAME).trim();
                else
                    formaEnv.name = "";
                // The CARPOR amount is kept as display text with " €" appended, for example "4,50"
                // becomes "4,50 €". It is not converted to a number.
                if (jsonObject.has(PRICE_CARPOR))
                    formaEnv.portes = jsonObject.getString(PRICE_CARPOR).trim().concat(" €");
                else
                    formaEnv.portes = "";
                if (jsonObject.has(ID_TYPE_SHIP))
                    formaEnv.id = jsonObject.getString(ID_TYPE_SHIP).trim();
                else
                    formaEnv.id = "";
                if (jsonObject.has(LBLETTL_TYPE_SHIP))
                    formaEnv.ettl = jsonObject.getString(LBLETTL_TYPE_SHIP).trim();
                else
                    formaEnv.ettl = "";
                if (jsonObject.has(LBL0_TYPE_SHIP))
                    formaEnv.lbl0 = jsonObject.getString(LBL0_TYPE_SHIP).trim();
                else
                    formaEnv.lbl0 = "";

                // Each red flag is true whenever its ET key holds any non-empty text. The value is
                // not trimmed, so a single space also counts as true.
                if (jsonObject.has(LBL0RED_TYPE_SHIP))
                    formaEnv.lbl0red = !jsonObject.getString(LBL0RED_TYPE_SHIP).isEmpty();
                else
                    formaEnv.lbl0red = false;
                if (jsonObject.has(LBL1_TYPE_SHIP))
                    formaEnv.lbl1 = jsonObject.getString(LBL1_TYPE_SHIP).trim();
                else
                    formaEnv.lbl1 = "";
                if (jsonObject.has(LBL1RED_TYPE_SHIP))
                    formaEnv.lbl1red = !jsonObject.getString(LBL1RED_TYPE_SHIP).isEmpty();
                else
                    formaEnv.lbl1red = false;
                if (jsonObject.has(LBL2_TYPE_SHIP))
                    formaEnv.lbl2 = jsonObject.getString(LBL2_TYPE_SHIP).trim();
                else
                    formaEnv.lbl2 = "";
                if (jsonObject.has(LBL2RED_TYPE_SHIP))
                    formaEnv.lbl2red = !jsonObject.getString(LBL2RED_TYPE_SHIP).isEmpty();
                else
                    formaEnv.lbl2red = false;
                if (jsonObject.has(LBL3_TYPE_SHIP))
                    formaEnv.lbl3 = jsonObject.getString(LBL3_TYPE_SHIP).trim();
                else
                    formaEnv.lbl3 = "";
                if (jsonObject.has(LBL3RED_TYPE_SHIP))
                    formaEnv.lbl3red = !jsonObject.getString(LBL3RED_TYPE_SHIP).isEmpty();
                else
                    formaEnv.lbl3red = false;
                // NAME_TYPE_SHIP holds the same key as NAME, so name is read a second time and
                // ends with the same value as after the first read.
                if (jsonObject.has(NAME_TYPE_SHIP))
                    formaEnv.name = jsonObject.getString(NAME_TYPE_SHIP).trim();
                else
                    formaEnv.name = "";
                formaEnvs.add(formaEnv);
            }
        } catch (JSONException e) {
            return new ArrayList<>();
        }
        return formaEnvs;
    }

    /**
     * Builds the price info for one reference from typed rows. A TIPO "1" row gives the main price
     * and a TIPO "2" row adds one Oferta per row, in array order. Returns null for an empty array
     * or any JSON error. If no complete TIPO "1" row appears, the Preus fields other than the
     * offers stay as the constructor left them.
     */
    public static Preus parseMillorsPreus(String response, String idRef) {
        JSONArray jsonArray;
        Preus preus = new Preus();
        JSONObject jsonObject;
        try {
            jsonArray = new JSONArray(response);
            if (jsonArray.length() == 0)
                return null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has(TYPE_RES_PRICE)) {
                    String type = jsonObject.getString(TYPE_RES_PRICE);
                    // TIPO is compared untrimmed, so a value with spaces matches neither "1" nor
                    // "2" and the row is ignored.
                    if (type.equals("1")) {
                        if (jsonObject.has(PRICE_PRICE) && jsonObject.has(TYPE_PRICE) && jsonObject.has(RATE_PRICE)
                                && jsonObject.has(DISCOUNT_PRICE) && jsonObject.has(ECO_PRICE)) {
                            preus.idRef = idRef;
                            preus.price = jsonObject.getDouble(PRICE_PRICE);
                            preus.typePrice = jsonObject.getString(TYPE_PRICE).trim();
                            preus.rate = jsonObject.getString(RATE_PRICE).trim();
                            preus.discount = jsonObject.getDouble(DISCOUNT_PRICE);
                            preus.eco = jsonObject.getDouble(ECO_PRICE);
                            // REFCLI is not among the keys checked above. If it is missing,
                            // getString throws and the whole result becomes null.
                            preus.refCli = jsonObject.getString(REF_CLI);
                            // IMPGAS is optional and defaults to 0.0.
                            if (jsonObject.has(GAS_PRICE))
                                preus.gas = jsonObject.getDouble(GAS_PRICE);
                            else
                                preus.gas = 0.0;
                        }
                    } else if (type.equals("2")) {
                        // PRICE_OFFER and PRICE_PRICE are the same key, PRE, so both row types
                        // read their price from the same name.
                        if (jsonObject.has(PRICE_OFFER) && jsonObject.has(QTY_OFFER)) {
                            Oferta oferta = new Oferta();
                            oferta.price = jsonObject.getDouble(PRICE_OFFER);
                            oferta.qty = jsonObject.getDouble(QTY_OFFER);
                            preus.addOferta(oferta);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return preus;
    }

    /**
     * Parses an array of branch rows into Delegacion objects. Unlike most methods here, a JSON
     * error is not caught but thrown to the caller. Coordinates that are not numbers fall back to
     * 0.
     */
    public static ArrayList<Delegacion> parseDelegaciones(String response) throws JSONException {
        JSONArray jsonArray;
        ArrayList<Delegacion> delegacions = new ArrayList<>();
        JSONObject jsonObject;
        jsonArray = new JSONArray(response);
        if (jsonArray.length() == 0)
            return delegacions;
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.getJSONObject(i);

            Delegacion delegacion = new Delegacion();
            if (jsonObject.has(NAME_DELEG))
                delegacion.name = jsonObject.getString(NAME_DELEG).trim();
            else
                delegacion.name = "";
            if (jsonObject.has(ADDRESS_DELEG))
                delegacion.address = jsonObject.getString(ADDRESS_DELEG).trim();
            else
                delegacion.address = "";
            // LATI and LONGI are parsed from strings. Only here is a NumberFormatException caught,
            // turning a bad coordinate into 0 instead of an error.
            try {
                if (jsonObject.has(LAT))
                    delegacion.latitude = Double.valueOf(jsonObject.getString(LAT).trim());
                else
                    delegacion.latitude = 0d;
            } catch (NumberFormatException e) {
                delegacion.latitude = 0d;
            }
            try {
                if (jsonObject.has(LONG))
                    delegacion.longitude = Double.valueOf(jsonObject.getString(LONG).trim());
                else
                    delegacion.longitude = 0d;
            } catch (NumberFormatException e) {
                delegacion.longitude = 0d;
            }
            // Telephone, WhatsApp and mail are stored untrimmed, unlike name and address.
            if (jsonObject.has(TELEF_DELEG))
                delegacion.telephone = jsonObject.getString(TELEF_DELEG);
            else
                delegacion.telephone = "";
            if (jsonObject.has(WHATSAPP_DELEG))
                delegacion.whatsapp = jsonObject.getString(WHATSAPP_DELEG);
            else
                delegacion.whatsapp = "";
            if (jsonObject.has(MAIL_DELEG))
                delegacion.email = jsonObject.getString(MAIL_DELEG);
            else
                delegacion.email = "";
            // ESTADISPO goes through Integer.valueOf without a guard, so non-numeric text throws
            // NumberFormatException to the caller.
            if (jsonObject.has(DISPONIBLE))
                delegacion.dispo = Integer.valueOf(jsonObject.getString(DISPONIBLE).trim());
            else
                delegacion.dispo = 0;

            // The array is attached to the branch before it is filled. The branch holds the same
            // array reference, so the writes below still appear in it.
            String[] timeTable = new String[6];
            delegacion.timeTable = timeTable;
            // Each slot takes its server string as given and falls back to "00:00" when its key is
            // missing.
            if (jsonObject.has(HOR1_IN_DELEG))
                timeTable[0] = jsonObject.getString(HOR1_IN_DELEG);
            else
                timeTable[0] = "00:00";
            if (jsonObject.has(HOR1_SAL_DELEG))
                timeTable[1] = jsonObject.getString(HOR1_SAL_DELEG);
            else
                timeTable[1] = "00:00";
            if (jsonObject.has(HOR2_IN_DELEG))
                timeTable[2] = jsonObject.getString(HOR2_IN_DELEG);
            else
                timeTable[2] = "00:00";
            if (jsonObject.has(HOR2_SAL_DELEG))
                timeTable[3] = jsonObject.getString(HOR2_SAL_DELEG);
            else
                timeTable[3] = "00:00";
            if (jsonObject.has(HOR_IN_FEST_DELEG))
                timeTable[4] = jsonObject.getString(HOR_IN_FEST_DELEG);
            else
                timeTable[4] = "00:00";
            if (jsonObject.has(HOR_SAL_FEST_DELEG))
                timeTable[5] = jsonObject.getString(HOR_SAL_FEST_DELEG);
            else
                timeTable[5] = "00:00";

            delegacions.add(delegacion);
        }
        return delegacions;
    }

    /**
     * Joins the numbered keys DESCRIP_1, DESCRIP_2 and so on, each trimmed and followed by "\n",
     * stopping at the first missing number. For example, DESCRIP_1 "A", DESCRIP_2 "B" and no
     * DESCRIP_3 give "A\nB\n". If DESCRIP_2 is absent, DESCRIP_3 is never read. No keys give "",
     * and invalid JSON gives null.
     */
    public static String parseRefInfoDesc(String response) {
        JSONObject jsonObject;
        String result = "";
        try {
            jsonObject = new JSONObject(response);
            boolean stop = false;
            int i = 1;
            // The loop ends only when a number is missing, so it always runs at least once and
            // stops at the first gap.
            while (!stop) {
                if (jsonObject.has(DESC_REF + i)) {
                    result = result + jsonObject.getString(DESC_REF + i).trim() + "\n";
                } else
                    stop = true;
                i++;
            }
        } catch (JSONException e) {
            return null;
        }
        return result;
    }

    /**
     * Builds one Substitutiva per numbered REFSUS_n key, starting at 1 and stopping at the first
     * missing n. Each REFSUS_n also requires TIPORI_n, DISPO_n and PREU_n. If any of those is
     * absent, the JSONException makes the whole result null.
     */
    public static ArrayList<Substitutiva> parseRefSubst(String response) {
        JSONObject jsonObject;
        ArrayList<Substitutiva> substitutivas = new ArrayList<>();
        try {
            jsonObject = new JSONObject(response);
            boolean stop = false;
            int i = 1;
            while (!stop) {
                if (jsonObject.has(SUBS_REF + i)) {
                    Substitutiva substitutiva = new Substitutiva();
                    substitutiva.setRefCode(jsonObject.getString(SUBS_REF + i).trim());
                    // The companion keys are found by adding the same counter i to their prefixes,
                    // so REFSUS_2 pairs with TIPORI_2, DISPO_2 and PREU_2.
                    substitutiva.setTipoOrigen(jsonObject.getString(TIPO_ORI + i).trim());
                    substitutiva.setDispo(jsonObject.getInt(DISPON + i));
                    // Only ',' is turned into '.', with no grouping removed, so "12,5" gives 12.5.
                    // Text that is still not numeric throws NumberFormatException, which is not
                    // caught here.
                    substitutiva.setPrice(Double.parseDouble(jsonObject.getString(PREU + i).trim().replace(',', '.')));
                    substitutivas.add(substitutiva);
                } else
                    stop = true;

                i++;
            }
        } catch (JSONException e) {
            return null;
        }
        return substitutivas;
    }

    /**
     * Parses an array of compatibility rows, each holding brand code, brand name, model and maker
     * code. Values are stored untrimmed and missing keys become "". An empty array gives an empty
     * list, and a JSON error gives null.
     */
    public static ArrayList<Adaptabilitat> parseAdaptabilidad(String response) {
        JSONArray jsonArray;
        ArrayList<Adaptabilitat> adapts = new ArrayList<>();
        try {
            jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                Adaptabilitat adaptabilitat = new Adaptabilitat();
                // Each getJSONObject(i) call fetches the same row again. A row that is not an
                // object throws and the whole result becomes null.
                if (jsonArray.getJSONObject(i).has(CODIGO_MARCA))
                    adaptabilitat.codMarca = jsonArray.getJSONObject(i).getString(CODIGO_MARCA);
                else
                    adaptabilitat.codMarca = "";
                if (jsonArray.getJSONObject(i).has(NOMBRE_MARCA))
                    adaptabilitat.nomMarca = jsonArray.getJSONObject(i).getString(NOMBRE_MARCA);
                else
                    adaptabilitat.nomMarca = "";
                if (jsonArray.getJSONObject(i).has(MODELO))
                    adaptabilitat.modelo = jsonArray.getJSONObject(i).getString(MODELO);
                else
                    adaptabilitat.modelo = "";
                if (jsonArray.getJSONObject(i).has(CODIGO_FABRICANTE))
                    adaptabilitat.codFabricante = jsonArray.getJSONObject(i).getString(CODIGO_FABRICANTE);
                else
                    adaptabilitat.codFabricante = "";
                adapts.add(adaptabilitat);
            }
        } catch (JSONException e) {
            return null;
        }
        return adapts;
    }

    /**
     * Returns the untrimmed NOTA_99 value from a single object. Both a missing key and invalid
     * JSON return null, so callers cannot tell them apart.
     */
    public static String parseNotaUsuario(String response) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            if (jsonObject.has(NOTA))
                return jsonObject.getString(NOTA);
            else
                return null;

        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Fills a MidesReferencia from one object, reading each dimension with getDouble and
     * defaulting any missing one to 0.0. A value getDouble cannot read throws JSONException, and
     * the whole result becomes null.
     */
    public static MidesReferencia parseRefInfoMides(String response) {
        JSONObject jsonObject;
        MidesReferencia midesReferencia;
        try {
            jsonObject = new JSONObject(response);
            midesReferencia = new MidesReferencia();
            if (jsonObject.has(WEIGHT_REF))
                midesReferencia.pes = jsonObject.getDouble(WEIGHT_REF);
            else
                midesReferencia.pes = 0.0;
            if (jsonObject.has(LENGTH_REF))
                midesReferencia.llargada = jsonObject.getDouble(LENGTH_REF);
            else
                midesReferencia.llargada = 0.0;
            if (jsonObject.has(HEIGHT_REF))
                midesReferencia.alcada = jsonObject.getDouble(HEIGHT_REF);
            else
                midesReferencia.alcada = 0.0;
            if (jsonObject.has(WIDTH_REF))
                midesReferencia.amplada = jsonObject.getDouble(WIDTH_REF);
            else
                midesReferencia.amplada = 0.0;
            // From here on, the BOLSA, CAIXA and PALET groups each read units, weight, length,
            // height and width, in that order, into the bos, cai and pal fields.
            if (jsonObject.has(UNITS_BOL_REF))
                midesReferencia.bosUnitats = jsonObject.getDouble(UNITS_BOL_REF);
            else
                midesReferencia.bosUnitats = 0.0;
            if (jsonObject.has(WEIGHT_BOL_REF))
                midesReferencia.bosPes = jsonObject.getDouble(WEIGHT_BOL_REF);
            else
                midesReferencia.bosPes = 0.0;
            if (jsonObject.has(LENGTH_BOL_REF))
                midesReferencia.bosLlargada = jsonObject.getDouble(LENGTH_BOL_REF);
            else
                midesReferencia.bosLlargada = 0.0;
            if (jsonObject.has(HEIGHT_BOL_REF))
                midesReferencia.bosAlcada = jsonObject.getDouble(HEIGHT_BOL_REF);
            else
                midesReferencia.bosAlcada = 0.0;
            if (jsonObject.has(WIDTH_BOL_REF))
                midesReferencia.bosAmplada = jsonObject.getDouble(WIDTH_BOL_REF);
            else
                midesReferencia.bosAmplada = 0.0;
            if (jsonObject.has(UNITS_CAI_REF))
                midesReferencia.caiUnitats = jsonObject.getDouble(UNITS_CAI_REF);
            else
                midesReferencia.caiUnitats = 0.0;
            if (jsonObject.has(WEIGHT_CAI_REF))
                midesReferencia.caiPes = jsonObject.getDouble(WEIGHT_CAI_REF);
            else
                midesReferencia.caiPes = 0.0;
            if (jsonObject.has(LENGTH_CAI_REF))
                midesReferencia.caiLlargada = jsonObject.getDouble(LENGTH_CAI_REF);
            else
                midesReferencia.caiLlargada = 0.0;
            if (jsonObject.has(HEIGHT_CAI_REF))
                midesReferencia.caiAlcada = jsonObject.getDouble(HEIGHT_CAI_REF);
            else
                midesReferencia.caiAlcada = 0.0;
            if (jsonObject.has(WIDTH_CAI_REF))
                midesReferencia.caiAmplada = jsonObject.getDouble(WIDTH_CAI_REF);
            else
                midesReferencia.caiAmplada = 0.0;
            if (jsonObject.has(UNITS_PAL_REF))
                midesReferencia.palUnitats = jsonObject.getDouble(UNITS_PAL_REF);
            else
                midesReferencia.palUnitats = 0.0;
            if (jsonObject.has(WEIGHT_PAL_REF))
                midesReferencia.palPes = jsonObject.getDouble(WEIGHT_PAL_REF);
            else
                midesReferencia.palPes = 0.0;
            if (jsonObject.has(LENGTH_PAL_REF))
                midesReferencia.palLlargada = jsonObject.getDouble(LENGTH_PAL_REF);
            else
                midesReferencia.palLlargada = 0.0;
            if (jsonObject.has(HEIGHT_PAL_REF))
                midesReferencia.palAlcada = jsonObject.getDouble(HEIGHT_PAL_REF);
            else
                midesReferencia.palAlcada = 0.0;
            if (jsonObject.has(WIDTH_PAL_REF))
                midesReferencia.palAmplada = jsonObject.getDouble(WIDTH_PAL_REF);
            else
                midesReferencia.palAmplada = 0.0;

        } catch (JSONException e) {
            return null;
        }
        return midesReferencia;
    }

    /**
     * Reads lot settings from one object. IRROMPIBLE gives hasLots, defaulting to false. LOTMIN
     * gives cantLots, defaulting to 1, so a reference without the key behaves as lots of one unit.
     * A value that cannot be read as boolean or int gives null.
     */
    public static LotReferencia parseLots(String response) {
        JSONObject jsonObject;
        LotReferencia lotReferencia;
        try {
            jsonObject = new JSONObject(response);
            lotReferencia = new LotReferencia();
            if (jsonObject.has(REF_LOTE))
                lotReferencia.hasLots = jsonObject.getBoolean(REF_LOTE);
            else
                lotReferencia.hasLots = false;
            if (jsonObject.has(LOTE_UNIDADES))
                lotReferencia.cantLots = jsonObject.getInt(LOTE_UNIDADES);
            else
                lotReferencia.cantLots = 1;
        } catch (JSONException e) {
            return null;
        }
        return lotReferencia;
    }

    public static String parseUrlConfig(String response) {
        JSONObject jsonObject;
        String url;
        try {
            jsonObject = new JSONObject(response);
            if (jsonObject.has(PROTOCOL))
                url = jsonObject.getString(PROTOCOL) + "://";
            else
                url = "http://";

            // The server text is used as given, so any port or path it carries ends up in the URL
            // before the trailing "/".
            if (jsonObject.has(SERVER_IMAGES))
                url += jsonObject.getString(SERVER_IMAGES) + "/";
            else
                url += "images.shop.example:10088/";
        } catch (JSONException e) {
            return null;
        }
        return url;
    }

    /**
     * Decides from the first row of a search response which kind of result came back. It returns
     * "2" only when that row has a TIPO whose trimmed value is not "1". An empty array, a missing
     * TIPO, TIPO "1" and invalid JSON all give "1".
     */
    public static String checkSearchAnswer(String response) {
        JSONArray jsonArray;
        String TipoString;
        JSONObject jsonObject;
        try {
            jsonArray = new JSONArray(response);
            if (jsonArray.length() == 0) {
                return "1";
            }
            jsonObject = jsonArray.getJSONObject(0);
            if (jsonObject.has(TIPO_SEARCH)) {
                TipoString = jsonObject.getString(TIPO_SEARCH).trim();
                // Any TIPO other than "1", including "" or an unexpected code, is reported as "2".
                if (TipoString.equals("1"))
                    return "1";
                else
                    return "2";
            } else
                return "1";
        } catch (JSONException e) {
            return "1";
        }
    }

    /**
     * Collects family rows from a search response: only rows whose trimmed TIPO is "1" and that
     * have both NOM and CODI. Other rows are skipped. A JSON error returns the families gathered
     * so far, not an empty list.
     */
    public static ArrayList<Familia> parseSearchFamilies(String response) {
        JSONArray jsonArray;
        ArrayList<Familia> familias = new ArrayList<>();
        try {
            jsonArray = new JSONArray(response);
            if (jsonArray.length() == 0) {
                return familias;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has(TIPO_SEARCH)) {
                    String tipo = jsonObject.getString(TIPO_SEARCH).trim();
                    if (tipo.equals("1")) {
                        Familia familia = new Familia();
                        // NUMREF is not part of this check. If a qualifying row lacks it,
                        // getString throws and the catch returns the list as it stood before this
                        // row.
                        if (jsonObject.has(NAME_FAMI) && jsonObject.has(ID_FAM)) {
                            familia.id = jsonObject.getString(ID_FAM).trim();
                            familia.name = jsonObject.getString(NAME_FAMI).trim();
                            familia.numRef = jsonObject.getString(NUM_REF_FAM).trim();
                            familias.add(familia);
                        }

                    }
                }
            }
        } catch (JSONException e) {
            return familias;
        }
        return familias;
    }

    /**
     * Collects reference rows from a search response: only rows whose TIPO is exactly "2",
     * untrimmed, unlike parseSearchFamilies. Text keys default to "". Several numeric and flag
     * keys leave their field untouched when absent. A JSON error returns the references gathered
     * so far.
     */
    public static ArrayList<Referencia> parseSearchReference(String response) {
        JSONArray jsonArray;
        ArrayList<Referencia> referencias = new ArrayList<>();
        JSONObject jsonObject;

        try {
            jsonArray = new JSONArray(response);
            if (jsonArray.length() == 0) {
                return referencias;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has(TIPO_SEARCH)) {
                    String tipo = jsonObject.getString(TIPO_SEARCH);
                    if (tipo.equals("2")) {
                        Referencia referencia = new Referencia();
                        if (jsonObject.has(NAME_REF))
                            referencia.name = jsonObject.getString(NAME_REF).trim();
                        else
                            referencia.name = "";
                        if (jsonObject.has(CODE_REF))
                            referencia.refCode = jsonObject.getString(CODE_REF).trim();
                        else
                            referencia.refCode = "";
                        if (jsonObject.has(CODE_IMG))
                            referencia.refCodImg = jsonObject.getString(CODE_IMG).trim();
                        else
                            referencia.refCodImg = "";
                        if (jsonObject.has(CODE_FAMILY))
                            referencia.familyCode = jsonObject.getString(CODE_FAMILY).trim();
                        else
                            referencia.familyCode = "";
                        if (jsonObject.has(NAME_FAMILY))
                            referencia.familyName = jsonObject.getString(NAME_FAMILY).trim();
                        else
                            referencia.familyName = "";
                        if (jsonObject.has(NAME_MARCA))
                            referencia.marcaName = jsonObject.getString(NAME_MARCA).trim();
                        else
                            referencia.marcaName = "";
                        if (jsonObject.has(TIPO_ORIGEN))
                            referencia.tipoOrigen = jsonObject.getString(TIPO_ORIGEN).trim();
                        else
                            referencia.tipoOrigen = "";
                        if (jsonObject.has(CODE_LINE))
                            referencia.lineCode = jsonObject.getString(CODE_LINE).trim();
                        else
                            referencia.lineCode = "";
                        if (jsonObject.has(NAME_LINE))
                            referencia.lineName = jsonObject.getString(NAME_LINE).trim();
                        else
                            referencia.lineName = "";
                        // PVP is parsed only when present. Empty text gives 0.0, an absent key
                        // leaves price as Referencia set it, and non-numeric text throws
                        // NumberFormatException, which is not caught here.
                        if (jsonObject.has(PVP_REF)) {
                            String pvp = jsonObject.getString(PVP_REF);
                            if (pvp.length() > 0)
                                referencia.price = Double.parseDouble(pvp);
                            else
                                referencia.price = 0.0;
                        }
                        // DISPO follows the same rules as PVP: absent leaves stock unchanged,
                        // empty gives 0.0, and other text goes through Double.parseDouble.
                        if (jsonObject.has(STOCK)) {
                            String stock = jsonObject.getString(STOCK);
                            if (stock.length() > 0)
                                referencia.stock = Double.parseDouble(stock);
                            else
                                referencia.stock = 0.0;
                        }
                        if (jsonObject.has(FECHA_IMAGEN))
                            referencia.dateImg = jsonObject.getString(FECHA_IMAGEN).trim();
                        else
                            referencia.dateImg = "";
                        // FECIMA is read again with the same key and default, so dateImg ends with
                        // the same value as after the block above.
                        if (jsonObject.has(FECHA_IMAGEN))
                            referencia.dateImg = jsonObject.getString(FECHA_IMAGEN).trim();
                        else
                            referencia.dateImg = "";
                        // noVenta is true only for the exact text "1", and the OFERTA and 360
                        // flags only for "S". None of the three is trimmed, and each flag is left
                        // unchanged when its key is absent.
                        if (jsonObject.has(NO_VENTA)) {
                            String noVenta = jsonObject.getString(NO_VENTA);
                            referencia.noVenta = noVenta.length() > 0 && noVenta.equals("1");
                        }
                        if (jsonObject.has(OFERTA)) {
                            String ofeta = jsonObject.getString(OFERTA);
                            referencia.oferta = ofeta.length() > 0 && ofeta.equals("S");
                        }
                        // VISTAS becomes 0 when absent or empty. Other text goes through
                        // Integer.parseInt, whose NumberFormatException is not caught here.
                        if (jsonObject.has(VISTAS)) {
                            String nVistas = jsonObject.getString(VISTAS);
                            if (nVistas.length() > 0)
                                referencia.vistas = Integer.parseInt(nVistas);
                            else
                                referencia.vistas = 0;
                        } else
                            referencia.vistas = 0;

                        if (jsonObject.has(VIEW_360)) {
                            String vista360 = jsonObject.getString(VIEW_360);
                            referencia.vista360 = vista360.length() > 0 && vista360.equals("S");
                        }
                        referencias.add(referencia);
                    }
                }
            }
        } catch (JSONException e) {
            // Rows already added are kept; the row that failed and any after it are dropped.
            return referencias;
        }
        return referencias;
    }

    /**
     * Parses an array of notice rows into Avis objects, in array order. Text keys default to "",
     * and the RESENYAS flag defaults to false. An empty array gives an empty list, and any JSON
     * error gives null.
     */
    public static ArrayList<Avis> parseAvisos(String response) {
        JSONArray jsonArray;
        ArrayList<Avis> avisos = new ArrayList<>();
        JSONObject jsonObject;
        try {
            jsonArray = new JSONArray(response);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    Avis avis = new Avis();
                    if (jsonObject.has(COD_AVIS))
                        avis.codigo = jsonObject.getString(COD_AVIS).trim();
                    else
                        avis.codigo = "";
                    if (jsonObject.has(TIPO_AVIS))
                        avis.tipo = jsonObject.getString(TIPO_AVIS).trim();
                    else
                        avis.tipo = "";
                    if (jsonObject.has(IMAGEN))
                        avis.imagen = jsonObject.getString(IMAGEN).trim();
                    else
                        avis.imagen = "";
                    if (jsonObject.has(PDF))
                        avis.pdf = jsonObject.getString(PDF).trim();
                    else
                        avis.pdf = "";
                    // general is true only when the trimmed GENERAL value is "S". When the key is
                    // absent, the field keeps whatever Avis set.
                    if (jsonObject.has(GENERAL)) {
                        String general = jsonObject.getString(GENERAL);
                        avis.general = general.length() > 0 && general.trim().equals("S");
                    }

                    // The title is stored untrimmed, unlike the code, type, image and PDF names
                    // above it.
                    if (jsonObject.has(TITOL))
                        avis.titol = jsonObject.getString(TITOL);
                    else
                        avis.titol = "";
                    if (jsonObject.has(TEXT)) {
                        // "//" in the server text marks a line break
                        avis.text = jsonObject.getString(TEXT).replace("//", "\n");
                    } else
                        avis.text = "";
                    if (jsonObject.has(FECHA_INICIAL))
                        avis.fechaIni = jsonObject.getString(FECHA_INICIAL).trim();
                    else
                        avis.fechaIni = "";
                    if (jsonObject.has(FECHA_LECTURA))
                        avis.fechaLectura = jsonObject.getString(FECHA_LECTURA).trim();
                    else
                        avis.fechaLectura = "";
                    // resenya is true only when the trimmed RESENYAS value is "S". Any other
                    // value, or no key, gives false.
                    if (jsonObject.has(RESENYA)) {
                        if (jsonObject.getString(RESENYA).trim().equals("S"))
                            avis.resenya = true;
                        else
                            avis.resenya = false;
                    } else
                        avis.resenya = false;

                    avisos.add(avis);

                }
            }
        } catch (JSONException e) {
            // One bad row discards the whole list, unlike the search parsers, which keep the rows
            // read so far.
            return null;
        }
        return avisos;
    }
}

/*
 * Collects fixed values shared across the app: host and path pieces, file extensions, one-letter
 * or digit codes for flags and record types, web service error codes and session states.
 * URLImagesGenerator joins the PATH_, URL_REMLE_ and PROD_EXTENSION_ pieces into image and PDF
 * addresses. DialogsUtils switches on the LEYENDA_ values and fills in the TAG_MAIL_ placeholders.
 * getURL returns the web service base address for the profile held in PROFILE. Most members are
 * compile-time constants; PROFILE and log_net are the mutable static state.
 */
package com.pelneren.remle.util;

import com.google.android.gms.maps.model.LatLng;

public class Constants {

    private static final int PROD = 0;
    private static final int DEV = 1;

    /**
     * Private and not final, but nothing in this class assigns it, so it keeps this initial value;
     * getURL reads it on every call.
     */
    private static int PROFILE = PROD;

    /**
     * Also serves as the slash between a family folder and a file name, as in IMATGES + /F + 007 +
     * / + name.
     */
    public static final String PATH_PROD = "/";
    public static final String PATH_PDF_TIPO_ORIG = "http://srvw.shop.example:10088/IMATGES/TIPORI/INFO.pdf";
    public static final String PATH_FAMILIA = "/F";
    public static final String PATH_FAMILIA_IMG = "FAM";
    public static final String PATH_IMGS_INI = "/FAPP";
    public static final String PATH_IMGS_NAME_INI = "imagen_unica";
    /**
     * The underscore also separates an image name from its view number in URLImagesGenerator, as
     * in name_03.jpg, and separates the initial view image name from its language code.
     */
    public static final String PATH_IMGS_LANG_INI = "_";
    public static final String PATH_IMG_AVIS = "/avis/";

    public static final String URL_REMLE_PDFS = "http://srvw.shop.example:10088/pdf/";
    /**
     * Relative piece with no leading slash: URLImagesGenerator appends it to a base URL that
     * already ends in a slash.
     */
    public static final String URL_REMLE_IMATGES = "IMATGES";
    public static final String URL_REMLE_IMATGES_AVISOS = "http://srvw.shop.example:10088/IMATGES";
    public static final String URL_REMLE_MANUALS = "IMATGES/MANUALS/app_";
    public static final String URL_REMLE_PDF_AVISOS = "http://srvw.shop.example:10088/IMATGES/avis/";
    /**
     * These two full URLs have no extension; URLImagesGenerator appends PROD_EXTENSION_PDF to
     * them.
     */
    public static final String URL_REMLE_PDF_PRIVACIDAD = "http://srvw.shop.example:10088/IMATGES/LEGAL/Politica_Privacidad_App";
    public static final String URL_REMLE_PDF_LEGAL = "http://srvw.shop.example:10088/IMATGES/LEGAL/Aviso_Legal_App";

    public static final int DISPO_48_HORAS = 999999;
    public static final int DISPO_NO_DISPONIBLE = 0;

    public static final String OFERTA_TRUE = "S";
    public static final String OFERTA_FALSE = "N";
    public static final String NO_VENTA_TRUE = "1";
    public static final String NO_VENTA_FALSE = "0";
    public static final String VIEW_360_TRUE = "S";
    public static final String VIEW_360_FALSE = "N";

    public static final String GENERAL_TRUE = "S";

    public static final String TYPE_OFERTA = "O";
    public static final String TYPE_TARIFA = "T";
    public static final String TYPE_CARD = "C";
    public static final String NO_IMAGE = "0000000";

    /**
     * Suffixes go before the extension: a zoom view ends in _NNZ.jpg and a small image ends in
     * s.jpg.
     */
    public static final String PROD_EXTENSION_ZOOM = "Z";
    public static final String PROD_EXTENSION_IMG_AVIS = ".jpeg";
    public static final String PROD_EXTENSION_IMG = ".gif";
    public static final String PROD_EXTENSION_IMG_VISTAS = ".jpg";
    public static final String PROD_EXTENSION_PDF = ".pdf";
    public static final String PROD_EXTENSION_SMALL = "s";

    /**
     * Selectors for the legend that DialogsUtils.showSimbolsLegend shows.
     */
    public static final int LEYENDA_OFERTAS_CANTIDAD = 0;
    public static final int LEYENDA_LOTE_IRROMPIBLE = 1;
    public static final int LEYENDA_NO_VENTA = 2;
    public static final int LEYENDA_DISPO_OTROS_ALMACENES = 3;

    /**
     * Codes overlap across groups: PRECIO and FAMILIA are both 1, and REFERENCIA and OFERTA are
     * both 2. A value can only be read within the group it belongs to.
     */
    public static final String TYPE_SEARCH_PRECIO = "1";
    public static final String TYPE_SEARCH_REFERENCIA = "2";
    public static final String TYPE_SEARCH_FAMILIA = "1";
    public static final String TYPE_SEARCH_OFERTA = "2";

    public static final int MAX_NUM_SUGGESTIONS = 10000;

    //Info REFERENCIA
    public static final String TYPE_INFO_REF_DESC = "1";
    public static final String TYPE_INFO_REF_SUBST = "2";
    public static final String TYPE_INFO_REF_SIZE = "3";
    public static final String TYPE_INFO_REF_ADAP = "4";
    public static final String TYPE_INFO_REF_DETAIL = "5";
    public static final String TYPE_INFO_REF_NOTAS_USR = "9";

    //Resultados automaticos recambio
    public static final String TIPO_ORI_ORIGINAL = "ORI";
    public static final String TIPO_ORI_OEM = "OEM";
    public static final String TIPO_ORI_ADAPTABLE = "ADP";

    //Mail
    public static final String TAG_MAIL_CANTIDAD = "@cant";
    /**
     * Placeholders inside the mail text resource; DialogsUtils.showSimbolsLegendMail replaces them
     * with the reference, quantity and price.
     */
    public static final String TAG_MAIL_PRECIO = "@price";
    public static final String TAG_MAIL_REFERENCIA = "@ref";

    public static final String TYPE_OPER_COMANDA_UPDATE = "1";
    public static final String TYPE_OPER_COMANDA_CLOSE = "2";

    public static final String TYPE_ESP_REFERENCIA = "E";
    public static final String TYPE_ESP_FAMILIA = "F";
    public static final String TYPE_ESP_LINEA = "L";
    public static final String TYPE_ESP_CATALEG = "C";

    public static final LatLng KM0 = new LatLng(40.4504071, -3.7240332999999737);

    // ERROR WS
    public static final String ERROR_WS_NO_DATA = "460";
    /**
     * Service error codes are kept as strings, so they must be compared with equals, not ==.
     */
    public static final String ERROR_WS_PARAM_INCORRECT = "461";
    public static final String ERROR_WS_REF_NOT_EXIST = "462";
    public static final String ERROR_WS_USER_PASSWORD_INCORRECT = "463";
    public static final String ERROR_WS_ERROR_BD = "464";
    public static final String ERROR_WS_FUNC_NOT_EXIST = "400";
    public static final String NO_RESULTS = "ERROR_NO_RESULTS";

    // SESSION WS
    public static final int SESSION_OPEN = 1;
    public static final int SESSION_CLOSED = 2;
    public static final int SESSION_ERROR_NET = 3;

    public static final String OK = "OK";
    public static final String TIMEOUT_ERROR = "TIMEOUT_ERROR";
    public static final String NETWORK_ERROR = "NETWORK_ERROR";

    //pais seleccionado por defecto
    public static final String SELECTED_COUNTRY_DEFAULT = "ES";

    /**
     * Returns URL_CONSTANTS.DEV only when PROFILE equals DEV; PROD and any other value fall
     * through to URL_CONSTANTS.PROD. Both URL_CONSTANTS entries hold the same address, so the
     * profile does not change the result.
     */
    public static String getURL() {
        switch (PROFILE) {
            case DEV:
                return  URL_CONSTANTS.DEV;
            case PROD:
            default:
                return URL_CONSTANTS.PROD;
        }
    }

    /**
     * The nested class is not static, but its members are compile-time constants, so they are read
     * as Constants.ERROR_HTTP_CODES.NOT_FOUND without any instance.
     */
    public class ERROR_HTTP_CODES {
        public static final int SUCCESSFUL = 200;
        public static final int GENERIC_ERROR = 500;
        public static final int FORBIDDEN = 403;
        public static final int UNAUTHORIZED = 401;
        public static final int NOT_FOUND = 404;
    }

    public class URL_CONSTANTS {
        public static final String DEV = "http://srvw.shop.example:10088/wsremle/";
        public static final String PROD = "http://srvw.shop.example:10088/wsremle/";
    }

    /**
     * Public and not final, so any code can switch this flag at run time.
     */
    public static boolean log_net = false;     //variable de control del log de net
}

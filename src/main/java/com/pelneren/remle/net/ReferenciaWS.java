package com.pelneren.remle.net;

import android.content.Context;

import com.pelneren.remle.exceptions.RemleNetworkException;
import com.pelneren.remle.net.webservice.WSParameter;

import org.apache.http.conn.ConnectTimeoutException;

public class ReferenciaWS extends WebServiceRemble {

    // Parámetros WS -------------------------------------------------------------------------
    
    // action
    private static final String ACTION_INFO = "InfoRef";
    private static final String ACTION_INFO_REF_SUS = "RefSus";
    private static final String ACTION_INFO_REF_NOTAS_USER = "GetRefCliN";
    private static final String ACTION_SEARCH = "Consulta";
    private static final String ACTION_LOTS = "RefLots";
    private static final String ACTION_MILLOR_PREU = "MillorPreu";
	private static final String SEARCH_KEY = "litBusca";

    // REFERENCIA
    private static final String REFERENCE = "referencia";
    private static final String REFERENCE_USR = "refrem";
    private static final String REFERENCE_LOTS = "referencia";

    
    // TIPO
    private static final String TYPE = "tipo";
    
    // CLIENTE
    private static final String CLIENTE = "codcli";
    
    
    // IDIOMA  
    private static final String IDIOMA = "idioma";
   
    // SEARCH
    	// search referencia
    	private static final String SEARCH_REFERENCE = "CodiRef";
    	// search familia
    	private static final String SEARCH_FAMILY = "codiFam";
    	// cuenta del cliente
    	private static final String SEARCH_USER_ACOUNT = "CtaCli";
    	// idioma
    	private static final String SEARCH_USER_LANG = "idioma";

    // CTA CLIENTE
    private static final String USER_ACOUNT = "CtaCli";

    // COD ALMACEN
    private static final String COD_WAREHOUSE = "CodiMagat";
    private static final String COD_WAREHOUSE_DEFAULT = "30000009000";

    // REFERENCIA
    private static final String REFERENCE_COD = "CodiRef";
    private static final String QTY_BEST_PRICE = "Quant";


    private static ReferenciaWS instance;

    public static ReferenciaWS getInstance(Context ctx) {
        if (instance == null) {
            instance = new ReferenciaWS(ctx);
        }
        return instance;
    }


	/**
	 * Constructor
	 * @param ctx
	 */
	public ReferenciaWS(Context ctx) {
		super(ctx);
	}

	/**
	 * Funcion que devuelve la info de una referencia
	 * @param referencia String
	 * @param tipo String 0
	 * @param codCli String
     * @param idioma String
	 * @return String properties
	 * @throws RemleNetworkException
     * @throws ConnectTimeoutException
	 */
	public String getInfoReferencia(String referencia, String tipo, String codCli, String idioma)
                            throws RemleNetworkException , ConnectTimeoutException {
		
		WSParameter params = new WSParameter();
        // manda la info de sust
        if (tipo.equals("2"))  {
            params.setValues(ACTION, ACTION_INFO_REF_SUS);
            if (codCli != null) {
                params.setValues(CLIENTE, codCli);
            }
        // notas del usuario sobre la referencia
        }  else if (tipo.equals("9")) {
            params.setValues(ACTION, ACTION_INFO_REF_NOTAS_USER);
            params.setValues(REFERENCE_USR, referencia);
            if (codCli != null) {
                params.setValues(CLIENTE, codCli);
            }
        } else {
            params.setValues(ACTION, ACTION_INFO);
        }
		
		params.setValues(IDIOMA, idioma);
		params.setValues(REFERENCE, referencia);
		params.setValues(TYPE, tipo);

		String response = getResponseGet(URL_REMLE, params);
		
		if (response.length() == 0) {
			throw new RemleNetworkException();
		} else {
			return response;
		}
		
	}

	/**
	 * Crea un listado de paramtros get del WS search
	 * @param key String
	 * @param familia String
	 * @param ref String
	 * @param cta String
	 * @param lang String
	 * @return WSParameter
	 */
	private WSParameter createSearchParams(String key, String familia, String ref, String cta, String lang) {
		WSParameter params = new WSParameter();
		
		params.setValues(ACTION, ACTION_SEARCH);
		
		if (key != null && key.length() > 0) {
			params.setValues(SEARCH_KEY, key);
		}
		if (familia != null && familia.length() > 0) {
			params.setValues(SEARCH_FAMILY, familia);
		}
		if (ref != null && ref.length() > 0) {
			params.setValues(SEARCH_REFERENCE, ref);
		}
		if (cta != null && cta.length() > 0) {
			params.setValues(SEARCH_USER_ACOUNT, cta);
		}
		if (lang != null && lang.length() > 0) {
			params.setValues(SEARCH_USER_LANG, lang);
		}
		return params;
	}

	/**
	 * Funcion que busca por texto / familia
	 * @param key String
	 * @param familia String
	 * @param cta String
	 * @param lang String
	 * @return String json
	 * @throws RemleNetworkException
     * @throws ConnectTimeoutException
	 */
	public String search(String key, String familia, String cta, String lang) throws RemleNetworkException, ConnectTimeoutException {
		
		WSParameter params = createSearchParams(key, familia, null, cta, lang);

		String response = getResponseGet(URL_REMLE, params);
		
		if (response.length() == 0) {
			throw new RemleNetworkException();
		} else {
			return response;
		}
		
	}
	
	/**
	 * Funcion que busca por referencia
	 * @param ref String
	 * @param cta String
	 * @param lang String
	 * @return string json
	 * @throws RemleNetworkException
     * @throws ConnectTimeoutException
	 */
	public String search(String ref, String cta, String lang) throws RemleNetworkException, ConnectTimeoutException {
		
		WSParameter params = createSearchParams(null, null, ref, cta, lang);
		
		String response = getResponseGet(URL_REMLE, params);
		
		if (response.length() == 0) {
			throw new RemleNetworkException();
		} else {
			return response;
		}
		
	}

	/**
	 * Devuelve el mejor precio de una referencia
	 * @param cod_cliente String
	 * @param cod_referencia String
	 * @param cantidad String
	 * @return String json
	 * @throws RemleNetworkException
     * @throws ConnectTimeoutException
	 */
	public String getMillorPreu(String cod_cliente, String cod_referencia, String cantidad) throws RemleNetworkException, ConnectTimeoutException {
		
		WSParameter params = new WSParameter();
		params.setValues(ACTION, ACTION_MILLOR_PREU);
		params.setValues(USER_ACOUNT, cod_cliente);
		params.setValues(REFERENCE_COD, cod_referencia);
		params.setValues(QTY_BEST_PRICE, cantidad);
		params.setValues(COD_WAREHOUSE, COD_WAREHOUSE_DEFAULT);
		
		
		String response = getResponseGet(URL_REMLE, params);
		
		if (response.length() == 0) {
			throw new RemleNetworkException();
		} else {
			return response;
		}


	}

	/**
	 * Devuelve los lotes que hay disponibles de una referencia
	 * @param cod_referencia String
	 * @return String json
	 * @throws RemleNetworkException
     * @throws ConnectTimeoutException
	 */
	public String getLotsReferencia(String cod_referencia) throws RemleNetworkException, ConnectTimeoutException {

		WSParameter params = new WSParameter();
		params.setValues(ACTION, ACTION_LOTS);
		params.setValues(REFERENCE_LOTS, cod_referencia);

		String response = getResponseGet(URL_REMLE, params);

		if (response.length() == 0) {
			throw new RemleNetworkException();
		} else {
			return response;
		}


	}

}

/*
 * Sends notice requests to the remote web service: getAvisos fetches notices, and setLlegit and
 * setBorrat mark one as read or deleted. Each method fills a WSParameter with an action and its
 * arguments, calls the inherited getResponseGet, and throws RemleNetworkException when the reply
 * is empty; otherwise it returns the raw text for the caller to parse.
 */
package com.pelneren.remle.net;

import android.content.Context;

import com.pelneren.remle.exceptions.RemleNetworkException;
import com.pelneren.remle.net.webservice.WSParameter;

import org.apache.http.conn.ConnectTimeoutException;

public class AvisosWS extends WebServiceRemble {

	private static AvisosWS instance = null;

	private static final String ACTION_AVISOS = "GetAvisos"; // Action que se enviara
														// en el WS
	private static final String ACTION_MODIF_AVISOS = "UpAvisos";

	private static final String ID_USER = "usuari"; // Identificador de la cuenta
													// para enviar en el WS
	private static final String ID_AVIS = "codavis";

	private static final String ID_MODIF_AVIS = "tipo";

	private static final int READ = 1;
	private static final int DELETE = 2;

	/**
	 * Lazily creates one shared instance; the Context from the first call is kept and later
	 * contexts are ignored.
	 */
	public static AvisosWS getInstance(Context context) {
		if (instance == null) {
			instance = new AvisosWS(context);
		}
		return instance;
	}

	public AvisosWS(Context context) {
		super(context);
	}

	public String getAvisos(String usuari) throws RemleNetworkException,
			ConnectTimeoutException {

		WSParameter parameters = new WSParameter();
		parameters.setValues("action", ACTION_AVISOS);
		// The user filter is sent only when the name is non-null and non-empty; otherwise the
		// request carries just the action.
		if (usuari != null && usuari.length() > 0) {
			parameters.setValues(ID_USER, usuari);
		}

		String response = getResponseGet("http://srvw.parts.example:10088/wsapi/wsapi.php", parameters);

		if (response.length() == 0) {
			throw new RemleNetworkException();
		}

		return response;
	}

	public String setLlegit(String usuari, String codigoAviso)
			throws RemleNetworkException, ConnectTimeoutException {
		// Marca los avisos como LLegidos (si existe)
		WSParameter parameters = new WSParameter();
		parameters.setValues("action", ACTION_MODIF_AVISOS);
		parameters.setValues(ID_USER, usuari);
		parameters.setValues(ID_AVIS, codigoAviso);
		// The tipo value picks the change: READ sends "1" here, while setBorrat sends DELETE as
		// "2" with the same UpAvisos action.
		parameters.setValues(ID_MODIF_AVIS, String.valueOf(READ));

		String response = getResponseGet("http://srvw.parts.example:10088/wsapi/wsapi.php", parameters);

		if (response.length() == 0) {
			throw new RemleNetworkException();
		}

		return response;
	}

	public String setBorrat(String usuari, String codigoAviso)
			throws RemleNetworkException, ConnectTimeoutException {
		// Marca los avisos como BORRADOS
		WSParameter parameters = new WSParameter();
		parameters.setValues("action", ACTION_MODIF_AVISOS);
		parameters.setValues(ID_USER, usuari);
		parameters.setValues(ID_AVIS, codigoAviso);
		parameters.setValues(ID_MODIF_AVIS, String.valueOf(DELETE));

		String response = getResponseGet("http://srvw.parts.example:10088/wsapi/wsapi.php", parameters);

		if (response.length() == 0) {
			throw new RemleNetworkException();
		}

		return response;
	}
}

/*
 * Requests the map points from the remote web service: getPuntos sends the GetDele action,
 * optionally limited to one reference code, and returns the raw reply.
 */
package com.pelneren.remle.net;

import android.content.Context;

import com.pelneren.remle.exceptions.RemleNetworkException;
import com.pelneren.remle.net.webservice.WSParameter;

import org.apache.http.conn.ConnectTimeoutException;

public class MapaWS extends WebServiceRemble {

	private static MapaWS instance = null;

	private static final String ACTION_MAPA = "GetDele"; // Action para obtener
															// los puntos del
															// mapa del WS
	protected static final String ID_REFERENCIA = "CodiRef";

	/**
	 * Lazily creates one shared instance that keeps the first caller's Context.
	 */
	public static MapaWS getInstance(Context context) {
		if (instance == null) {
			instance = new MapaWS(context);
		}
		return instance;
	}

	public MapaWS(Context context) {
		super(context);
	}

	public String getPuntos(String codigo) throws RemleNetworkException,
			ConnectTimeoutException {

		WSParameter parameters = new WSParameter();
		parameters.setValues("action", ACTION_MAPA);
		// CodiRef is added only for a non-null code; an empty string is still added as an empty
		// value.
		if (codigo != null) {
			parameters.setValues(ID_REFERENCIA, codigo);
		}
		String response = getResponseGet("http://srvw.parts.example:10088/wsapi/wsapi.php", parameters);

		if (response.length() == 0) {
			throw new RemleNetworkException();
		}

		return response;
	}
}

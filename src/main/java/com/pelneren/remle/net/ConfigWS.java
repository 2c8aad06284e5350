/*
 * Fetches the general parameters from the remote web service: getConfig sends only the ParamGen
 * action through getResponseGet and returns the raw reply, throwing RemleNetworkException when it
 * is empty.
 */
package com.pelneren.remle.net;

import android.content.Context;

import com.pelneren.remle.exceptions.RemleNetworkException;
import com.pelneren.remle.net.webservice.WSParameter;

import org.apache.http.conn.ConnectTimeoutException;

public class ConfigWS extends WebServiceRemble {

	private static ConfigWS instance = null;
	private static final String ACTION_PARAMS = "ParamGen"; // Action que se enviara en el WS

	/**
	 * Lazily creates one shared instance that keeps the first caller's Context.
	 */
	public static ConfigWS getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigWS(context);
		}
		return instance;
	}

	public ConfigWS(Context context) {
		super(context);
	}

	public String getConfig()
			throws RemleNetworkException, ConnectTimeoutException {

		WSParameter parameters = new WSParameter();
		parameters.setValues("action", ACTION_PARAMS);

		String response = getResponseGet("http://srvw.parts.example:10088/wsapi/wsapi.php", parameters);

		if (response.length() == 0) {
			throw new RemleNetworkException();
		}

		return response;
	}

}

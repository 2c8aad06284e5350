/*
 * Base for web service clients such as ReferenciaWS and UsuariWS. It keeps the Context and reads
 * the app's version name once in the constructor. Its GET and POST helpers first check
 * connectivity, then add the client Id and version to the request, then delegate to a new
 * RestConsumer. Subclasses turn an empty response string into RemleNetworkException.
 */
package com.pelneren.remle.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.pelneren.remle.exceptions.RemleNetworkException;
import com.pelneren.remle.net.webservice.RestConsumer;
import com.pelneren.remle.net.webservice.WSParameter;
import com.pelneren.remle.util.Utils;

import org.apache.http.conn.ConnectTimeoutException;

public class WebServiceRemble {


	protected Context ctx;
	
	/**
	 * Replaced on every request, so it only refers to the consumer of the latest call.
	 */
	protected RestConsumer restConsumer; 

	protected static final String URL_REMLE = "http://ws.example:10088/service/service.php";
	// WS
	protected static final String PARAMS_CONECTOR = "&";
	protected static final String PARAMS_EQUAL = "=";
	protected static final String PARAMS_POST_CONECTOR = "?";

	private final String REMLE_VERSION = "version";

    private String version;

	// action
	protected static final String ACTION = "action";

	/**
	 * Constructor
	 * @param ctx Context
	 */
	public WebServiceRemble (Context ctx) {
		super();
		this.ctx = ctx;
        try {
            // If the package lookup fails, the exception is swallowed and version stays null.
            this.version =this.ctx.getPackageManager().getPackageInfo(this.ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {}
	}


	/**
	 * POST
	 * @param url String
	 * @return String
	 * @throws RemleNetworkException
     * @throws ConnectTimeoutException
	 */
	protected String getResponsePost(String url) throws RemleNetworkException, ConnectTimeoutException {
		
		// Fails fast with RemleNetworkException when there is no usable connection, before any URL
		// is built.
		if (!Utils.getNetStateOK(this.ctx)) {
			throw new RemleNetworkException();
		}
		// Parameters are appended with the & connector, giving
		// url&Id=RMLAND&version=<versionName>.
		StringBuilder urlParams = new StringBuilder(url);
		// añadimos el id del remle android
		urlParams.append(PARAMS_CONECTOR).append("Id").append(PARAMS_EQUAL).append("RMLAND")
                        // version
                        .append(PARAMS_CONECTOR).append(REMLE_VERSION).append(PARAMS_EQUAL).append(this.version);

		restConsumer = new RestConsumer(urlParams.toString(), null, false);
		
		return restConsumer.consumeTimeOut(10);
		
	}


	/**
	 * GET
	 * @param url String
	 * @param params WSParameter
	 * @return String
	 * @throws RemleNetworkException
     * @throws ConnectTimeoutException
	 */
	protected String getResponseGet(String url, WSParameter params) throws RemleNetworkException, ConnectTimeoutException {
		
		if (!Utils.getNetStateOK(this.ctx)) {
			throw new RemleNetworkException();
		}
		// añadimos el id del remle android
		params.setValues("Id", "RMLAND");
		// version
        params.setValues(REMLE_VERSION, this.version);

		// The parameters now include Id and version, which were added to the caller's WSParameter
		// just above; the shown callers build a fresh one per request.
		restConsumer = new RestConsumer(url, params, true);
		
		String response = restConsumer.consumeGetTimeout(10);

		// Only the base URL is logged, not the query parameters.
		Log.d("WS_REMLE", "URL: " + url);
		Log.d("WS_REMLE", "response: " + response);
		
		return response;
		
	}


}

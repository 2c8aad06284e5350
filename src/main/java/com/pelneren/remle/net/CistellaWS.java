/*
 * Builds the basket requests for the remote web service: reading the basket, its totals and the
 * shipping options, changing a line, and placing the order. Reads go through the inherited
 * getResponseGet with a WSParameter, while setModificarCistella and setComanda assemble the query
 * string by hand and pass it to getResponsePost. Every method throws RemleNetworkException on an
 * empty reply and otherwise returns the raw response text. The npedid and anyd pair identifies the
 * basket in every call except getCistella, which looks it up by account and user.
 */
package com.pelneren.remle.net;

import android.content.Context;

import com.pelneren.remle.exceptions.RemleNetworkException;
import com.pelneren.remle.net.webservice.WSParameter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.conn.ConnectTimeoutException;

public class CistellaWS extends WebServiceRemble {

	private static CistellaWS instance = null;
	
	private static final String ACTION_CISTELLA = "Cistella"; // Action para obtener la cesta
	private static final String ACTION_MODIFICAR_CISTELLA = "ModCist"; // Action que se
																		// enviara en el WS
	private static final String ACTION_FORMA_ENVIAMENT = "GetForEnv";
	private static final String ACTION_IMPORTS = "Imports";
	private static final String ACTION_COMANDA = "Comanda";

	private static final String ID_COUNT = "CtaCli"; // Identificador de la cuenta para enviar en el WS
	private static final String ID_USER = "Usr"; // Identificador de la cuenta para enviar en el WS
	private static final String COD_REFERENCE = "CodiRef";
	private static final String QTY = "Quant";
	private static final String COMMENT = "obslin";
	private static final String OPERATION = "Oper"; // Dar de alta una cesta, o ampliar una cesta ya
													// existente (quantitat)
	private static final String RECALC = "recapreu"; // recalcula el precio (peso liquido) al coger la
														// cestas
	private static final String EMAIL = "email";
	private static final String OBSERVATIONS = "obser";

	private static final String NUM_ORDER = "npedid";
	private static final String YEAR_ORDER = "anyd";

	private static final String SHIPMENT = "forenv";
	private static final String ADDRESS_CODE = "direnv";

	private static final String POSTAL_CODE = "Provi";
	private static final String COD_COUNTRY = "Nac";

	private static final String TYPE = "tipo";

	/**
	 * Lazily creates one shared instance; the Context passed on the first call is the one kept.
	 */
	public static CistellaWS getInstance(Context context) {
		if (instance == null) {
			instance = new CistellaWS(context);
		}
		return instance;
	}

	public CistellaWS(Context context) {
		super(context);
	}

	public String getCistella(String numCount, String userName, boolean recalc)
			throws RemleNetworkException, ConnectTimeoutException {

		WSParameter parameters = new WSParameter();
		parameters.setValues("action", ACTION_CISTELLA);
		parameters.setValues(ID_COUNT, numCount);
		parameters.setValues(ID_USER, userName);
		// recapreu=S is added only when recalc is true; otherwise the parameter is left out
		// entirely.
		if (recalc) {
			parameters.setValues(RECALC, "S");
		}

		String response = getResponseGet("http://srvw.parts.example:10088/wsapi/wsapi.php", parameters);

		if (response.length() == 0) {
			throw new RemleNetworkException();
		}

		return response;
	}

	public String getImports(String numOrder, String year, String tipEnviament)
			throws RemleNetworkException, ConnectTimeoutException {

		WSParameter parameters = new WSParameter();
		parameters.setValues("action", ACTION_IMPORTS);
		parameters.setValues(NUM_ORDER, numOrder);
		parameters.setValues(YEAR_ORDER, year);
		parameters.setValues(SHIPMENT, tipEnviament);

		String response = getResponseGet("http://srvw.parts.example:10088/wsapi/wsapi.php", parameters);

		if (response.length() == 0) {
			throw new RemleNetworkException();
		}
		return response;
	}

	private String createUrlComanda(String numOrder, String year, String type,
			String tipEnviament, String dirEnviament, String email,
			String observations) {
		String url = "http://srvw.parts.example:10088/wsapi/wsapi.php" + "?action=" + ACTION_COMANDA+"&"+NUM_ORDER+"="+numOrder+"&"+YEAR_ORDER+"="+year+"&"+TYPE+"="+type;
		// Type "1" adds forenv and direnv unencoded, so those values must already be URL-safe;
		// type "2" adds the encoded email and obser; any other type sends only the action, order,
		// year and tipo.
		if (type.equals("1")) {
			url+= "&" + SHIPMENT + "=" + tipEnviament + "&" + ADDRESS_CODE + "=" + dirEnviament;
		} else if (type.equals("2")) {
			url+= "&" + EMAIL + "=" + encodeParam(email) + "&" + OBSERVATIONS + "=" + encodeParam(observations);
		}
		return url;
	}

	private String encodeParam(String value) {
		try {
			// String.valueOf turns a null argument into the text "null", which is then encoded and
			// sent; if the encoding is unsupported, an empty string is sent instead.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public String setComanda(String numOrder, String year, String type,
			String tipEnviament, String dirEnviament, String email,
			String observations) throws RemleNetworkException,
			ConnectTimeoutException {

		String url = createUrlComanda(numOrder, year, type, tipEnviament,
				dirEnviament, email, observations);
		// The URL already holds every parameter, so getResponsePost receives only the URL.
		String response = getResponsePost(url);
		if (response.length() == 0) {
			throw new RemleNetworkException();
		}
		return response;
	}

	public String setModificarCistella(String numOrder, String year,
			String codReference, String quantity, String commentary,
			String operation) throws RemleNetworkException,
			ConnectTimeoutException {

		String unicodeString = "";
		try {
			// Only the comment is encoded ("caja rota" becomes "caja+rota"); if encoding throws,
			// the comment goes out empty. The other values are appended raw, so callers must pass
			// URL-safe text.
			unicodeString = URLEncoder.encode(commentary, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		String url = "http://srvw.parts.example:10088/wsapi/wsapi.php" + "?action=" + ACTION_MODIFICAR_CISTELLA+"&"+NUM_ORDER+"="+numOrder+"&"+YEAR_ORDER+"="+year
				+"&"+COD_REFERENCE+"="+codReference+"&"+QTY+"="+quantity+"&"+COMMENT+"="+unicodeString+"&"+OPERATION+"="+operation;

		String response = getResponsePost(url);

		if (response.length() == 0) {
			throw new RemleNetworkException();
		}
		return response;
	}

	public String getFormesEnviament(String codeNAC, String codPostal,
			String numOrder, String year) throws RemleNetworkException,
			ConnectTimeoutException {

		WSParameter parameters = new WSParameter();
		parameters.setValues("action", ACTION_FORMA_ENVIAMENT);
		// The country goes as Nac and the postal code as Provi, together with the order number and
		// year.
		parameters.setValues(COD_COUNTRY, codeNAC);
		parameters.setValues(POSTAL_CODE, codPostal);
		parameters.setValues(NUM_ORDER, numOrder);
		parameters.setValues(YEAR_ORDER, year);

		String response = getResponseGet("http://srvw.parts.example:10088/wsapi/wsapi.php", parameters);

		if (response.length() == 0) {
			throw new RemleNetworkException();
		}
		return response;
	}
}

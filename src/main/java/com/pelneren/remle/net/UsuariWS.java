package com.pelneren.remle.net;

import android.content.Context;
import android.text.TextUtils;

import com.pelneren.remle.exceptions.RemleNetworkException;
import com.pelneren.remle.net.webservice.WSParameter;

import org.apache.http.conn.ConnectTimeoutException;

public class UsuariWS extends WebServiceRemble {

	// action
	private static final String ACTION_DIRECCIO_ENVIAMENT = "GetDirEnv";
	private static final String ACTION_LOGIN = "Login";
	private static final String ACTION_VERIFICAR_SESSIO = "VerificaSessio";

	private static final String ACTION_PAISES = "ConNac";
	private static final String ACTION_POBLACION = "ConCpos";
	private static final String ACTION_ADD_DIR_ENV = "CreaDirEnv";

    private static final String COD_POSTAL = "codpos";
    private static final String PAIS = "nac";

    private static final String COD_POST_ADD_DIR_ENV = "codpos";
    private static final String PAIS_ADD_DIR_ENV = "nac";
    private static final String DIRECC_ADD_DIR_ENV = "adreca";
    private static final String NOMBRE_ADD_DIR_ENV = "nom";
    private static final String TELEF1_ADD_DIR_ENV = "tel1";
    private static final String TELEF2_ADD_DIR_ENV = "tel2";
    private static final String TELEF3_ADD_DIR_ENV = "tel3";


	// login params
	private static final String USER = "usuari";
	private static final String PASSWORD = "password";

	//check session params
	private static final String NUM_SESSION = "nsessio";
	private static final String USER_ACOUNT = "CtaCli";
	private static final String USER_ACOUNT_ADD_DIR_ENV = "com";

	private static UsuariWS instance;

	/**
	 * Patron singleton
	 * @param ctx
	 * @return
	 */
	public static UsuariWS getInstance(Context ctx) {
		if (instance == null) {
			instance = new UsuariWS(ctx);
		}
		return instance;
	}

	private UsuariWS(Context ctx) {
		super(ctx);
	}

	/**
	 * Realiza un login en el WS
	 * @param user String
	 * @param password String
	 * @return String json
	 * @throws RemleNetworkException
	 */
	public String makeLogin(String user, String password) throws RemleNetworkException, ConnectTimeoutException {
		
		WSParameter params = new WSParameter();
		
		params.setValues(ACTION, ACTION_LOGIN);
		params.setValues(USER, user);
		params.setValues(PASSWORD, password);
		
		String response = getResponseGet(URL_REMLE, params);
		
		if (response.length() == 0) {
			throw new RemleNetworkException();
		} else {
			
			return response;
		
		}
		
	}

	/**
	 * Comprueba la valides de la sesion
	 * @param user String
	 * @param session String
	 * @return String json
	 * @throws RemleNetworkException
     * @throws ConnectTimeoutException
	 */
	public String checkSession(String user, String session) throws RemleNetworkException, ConnectTimeoutException {
		
		WSParameter params = new WSParameter();
		
		params.setValues(ACTION, ACTION_VERIFICAR_SESSIO);
		params.setValues(USER, user);
		params.setValues(NUM_SESSION, session);
		
		String response = getResponseGet(URL_REMLE, params);
	

		if (response.length() == 0) {
			throw new RemleNetworkException();
		} else {

			return response;
		
		}
		
	}


	/**
	 * Devuelve las direcciones de envios del cliente
	 * @param cta String
	 * @return String json
	 * @throws RemleNetworkException
     * @throws ConnectTimeoutException
	 */
	public String getDireccionsEnviament(String cta) throws RemleNetworkException, ConnectTimeoutException{
		
		WSParameter params = new WSParameter();
		params.setValues(ACTION, ACTION_DIRECCIO_ENVIAMENT);
		params.setValues(USER_ACOUNT, cta);
		
		String response = getResponseGet(URL_REMLE, params);

		if (response.length() == 0) {
			throw new RemleNetworkException();
		} else {

			return response;
		
		}
		
	}

	/**
	 * Para obtener todos los paises
	 * @return String json
	 * @throws RemleNetworkException
     * @throws ConnectTimeoutException
	 */
	public String getPaises() throws RemleNetworkException, ConnectTimeoutException {

		WSParameter params = new WSParameter();
		params.setValues(ACTION, ACTION_PAISES);

		String response = getResponseGet(URL_REMLE, params);

		if (response.length() == 0) {
			throw new RemleNetworkException();
		} else {

			return response;

		}

	}

    /**
     * Obtiene las poblaciones de un codigo postal
	 *  @param cod_postal String
     * @return String json
     * @throws RemleNetworkException
     * @throws ConnectTimeoutException
     */
    public String getPoblacion(String cod_postal, String pais) throws RemleNetworkException, ConnectTimeoutException {

        WSParameter params = new WSParameter();
        params.setValues(ACTION, ACTION_POBLACION);
        params.setValues(PAIS, pais);
        params.setValues(COD_POSTAL, cod_postal);

        String response = getResponseGet(URL_REMLE, params);

        if (response.length() == 0) {
            throw new RemleNetworkException();
        } else {

            return response;

        }

    }

	/**
	 * Metodo que crea una nueva direccion de envio
	 * @param cuenta String
	 * @param nombre String
	 * @param pais String
	 * @param cod_post String
	 * @param direccion String
	 * @param telf1 String
	 * @param telf2 String
	 * @param telf3 String
	 * @return String json
	 * @throws RemleNetworkException
     * @throws ConnectTimeoutException
	 */
	public String addDirEnvio(String cuenta, String nombre, String pais,
						String cod_post, String direccion, String telf1,
						String telf2, String telf3)
						throws RemleNetworkException, ConnectTimeoutException {


		WSParameter params = new WSParameter();
		params.setValues(ACTION, ACTION_ADD_DIR_ENV);
		params.setValues(USER_ACOUNT_ADD_DIR_ENV, cuenta);
		params.setValues(NOMBRE_ADD_DIR_ENV, nombre);
		params.setValues(PAIS_ADD_DIR_ENV, pais);
		params.setValues(COD_POST_ADD_DIR_ENV, cod_post);
		params.setValues(DIRECC_ADD_DIR_ENV, direccion);
		if (!TextUtils.isEmpty(telf1)) {
			params.setValues(TELEF1_ADD_DIR_ENV, telf1);
		}
		if (!TextUtils.isEmpty(telf2)) {
			params.setValues(TELEF2_ADD_DIR_ENV, telf2);
		}
		if (!TextUtils.isEmpty(telf3)) {
			params.setValues(TELEF3_ADD_DIR_ENV, telf3);
		}

		String response = getResponseGet(URL_REMLE, params);

		if (response.length() == 0) {
			throw new RemleNetworkException();
		} else {

			return response;

		}
	}


}

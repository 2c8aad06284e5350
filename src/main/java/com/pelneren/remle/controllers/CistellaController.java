package com.pelneren.remle.controllers;

import android.content.Context;

import com.pelneren.remle.exceptions.RemleNetworkException;
import com.pelneren.remle.models.Cistella;
import com.pelneren.remle.models.FormaEnv;
import com.pelneren.remle.models.Imports;
import com.pelneren.remle.models.LineCistella;
import com.pelneren.remle.models.Usuari;
import com.pelneren.remle.net.CistellaWS;
import com.pelneren.remle.util.JsonParserRemble;

import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Clase controladora para la cistella.
 */
public class CistellaController {

	// Constantes --------------------------------------------------------------------------------
	// Errores de retorno
	private static final String CISTELLA_CONTROLLER_ERROR 				= "ERROR";
	/**
	 * Passed as the last argument of setModificarCistella to delete the line instead of changing
	 * its quantity.
	 */
	private static final String BORRAR_LINEA = "D";
	
	// Variables privadas
	private static CistellaController instance							= null;
	/**
	 * Order state kept between screens. The selections below reach the server only through
	 * updateDadesComanda and closeComanda.
	 */
	private Cistella cistella;
	private ArrayList<FormaEnv> forsEnv;
	private int addrShipSelected;
	private String typeShipSelected;
	private String comentsSelected;
	private String emailSelected;
	private Imports importsCistella;
	private String lastRefModified;								// ultima referencia modificada
	
	
	
	public CistellaController() {

	}

	public static CistellaController getInstance() {
		if (instance == null) {
			instance = new CistellaController();
		}
		return instance;
	}
	
	
	/**
	 * Selections are reset to empty strings and 0, not null, so later requests send empty values.
	 */
	public void resetCistella () {
		cistella = null;
		forsEnv = null;
		importsCistella = null;
		emailSelected = "";
		comentsSelected = "";
		typeShipSelected = "";
		addrShipSelected = 0;
		lastRefModified = "";
	}
	
	

	


	public String getLastRefModified() {
		return lastRefModified;
	}

	public void setLastRefModified(String lastRefModified) {
		this.lastRefModified = lastRefModified;
	}
	
	/**
	 * Recuperamos la cistella del usuario
	 * 
	 * @param context
	 * @param userAccount
	 * @param userCode
	 * @param forceReload
	 * @return
	 */
	public String getCistella(Context context, String userAccount, String userCode, boolean forceReload) {
		// On a parse failure cistella becomes null and "ERROR" is returned; on a server error the
		// previous cistella is kept.
		String data;
		try {
			CistellaWS cistWSInstance = CistellaWS.getInstance(context);
			data = cistWSInstance.getCistella(userAccount, userCode, forceReload);

			String checkResult = JsonParserRemble.checkErrorRembleJson(data);
			
			if ( checkResult.length() == 0 ) {
				cistella = JsonParserRemble.parseCistella(data); 
				if ( cistella == null ) 
					return CISTELLA_CONTROLLER_ERROR;
			} else {
				return checkResult;
			}
		} catch (RemleNetworkException e1) {
			return "NETWORK_ERROR";
		} catch (ConnectTimeoutException e2) {
			return "TIMEOUT_ERROR";
		}
		
		return "OK"; 
	}


	/**
	 * Consultamos y recuperamos los imports de la cistella. 
	 * 
	 * @param context
	 * @param typeShip
	 * @return
	 */
	public String getImports(Context context, String typeShip) {
		String data;
		String checkResult;
		try {
			// Needs a loaded cistella for order and year and, on success, a logged user; otherwise
			// this throws a NullPointerException.
			data = CistellaWS.getInstance(context).getImports(cistella.order, cistella.year, typeShip);      
			checkResult = JsonParserRemble.checkErrorRembleJson(data);
			
			if ( checkResult.length() == 0 ) {
				importsCistella = JsonParserRemble.parseImports(data);
				
				if ( importsCistella != null ) {
					// Copies the payment type to the user. getLastImports makes the same request
					// without this step.
					UsuariController.getInstance().getUsuari().payType = importsCistella.tippag;
					return "OK";
				} else {
					return CISTELLA_CONTROLLER_ERROR;
				}
			} else {
				return checkResult;
			}
		} catch (RemleNetworkException e1) {
			return "NETWORK_ERROR";
		} catch (ConnectTimeoutException e2) {
			return "TIMEOUT_ERROR";
		}
	}


	public String getLastImports(Context context, String typeShip) {
		String data;
		String checkResult;
		try {
			data = CistellaWS.getInstance(context).getImports(cistella.order, cistella.year, typeShip);      
			checkResult = JsonParserRemble.checkErrorRembleJson(data);
			
			if ( checkResult.length() == 0 ) {
				importsCistella = JsonParserRemble.parseImports(data);
				if ( importsCistella != null ) {
					return "OK";
				} else {
					return CISTELLA_CONTROLLER_ERROR;
				}
			} else {
				return checkResult;
			}
		} catch (RemleNetworkException e1) {
			return "NETWORK_ERROR";
		} catch (ConnectTimeoutException e2) {
			return "TIMEOUT_ERROR";
		}
	}

	/**
	 * Indicamos el type y addrShip de la cistella a partir de los seleccionados
	 * por el usuario.
	 * 
	 * @param context
	 * @return
	 */
	public boolean updateDadesComanda( Context context) {
		String data;
		try {
			// Mode "1" sends ship type and address; mode "2" in closeComanda sends email and
			// comments. Local fields change only after the server accepts, so cistella matches
			// what was stored.
			data = CistellaWS.getInstance(context).setComanda(cistella.order, cistella.year, "1", typeShipSelected, String.valueOf(addrShipSelected), "", ""); 		
			String checkResult = JsonParserRemble.checkErrorRembleJson(data);
			
			if ( checkResult.length() == 0 ) {
				cistella.typeShip = typeShipSelected;
				cistella.addrShip = addrShipSelected;
				return true;
			} else {
				return false;
			}
		} catch (RemleNetworkException e1) {
		} catch (ConnectTimeoutException e2) {
		}
		// Network and timeout errors both end here as false, the same result as a server error.
		return false;
	}

	/**
	 * Cerramos la comanda con el email y los comentarios seleccionados
	 * por el usuario.
	 * 
	 * @param context
	 * @return
	 */
	public boolean closeComanda( Context context) {
		String data;
		try {
			data = CistellaWS.getInstance(context).setComanda(cistella.order, cistella.year, "2", "", "", emailSelected, comentsSelected);
			
			String checkResult = JsonParserRemble.checkErrorRembleJson(data);
			
			if ( checkResult.length() == 0 ) {
				return true;
			} else {
				return false;
			}
		} catch (RemleNetworkException e1) {
			return false;
		} catch (ConnectTimeoutException e2) {
			return false;
		}
	}



	/**
	 * Realizamos un ws para modificar la linea y devolvemos el resultado.
	 * 
	 * @param context
	 * @param reference
	 * @param quantity
	 * @param comment
	 * @return
	 */
	public boolean setModificarLineaCistella( Context context, String reference, int quantity, String comment) {
		Usuari usuari = UsuariController.getInstance().getUsuari();
		boolean retValue = false;
		String data;
		
		try {
			
			// Loads the cart with forceReload when none is held, which needs a logged user. If
			// loading fails nothing is sent and false is returned.
			if ( cistella == null )	{
				getCistella(context, usuari.userAccount, usuari.userNick, true);
			}
			
			/* check if the ws realized to get the shopping cart has been successful */
			if ( cistella != null ) {
				// Recorded before the request, so it holds the reference even when the change
				// fails.
				lastRefModified = reference;
				
				/* cast from int to String the quantity field */
				String quantityStr = String.valueOf(quantity);
				
				/* Make the ws and receive the data */
				CistellaWS cistWSInstance = CistellaWS.getInstance(context);
				data = cistWSInstance.setModificarCistella(cistella.order, cistella.year, reference, quantityStr, comment, "");

				String checkResult = JsonParserRemble.checkErrorRembleJson(data);
				
				if ( checkResult.length() <= 0 ) {
					// True only when the response has no error and parses as a successful change.
					if ( JsonParserRemble.parseModificarCistella(data) )
						retValue = true;
				}
			}
		} catch (RemleNetworkException e1) {
			retValue = false;
		} catch (ConnectTimeoutException e2) {
			retValue = false;
		}
		return retValue;
	}
	
	/**
	 * Realizamos un ws para modificar la comanda eliminando la linea
	 * y devolvemos el resultado.
	 * 
	 * @param context
	 * @param reference
	 * @return
	 */
	public boolean setBorrarLineaCistella( Context context, String reference ){
		boolean result = false;
		// Deletion sends quantity "0" with the delete flag. Unlike setModificarLineaCistella this
		// does not load the cart first, so cistella must already be set.
		String zeroQuantity = String.valueOf(0);
		String data;
		try {
			/* Make the ws and receive the data */
			CistellaWS cistWSInstance = CistellaWS.getInstance(context);
			data = cistWSInstance.setModificarCistella(cistella.order, cistella.year, reference, zeroQuantity, "", BORRAR_LINEA);
        
			String checkResult = JsonParserRemble.checkErrorRembleJson(data);
			
			if ( checkResult.length() <= 0 ) {
				if ( JsonParserRemble.parseModificarCistella(data) )
					result = true;
			}
		} catch (RemleNetworkException e1) {
			result = false;
		} catch (ConnectTimeoutException e2) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Consultamos y recuperamos las formas de envio disponibles 
	 * 
	 * @param context
	 * @param country
	 * @param codPostal
	 * @return
	 */
	public String getFormesEnviament(Context context, String country, String codPostal) {
		String data;
		
		try {
			// Every path inside the try returns; only a timeout reaches the "TIMEOUT_ERROR" at the
			// end.
			data = CistellaWS.getInstance(context).getFormesEnviament(country, codPostal, cistella.order, cistella.year);      
			String checkResult = JsonParserRemble.checkErrorRembleJson(data);
			
			if ( checkResult.length() == 0 ) {
				forsEnv = JsonParserRemble.parseFormesEnviament(data);
				if ( forsEnv != null ) {
					return "OK";
				} else {
					return CISTELLA_CONTROLLER_ERROR;
				}
			} else {
				return checkResult;
			}
		} catch (RemleNetworkException e1) {
			return "NETWORK_ERROR";
		} catch (ConnectTimeoutException e2) {
		}
		return "TIMEOUT_ERROR";
	}

	public void setForsEnv(ArrayList<FormaEnv> forsEnv) {
		this.forsEnv = forsEnv;
	}

	public ArrayList<FormaEnv> getForsEnv() {
		return forsEnv;
	}

	public void setForEnvSelected(String typeShip) {
		this.typeShipSelected = typeShip;
	}

	public void setDirEnvSelected(int num) {
		this.addrShipSelected = num;
	}

	public Imports getImportsCistella() {
		return importsCistella;
	}

	public String getEmailSelected() {
		return emailSelected;
	}

	public void setEmailSelected(String emailSelected) {
		this.emailSelected = emailSelected;
	}

	public String getComentsSelected() {
		return comentsSelected;
	}

	public void setComentsSelected(String comentsSelected) {
		// Stored as typed; CistellaWS.createUrlComanda encodes it once when the order is closed.
		this.comentsSelected = comentsSelected;
	}

	public Cistella getCistella() {
		return cistella;
	}

	/**
	 * Nos devuelve una linea de la cistella en base a su referencia.
	 * 
	 * @param reference
	 * @return
	 */
	public LineCistella getLinea(String reference) {
		// Needs a loaded cistella. Returns the first line with that reference, or null.
		for (LineCistella linea : cistella.lines) {
			if ( linea.reference.equals(reference) ) {
				return linea;
			}
		}
		return null;
	}
}

/*
 * Holds the user's notices in one static list shared by every caller, filled from AvisosWS and
 * kept in step with the server. getAvisos downloads, checks and date-sorts the list;
 * getAvisosIntrusivos, setLlegit and setBorrat then read or edit that same list, so until
 * getAvisos succeeds they see an empty list. The network methods return a status string: "OK", the
 * server's error text, "NETWORK_ERROR" or "TIMEOUT_ERROR", plus "ERROR" from getAvisos.
 */
package com.pelneren.remle.controllers;

import android.content.Context;

import com.pelneren.remle.exceptions.RemleNetworkException;
import com.pelneren.remle.models.Avis;
import com.pelneren.remle.models.Usuari;
import com.pelneren.remle.net.AvisosWS;
import com.pelneren.remle.util.JsonParserRemble;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import org.apache.http.conn.ConnectTimeoutException;

public class AvisosController {

	public static final String AVISOS_CONTROLLER_ERROR = "ERROR";

	/**
	 * Static, so every instance and caller share it; the constructor, getAvisos and resetAvisos
	 * replace the whole list instead of clearing it.
	 */
	public static ArrayList<Avis> avisos 								= null;

	private static AvisosController instance							= null;
	private int posAvisosResult											= -1;
	private Avis avisPicked;

	/**
	 * Creating any instance, not just the first through getInstance, swaps in a fresh empty shared
	 * list.
	 */
	public AvisosController() {
		super();
		avisos = new ArrayList<Avis>();

	}

	public static AvisosController getInstance() {
		if (instance == null) {
			instance = new AvisosController();
		}
		return instance;
	}

	public int getPosAvisosResult() {
		return posAvisosResult;
	}

	public Avis getAvisPicked() {
		return avisPicked;
	}

	public void setAvisPicked(Avis avisPicked) {
		this.avisPicked = avisPicked;
	}

	public void setPosAvisosResult(int posAvisosResult) {
		this.posAvisosResult = posAvisosResult;
	}
	
	/**
	 * Recupera los avisos del usuario desde el WS y los ordena por fecha.
	 * 
	 * @param context
	 * @param userCode
	 * @return
	 */
	public String getAvisos(Context context, String userCode) {
		String avisosData;
		try {
			AvisosWS awsInstance = AvisosWS.getInstance(context);
			avisosData = awsInstance.getAvisos(userCode);

			String checkResult = JsonParserRemble.checkErrorRembleJson(avisosData);	

			// An empty checkResult means the response carried no error; any other text is handed
			// back to the caller as the status.
			if ( checkResult.length() == 0 ) {
				ArrayList<Avis> parsed = JsonParserRemble.parseAvisos(avisosData);
				// A failed parse empties the list so no stale notices stay visible, and reports
				// "ERROR".
				if ( parsed == null ) {
					avisos = new ArrayList<Avis>();
					return AVISOS_CONTROLLER_ERROR;
				}

				/* Ordenamos por fecha de aviso */
				Collections.sort(parsed, new Avis.DateComparator());
				// Shared only once sorted: the main thread may be walking the list meanwhile.
				avisos = parsed;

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

	/*
	 * Se recuperan y se devuelve el primer aviso intrusivo de la lista de avisos
	 */
	public Avis getAvisosIntrusivos() {
		// Sorts the shared list itself, by Avis's own compareTo, so later readers see this order.
		Collections.sort(avisos);

		for ( Avis avis : avisos ) {
			// The first match after sorting wins; with no type "I" notice the method returns null.
			if ( avis.tipo.equalsIgnoreCase("I")) {
				return avis;
			}
		}
		return null;
	}

	/**
	 * Resetea los objetos de controlador
	 */
	public void resetAvisos() {
		AvisosController.avisos = new ArrayList<Avis>();
	}

	public String setLlegit(Context context, String codi) {
		String data;
		Usuari usuari = UsuariController.getInstance().getUsuari();

		// With a logged-in user the server is told first and the local copy is marked only when it
		// reports no error; without one, only the local copy is marked.
		if(usuari != null) 
		try {
			data = AvisosWS.getInstance(context).setLlegit(usuari.userNick, codi);
			String checkResult = JsonParserRemble.checkErrorRembleJson(data);

			if (checkResult.length() == 0) {
				// One timestamp is used for every notice whose code matches, so duplicates get the
				// same read date.
				Date date = new Date();
				for (Avis aviso : avisos) {
				    if ( aviso.codigo.equals(codi) )
				    	aviso.fechaLectura = Avis.formatAvisoDate.format(date);
				}
			}
			else {
				return checkResult;
			}
		} catch (RemleNetworkException e) {
			return "NETWORK_ERROR";
		} catch (ConnectTimeoutException e1) {
			return "TIMEOUT_ERROR";
		}
		else {
			Date date = new Date();
			for (Avis aviso : avisos) {
			    if ( aviso.codigo.equals(codi) )
			    	aviso.fechaLectura = Avis.formatAvisoDate.format(date);
			}
		}

		return "OK";
	}

	public String setBorrat(Context context, String code) {
		String data;
		Usuari usuari = UsuariController.getInstance().getUsuari();
		
		if(usuari != null) 
		try {
			data = AvisosWS.getInstance(context).setBorrat(usuari.userNick, code);

			String checkResult = JsonParserRemble.checkErrorRembleJson(data);

			if ( checkResult.length() == 0 ) {
				// Removal goes through the iterator because removing inside a for-each would throw
				// ConcurrentModificationException; every notice with the code is dropped.
				Iterator<Avis> iterator = avisos.iterator();
				while (iterator.hasNext()) {
				    if ( iterator.next().codigo.equals(code) )
				    	iterator.remove();
				}
			}
			else {
				return checkResult;
			}

		} catch (RemleNetworkException e) {
			return "NETWORK_ERROR";
		} catch (ConnectTimeoutException e1) {
			return "TIMEOUT_ERROR";
		}
		else {
			Iterator<Avis> iterator = avisos.iterator();
			while (iterator.hasNext()) {
			    if ( iterator.next().codigo.equals(code) )
			    	iterator.remove();
			}
		}
		return "OK";
	}	
}

/*
 * Loads branch locations from MapaWS and parses them with JsonParserRemble, keeping two lists: an
 * unfiltered one cached after the first successful load and a per-reference one overwritten by
 * each filtered query. Service error replies are turned into thrown exceptions carrying the reply
 * text.
 */
package com.pelneren.remle.controllers;

import android.content.Context;

import com.pelneren.remle.models.Delegacion;
import com.pelneren.remle.net.MapaWS;
import com.pelneren.remle.util.JsonParserRemble;

import java.util.ArrayList;

public class MapaController {

	private static MapaController instance;
	private ArrayList<Delegacion> delegaciones = null;
	private ArrayList<Delegacion> delegacionesRef = null;
	
	
	public MapaController() {
		
	}
	
	public static MapaController getInstance(){
		if (instance == null){
			instance = new MapaController();
		}
		return instance;
	}
	
	/**
	 * With a null ref the cached list is returned without a call once loaded; a non-null ref
	 * always queries the service.
	 */
	public ArrayList<Delegacion> obtenerDelegaciones(Context context, String ref) throws Exception {
		String resultado = null;
		
		if (ref == null){
			if (delegaciones != null) {
				return delegaciones;
			} else {
				resultado = consultarDelegacionesWS(context);
				if (resultado.equalsIgnoreCase("OK")) {
					return delegaciones;
				}
			}
		} else {
			resultado = consultarDelegacionesWS(context, ref);
			if (resultado.equalsIgnoreCase("OK")) {
				return delegacionesRef;
			}
		}
		return null;
	}
	
	private String consultarDelegacionesWS(Context context) throws Exception{
		MapaWS mapaWSInstance = MapaWS.getInstance(context);
		String respuesta = mapaWSInstance.getPuntos(null);
		
		// Only these two replies, compared case-insensitively, count as failures; anything else is
		// parsed as delegation data, so this helper either returns "OK" or throws.
		if (respuesta.equalsIgnoreCase("NETWORK_ERROR") || respuesta.equalsIgnoreCase("ERROR_NO_RESULTS")) {
			throw new Exception(respuesta);
		} else {
			delegaciones = JsonParserRemble.parseDelegaciones(respuesta);
			return "OK";
		}
	}
	
	private String consultarDelegacionesWS(Context context, String ref) throws Exception{
		MapaWS mapaWSInstance = MapaWS.getInstance(context);
		String respuesta = mapaWSInstance.getPuntos(ref);
		
		if (respuesta.equalsIgnoreCase("NETWORK_ERROR") || respuesta.equalsIgnoreCase("ERROR_NO_RESULTS")) {
			throw new Exception(respuesta);
		} else {
			delegacionesRef = JsonParserRemble.parseDelegaciones(respuesta);
			return "OK";
		}
	}

}

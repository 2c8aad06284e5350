/*
 * Turns a free-text street address into coordinates by querying the Google Geocoding web service
 * through RestConsumer. getPosicion expands street abbreviations and builds the query URL word by
 * word. It then reads the latitude and longitude of the first result into a Location. A response
 * with no results, or with missing fields, gives null.
 */
package com.pelneren.remle.util.utils;

import android.location.Location;
import android.net.Uri;

import com.pelneren.remle.net.webservice.RestConsumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReverseGeocoding 
{
	private static final String CONSULTA_GOOGLE = "https://maps.googleapis.com/maps/api/geocode/json?sensor=true&address=";
	
	
	public static Location getPosicion (String pDireccion)
	{
		// Expand common street abbreviations before querying
		pDireccion = pDireccion.replace("Pz.", "Plaza ").replace("PZ.", "Plaza ")
		.replace("Avda.", "Avenida ").replace("AVDA.", "Avenida ").replace("AVDA.", "Avenida ")
		.replace("C.", "Calle ")
		.replace("Crta.", "Carretera ").replace("CRTA.", "Carretera ")
		.replace("Pol.Ind.", "Polígono Industrial ").replace("Pol. Ind.", "Polígono Industrial ").replace("POL.IND.", "Polígono Industrial ").replace("POL. IND.", "Polígono Industrial ");
		
		// Each replacement adds a trailing space. "Avda. Mayor" becomes "Avenida  Mayor", and the
		// split yields an empty word between the two; that word encodes as nothing and gives
		// "Avenida++Mayor".
		String[] arrayWords = pDireccion.split(" ");
		String urlConsultaGoogle = CONSULTA_GOOGLE + Uri.encode(arrayWords[0]);
		for (int i = 1; i < arrayWords.length; i++)
		{
			// Each word is URL-encoded; the spaces between them are turned into '+'.
			urlConsultaGoogle = urlConsultaGoogle + "+" + Uri.encode(arrayWords[i]); 
		}
		RestConsumer consumer = new RestConsumer(urlConsultaGoogle, null, true);
		String responseJson = consumer.consume();
		try
		{
			JSONObject jsonobj = new JSONObject(responseJson);
			JSONArray respuestaJSON= jsonobj.getJSONArray("results");
			// Only the first match is used; an empty results array throws JSONException here and
			// the method returns null.
			JSONObject resultado = respuestaJSON.getJSONObject(0);
			
			double latitud = resultado.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
			double longitud = resultado.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
			
			// The provider string is only a label on the Location; latitude and longitude are the
			// only other fields set.
			Location locationA = new Location("ReverseGeaocoding");
			locationA.setLatitude(latitud);
			locationA.setLongitude(longitud);
			return locationA;
		}
		catch (JSONException e)
		{
			return null;
		}
		
	}
	
}

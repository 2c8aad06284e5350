/*
 * Wraps a JSONObject from a service response and reads its fields with fallbacks instead of
 * exceptions. The typed getters turn a missing key, a null wrapped object or an unconvertible
 * value into "", 0, false or null.
 */
package com.pelneren.remle.net.webservice;

import android.util.Log;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSRequest
{
	private JSONObject obj;

	public WSRequest(final JSONObject obj)
	{
		this.obj = obj;
	}

	public WSRequest(final String json)
	{
		obj = getJSON(json);
	}
	public String getString(final String key)
	{
		try {
			String str = obj.getString(key);
			if(str != null) return str;
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
		return "";
	}

	public Date getDate(final String key) { return null; }

	/**
	 * Parses the value's text as a decimal int: "42" gives 42, while "4.2" or a missing key gives
	 * 0.
	 */
	public int getInt(final String key)
	{
		try { return Integer.valueOf(obj.getString(key)); }
		catch(Exception e){ return 0; }
	}

	/**
	 * Only the text "1" counts as true; "true" and "0" both give false.
	 */
	public boolean getBoolean(final String key)
	{
		try {
			String s = obj.getString(key);		
			if(s == null) return false;
			if(s.equalsIgnoreCase("1"))
				return true;
		}catch(Exception e) { }
		return false;
	}

	public JSONArray getJSONArray(final String key)
	{
		try { return obj.getJSONArray(key); }
		catch(Exception e) { }
		return null;
	}

	public JSONObject getJSONObject(final String key)
	{
		try { return obj.getJSONObject(key); }
		catch(Exception e) { }
		return null;
	}

	/**
	 * Splits the value's text on commas and strips brackets and quotes from each part, so
	 * ["a","b"] gives a and b. A missing key gives null.
	 */
	public String[] getArray(final String key)
	{
		String s = null;
		try { s = obj.getString(key); }
		catch(Exception e){ e.printStackTrace(); return null;}
		String[] parts = s.split(",");
		for(int i=0;i<parts.length;i++)
		  parts[i] = parts[i].replace("[","").
		  					   replace("\"","").replace("]","");
		return parts;
	}

	public JSONObject getJSON(final String service)
	{
		JSONObject JSON = null;
		print("JSON "+service);
		// Any text containing "Errant" gives null without parsing, and invalid JSON gives null
		// too. The getters then treat every key as missing.
		if(service.contains("Errant"))
		{
			print("Error capturado");
			return null;
		}
		try {
			JSON = new JSONObject(service);
		} catch (JSONException e) {
			e.printStackTrace();
		}	 
		return JSON; 
	}
	
	private void print(final String txt)
	{
		Log.i(this.getClass().getSimpleName(), txt);
	}
}

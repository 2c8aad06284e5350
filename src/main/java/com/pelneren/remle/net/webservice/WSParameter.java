/*
 * Collects request parameters in insertion order across three lists kept in step. keys and values
 * serve index lookup and the query string, and pairs serves the form-encoded POST body.
 * RestConsumer builds its requests from getGet and getPost.
 */
package com.pelneren.remle.net.webservice;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class WSParameter
{
	private ArrayList<String> keys = new ArrayList<String>();
	private ArrayList<String> values = new ArrayList<String>();
	private List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();

	/**
	 * Always appends, so a repeated key is stored twice and sent twice.
	 */
	public void setValues(final String key, final String value)
	{
		keys.add(key);
		values.add(value);
		pairs.add(new BasicNameValuePair(key,value));
	}

	public String getKeyAtIndex(final int i) throws WSParameterException
	{
		// Only the upper bound is checked; a negative index fails with the list's
		// IndexOutOfBoundsException.
		if(i>=keys.size())
				throw new WSParameterException("índice no existente");
		return keys.get(i);
	}

	public String getValueAtIndex(final int i) throws WSParameterException
	{
		if(i>=values.size())
				throw new WSParameterException("índice no existente");
		return values.get(i);
	}

	public int size() { return values.size(); }

	public UrlEncodedFormEntity getPost() throws UnsupportedEncodingException
	{ return new UrlEncodedFormEntity(pairs, "UTF-8"); }

	/**
	 * For keys a, b and values 1, 2 this gives "url?a=1&b=2". With no keys it gives "url?". Values
	 * are URL-encoded in UTF-8, a space as %20; a null value is sent as "null".
	 */
	public String getGet(final String url) throws UnsupportedEncodingException
	{
		String concatStr;
		concatStr= url + "?";
		for(int i=0;i<keys.size();i++)
		{
			// Keys are appended without encoding.
			concatStr += keys.get(i) + "=" + URLEncoder.encode(String.valueOf(values.get(i)), "UTF-8").replace("+", "%20");
			if(i!=keys.size()-1)
				concatStr += "&";
		}
		return concatStr;
	}

	public void clear()
	{
		keys.clear();
		pairs.clear();
		values.clear();
	}
}

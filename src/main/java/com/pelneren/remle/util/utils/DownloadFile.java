/*
 * Downloads a URL into a local file in two steps: exists sends a HEAD request, and only a plain
 * 200 answer lets download go on. download then opens a second connection with a GET and streams
 * the body into the given file through Utils.CopyStream. Both methods report success as a boolean
 * and print any error instead of rethrowing it.
 */
package com.pelneren.remle.util.utils;

import com.pelneren.remle.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFile 
{
	public static boolean download (String fileURL, File fileTemp)
	{
		// A URL whose HEAD answer is a redirect, or any code other than 200, returns false here
		// and the GET is never issued.
		if (exists(fileURL))
		{
			try
			{
				URL url = new URL (fileURL);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
				// Both the connect and the read wait are capped at 30 seconds; running past either
				// one throws and ends in the catch below.
				httpURLConnection.setConnectTimeout(30000);
				httpURLConnection.setReadTimeout(30000);
				// Unlike the HEAD check in exists(), this GET follows redirects.
				httpURLConnection.setInstanceFollowRedirects(true); 
		
				try (InputStream inputStream = httpURLConnection.getInputStream();
					 OutputStream output = new FileOutputStream(fileTemp)) {
					Utils.CopyStream(inputStream, output);
				} finally {
					httpURLConnection.disconnect();
				}
			}
			catch (Throwable e)
			{
				// Catching Throwable means any failure in opening, reading or writing, errors
				// included, ends in false.
				e.printStackTrace();
				return false;
			}
			
			return true;
		}
		
		else
			return false;
	}	
	
	
	
	public static boolean exists(String fileURL)
	{
		try
		{
			// Null, empty or whitespace-only URLs skip the request and fall through to the final
			// false.
			if (fileURL!= null && fileURL.trim().length() > 0)
			{
				// Redirects are turned off for this connection only.
			    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(fileURL).openConnection();
			    httpURLConnection.setInstanceFollowRedirects(false);

			    httpURLConnection.setRequestMethod("HEAD");
			    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
		        	return true;
		        else
		        	return false;
			
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
}

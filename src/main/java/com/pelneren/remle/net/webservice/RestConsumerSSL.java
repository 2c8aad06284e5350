/*
 * POSTs a JSON object over HTTPS with HttpsURLConnection and returns the response body as one
 * string. The URL, body and connect timeout are fixed at construction, so consumeSSL can be called
 * again to repeat the same request. A 200 body or a 403 error body is returned; any other status
 * or failure is printed and gives "".
 */
package com.pelneren.remle.net.webservice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class RestConsumerSSL
{
    private String url;
    private JSONObject infoSended;
    /**
     * Passed straight to setConnectTimeout, so it is in milliseconds, and 0 means no limit.
     */
    private int timeOut;
    
    public RestConsumerSSL(final String url, final JSONObject infoSended,
    						final int timeOut) 
    {
        this.url = url;
        this.infoSended = infoSended;
        this.timeOut = timeOut;
    }
    
    public String consumeSSL() throws Exception
    {
        try {
            HttpsURLConnection connection = null;
            URL uri = null;
            OutputStream os = null;
            
            // The JSON text is turned into bytes with the platform default charset.
            byte bytesInfoSent[] = infoSended.toString().getBytes();

            uri = new URL(url);
            SSLContext sc = SSLContext.getInstance("SSL");
            // Default trust managers validate the server certificate chain
            sc.init(null, null, new SecureRandom());
            // This replaces the default socket factory for every later HttpsURLConnection in the
            // process, not only this one.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

            connection = (HttpsURLConnection) uri.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(timeOut);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            
            os = connection.getOutputStream();
            os.write(bytesInfoSent);
            os.close();

            // A 200 reads the normal stream. A 403 reads the error stream, since getInputStream
            // throws for error statuses.
            if(HttpURLConnection.HTTP_OK == connection.getResponseCode() || 
                            HttpURLConnection.HTTP_FORBIDDEN == connection.getResponseCode()) {
                return convertStreamToString
                					((HttpURLConnection.HTTP_OK != connection.getResponseCode())
                                   ? connection.getErrorStream()
                                   : connection.getInputStream());
            }
            // Any other status, such as 500, is raised here and caught below. The caller gets "",
            // and the status appears only in the printed trace.
            throw new Exception("Failed to upload code:"+ 
            		connection.getResponseCode() + " "
                            + connection.getResponseMessage());
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads line by line and joins the lines without separators, so "a\nb" becomes "ab". The
     * stream is always closed, and a read error returns what was read so far.
     */
    private String convertStreamToString(final InputStream is) {
    	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    	StringBuilder sb = new StringBuilder();
    	String line = null;
    	try {
    		while((line = reader.readLine()) != null)
    		{
    			sb.append(line);
    		}
    	}catch (IOException e) {
    		e.printStackTrace();
    	} finally {
    		try {
    			is.close();
    		}catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    	return sb.toString();
    }
}

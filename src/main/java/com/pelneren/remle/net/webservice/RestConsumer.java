/*
 * Sends HTTP requests with the Apache HttpClient. A constructor prepares a POST or a GET, and a
 * consume method then executes it and returns the response body as a string. consume and
 * consumeTimeOut execute post, while consumeGet and consumeGetTimeout execute get, so the method
 * called must match what the constructor built. Network failures are printed and give an empty
 * string; only consumeGetTimeout turns an HTTP 500 into an exception. Each call creates a new
 * client.
 */
package com.pelneren.remle.net.webservice;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RestConsumer
{
    /**
     * Built for form or JSON POSTs and for requests without parameters. It stays null when isGet
     * is set and parameters are given.
     */
    private HttpPost post;
    /**
     * Built only when isGet is true; null otherwise.
     */
    private HttpGet get;
    
    /**
     * With parameters, isGet chooses a GET carrying them in the query string or a form-encoded
     * POST. An encoding failure is printed and leaves the request unbuilt.
     */
    public RestConsumer(final String url, final WSParameter params,
    			final boolean isGet) 
    {
    	try {
            // Without parameters a bare POST is built, and a bare GET too when isGet is set.
            if(params != null && params.size() != 0)
            {
                if(isGet)
                   buildGetEntity(url, params);
                else
                   buildPostEntity(url, params);
            }
            else {
                post = new HttpPost(url);
                if(isGet)
                   get = new HttpGet(url);
            }
    	} catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
   /**
    * Prepares a POST whose body is the JSON text; this constructor never builds a GET.
    */
   public RestConsumer(final String url,final JSONObject json) 
   {
       try {
                buildPostEntity(url, json);
       } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
       }
    }

    /**
     * Executes post with a client that has no timeouts set, and returns the body. Returns "" when
     * sending or reading fails.
     */
    public String consume() 
    {
        String str = "";
        HttpClient hc = new DefaultHttpClient();
        HttpResponse res;
        try {
            res = hc.execute(post);
            str = EntityUtils.toString(res.getEntity());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }
    
    /**
     * timeoutSeconds 5 gives 5000 ms to connect and 10000 ms of waiting for data. Any failure, a
     * timeout included, is printed and gives "".
     */
    public String consumeTimeOut (final int timeoutSeconds)
    						throws ConnectTimeoutException 
    {
        String str = "";
        
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = timeoutSeconds*1000;
        HttpConnectionParams.setConnectionTimeout
        						(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT) 
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 2*timeoutSeconds*1000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        HttpClient hc = new DefaultHttpClient(httpParameters);
        
        HttpResponse res;
        try {
            res = hc.execute(post);
            str = EntityUtils.toString(res.getEntity());
        } catch(ClientProtocolException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }
        return str;
    }
    
    /**
     * Executes get and returns the body, or "" on failure.
     */
    public String consumeGet() 
    {
        String str = "";
        HttpClient hc = new DefaultHttpClient();
        HttpResponse res;
        try 
        {
            res = hc.execute(get);
            str = EntityUtils.toString(res.getEntity());
        }catch(ClientProtocolException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }
        return str;
    }
    
    /**
     * Uses the same timeouts as consumeTimeOut: 3 gives 3000 ms to connect and 6000 ms of waiting
     * for data.
     */
    public String consumeGetTimeout(final int timeoutSeconds)
    					throws ConnectTimeoutException 
    {
        String str = "";
        
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = timeoutSeconds*1000;
        HttpConnectionParams.setConnectionTimeout
            					(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT) 
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 2*timeoutSeconds*1000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        HttpClient hc = new DefaultHttpClient(httpParameters);
        
        HttpResponse res;
        // Starts at 200, so a request that fails before any response returns "" instead of
        // throwing.
        int statusCode = HttpStatus.SC_OK;
        try {
            res = hc.execute(get);
            statusCode = res.getStatusLine().getStatusCode();
            str = EntityUtils.toString(res.getEntity());
        } catch(ClientProtocolException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }
        // An HTTP 500 response is reported as ConnectTimeoutException, and the body already read
        // is not returned.
        if(statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR)
        	throw new ConnectTimeoutException();
        return str;
    }
    
    private void buildGetEntity(final String url, final WSParameter params)
    							throws UnsupportedEncodingException
    {
        // The query string is appended with each value URL-encoded (see WSParameter.getGet).
        String urlConParam = params.getGet(url);
        // Prints the full URL, query included, to standard output.
        System.out.println("*****************" +urlConParam);
        get = new HttpGet(urlConParam);
        // The GET carries a JSON content-type header even though it has no body.
        get.addHeader("content-type", "application/json; charset=utf-8");
    }
    
    private void buildPostEntity(final String url, final WSParameter params)
    							throws UnsupportedEncodingException
    {
        post = new HttpPost(url);
        // The parameters are sent form-encoded in UTF-8, and the header says so.
        post.setEntity(params.getPost());
        post.addHeader("content-type", "application/x-www-form-urlencoded; charset=utf-8");
    }
    
    private void buildPostEntity(final String url, final JSONObject json) 
    							throws UnsupportedEncodingException
    {
        post = new HttpPost(url);
        // The JSON text becomes a UTF-8 body, matching the charset named in the header below.
        StringEntity stringEntity = new StringEntity(json.toString(), "UTF-8");
        post.setEntity(stringEntity);
        post.addHeader("content-type", "application/json; charset=utf-8");
    }
}

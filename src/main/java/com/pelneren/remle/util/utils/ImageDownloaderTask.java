/*
 * Fetches an image off the UI thread, saves it to a fixed local path and then shows it in an
 * ImageView. The constructor captures the target path, the size and the views. execute(url) runs
 * doInBackground, which streams the HTTP body to pathFile and returns that path, or null on
 * failure. onPostExecute then decodes the file, scales it with ImageUtils.getResizedBitmap and
 * swaps the progress bar for the image. The views are held through weak references, so a pending
 * download does not keep them reachable.
 */
package com.pelneren.remle.util.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloaderTask extends AsyncTask<String, Void, String>
{
	private final WeakReference<ImageView> imageReference;
	private final WeakReference<ProgressBar> progressReference;
	/**
	 * Local file the image is written to and then read back from; ImageUtils builds it under the
	 * app's Pictures folder.
	 */
	private String pathFile;
    /**
     * Target size handed to getResizedBitmap, where 0 on one side means it is derived from the
     * other to keep the aspect ratio.
     */
    private int newHeight;
    private int newWidth;

    public ImageDownloaderTask(String pathFile, ImageView imageView, ProgressBar progressBar, int newHeight, int newWidth)
    {
    	this.imageReference = new WeakReference<ImageView>(imageView);
    	this.progressReference = new WeakReference<ProgressBar>(progressBar);
    	this.pathFile = pathFile;
        this.newHeight = newHeight;
        this.newWidth = newWidth;
    }

    @Override
    protected String doInBackground(String... params) 
    {
        // Only the first execute argument is used, as the image URL.
        String urlImage = params[0];
        return downloadBitmap(urlImage);
    }
    @Override
    protected void onPostExecute(String path)
    {
    	// A null path means the download failed, and the views are left as they are.
    	if (path != null)
    	{
	    	File file = new File(path);
	    	if (file.exists())
	    	{
		    	// Any exception in this block is swallowed, leaving the views as they were.
		    	try
		    	{
		    		// Runs on the UI thread; a null bitmap means the saved bytes did not decode as
		    		// an image.
		    		Bitmap bitmap = BitmapFactory.decodeFile(path);
		    		if (bitmap != null)
		    		{
                        Bitmap resized = ImageUtils.getResizedBitmap(bitmap, this.newHeight, this.newWidth);
		    			imageReference.get().setImageBitmap(resized);
		    			progressReference.get().setVisibility(View.GONE);
		    			imageReference.get().setVisibility(View.VISIBLE);
		    		}
		    		else
		    		{
                        // Not a valid image: discard the downloaded file
                        progressReference.get().setVisibility(View.GONE);
		    			file.delete();
		    		}
		    	}
		    	catch (Exception e)
		    	{
		    	}
	    	}    		
    	}
    } 
    
    private String downloadBitmap(String urlImage)
    {

        InputStream in = null;
        OutputStream out = null;

        try
        {
            URL url = new URL(urlImage);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");

            // These headers ask for image types but also accept anything else. The response type
            // is never checked, so only the decode in onPostExecute rejects non-images.
            urlConnection.setRequestProperty("Accept","image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, */*");
            urlConnection.setRequestProperty("Accept-Charset","UTF-8" );
            urlConnection.setRequestProperty("Content-Type" , "text/plain; charset=utf-8" );

            in = new BufferedInputStream(urlConnection.getInputStream());
            // A failed copy deletes the partial file at pathFile, since getImage treats any
            // existing file as cached.
            out = new FileOutputStream(pathFile);

            int bytesRead = -1;
            byte[] buffer = new byte[512];

            // Copies in 512-byte chunks and writes just the count read on each pass.
            while ((bytesRead = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, bytesRead);
            }

            in.close();
            out.close();
            return pathFile;

        }
        catch (Exception e)
        {
            Log.d("ImageDownloader", "Error while retrieving image from " + urlImage);
            if (out != null)
                new File(pathFile).delete();
            return null;
        }
        finally
        {
        	// The streams are closed again here to cover the error path, and close errors are
        	// ignored.
        	try
        	{
	        	in.close();
	        	if (out != null)
	        		out.close();
        	}
        	catch (Exception e)
        	{
        	}
        }
    }    
}

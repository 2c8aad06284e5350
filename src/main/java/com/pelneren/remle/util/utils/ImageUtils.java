/*
 * Image helpers for scaling bitmaps and for showing a remote image through a local cache in the
 * app's external Pictures folder. The getImage overloads first look for the cached file. If it is
 * present and decodes, they scale and show it at once. If it is missing or fails to decode, they
 * delete it and start an ImageDownloaderTask, which saves and shows the image later.
 * getLocalFileDir supplies the cache folder and falls back to the root external files folder.
 */
package com.pelneren.remle.util.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageUtils 
{
    /**
     * Scales the bitmap; a zero dimension keeps the aspect ratio of the other one.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) 
        {
            int width = bm.getWidth();
            int height = bm.getHeight();
            float scaleWidth = 0;
            float scaleHeight = 0;
            if (newWidth != 0)
            	scaleWidth = ((float) newWidth) / width;
            if (newHeight != 0)
                scaleHeight = ((float) newHeight) / height;
            // When only one side is given, its scale is copied to the other. Example: a 200x100
            // bitmap with newWidth 50 and newHeight 0 gives scaleWidth 0.25, which is copied to
            // scaleHeight, so the result is 50x25.
            if (newWidth == 0)
            	scaleWidth =  scaleHeight;
            else if (newHeight == 0)
            	scaleHeight = scaleWidth;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // The full source rectangle plus the matrix applies the scale; false turns off
            // bilinear filtering.
            Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,matrix, false);

            return resizedBitmap;
        }    
    
    public static Drawable getScaleImage (int width, int height, int imageID, Context context)
    {
        // Decodes the drawable resource and stretches it to exactly width by height, ignoring the
        // aspect ratio; true turns on filtering.
        Bitmap bitmapOrg = BitmapFactory.decodeResource(context.getResources(), imageID);
        Bitmap bitmapResult = Bitmap.createScaledBitmap(bitmapOrg, width, height, true);
        return new BitmapDrawable(context.getResources(), bitmapResult);
    }

    /**
     * Caches under the caller-given pName, so calls that pass the same name share one file.
     */
    public static void getImage (String pUrlImage, String pName, Context pContext, ImageView pImageView, ProgressBar pProgressBar, int pImageHeight, int pImageWidth)
    {
		try
		{
	        File dir = getLocalFileDir(pContext, Environment.DIRECTORY_PICTURES);
    		String path = dir.getAbsolutePath() + File.separator + pName;
    		File file = new File(path);
    		// A missing file starts a download; the task writes to path and fills the views once
    		// it finishes.
    		if (!file.exists())
    		{
				new ImageDownloaderTask(path, pImageView, pProgressBar, pImageHeight, pImageWidth).execute(pUrlImage);		
			}
			else
			{
		    	try
		    	{
		    		Bitmap bitmap = BitmapFactory.decodeFile(path);
		    		if (bitmap != null)
		    		{
                        Bitmap resized = ImageUtils.getResizedBitmap(bitmap, pImageHeight, pImageWidth);
		    			pImageView.setImageBitmap(resized);
		    			pProgressBar.setVisibility(View.GONE);
		    			pImageView.setVisibility(View.VISIBLE);
		    		}
		    		else
		    		{
		    			// A cached file that does not decode is removed before the new download
		    			// writes a fresh one.
		    			file.delete();
						new ImageDownloaderTask(path, pImageView, pProgressBar, pImageHeight, pImageWidth).execute(pUrlImage);
		    		}
		    	}
		    	catch (Exception e)
		    	{
		    	}	
			}
		}
		catch (Exception e)
		{
			// Reached when getLocalFileDir throws, and the views are then left untouched.
			Log.e("ImageResources", "Error cargando imagenes");
		}
    	
    }
    
    public static void getImage (String urlImage, Context pContext, ImageView pImageView, ProgressBar pProgressBar, int pImageHeight, int pImageWidth)
    {
		try
		{
	        File dir = getLocalFileDir(pContext, Environment.DIRECTORY_PICTURES);
	        // The cache name is the text after the last '/' in the URL. A URL ending in
	        // "/img/a.png" is cached as "a.png", so URLs with the same final segment share one
	        // file.
	        String nameFile = urlImage.substring(urlImage.lastIndexOf('/')+1);
    		String path = dir.getAbsolutePath() + File.separator + nameFile;
    		File file = new File(path);
    		if (!file.exists())
    		{
				new ImageDownloaderTask(path, pImageView, pProgressBar, pImageHeight, pImageWidth).execute(urlImage);		
			}
			else
			{
		    	try
		    	{
		    		Bitmap bitmap = BitmapFactory.decodeFile(path);
		    		if (bitmap != null)
		    		{
                        Bitmap resized = ImageUtils.getResizedBitmap(bitmap, pImageHeight, pImageWidth);
		    			pImageView.setImageBitmap(resized);
		    			pProgressBar.setVisibility(View.GONE);
		    			pImageView.setVisibility(View.VISIBLE);
		    		}
		    		else
		    		{
		    			file.delete();
						new ImageDownloaderTask(path, pImageView, pProgressBar, pImageHeight, pImageWidth).execute(urlImage);
		    		}
		    	}
		    	catch (Exception e)
		    	{
		    	}	
			}
		}
		catch (Exception e)
		{
			Log.e("ImageResources", "Error cargando imagenes");
		}
    	
    }

    
    /**
     * Returns the app-specific external folder of the given type. If that is unavailable it
     * returns the root app external files folder, and it throws FileNotFoundException when neither
     * exists.
     */
    public static File getLocalFileDir(Context context, String dir) throws FileNotFoundException 
    {
        File file = context.getExternalFilesDir(dir);
        if (file == null)
        {
            file = context.getExternalFilesDir(null);
            if (file == null)
            {
                throw new FileNotFoundException("getExternalFilesDir");
            }
        }
        // If the folder is missing and mkdirs fails, the same File is still returned. If mkdirs
        // succeeds, a fresh File for the same path is returned when it now exists, and null
        // otherwise.
        if (!file.exists()) 
        {
            if (!file.mkdirs()) 
            {
                return file;
            } 
            else
            {
                File file2 = new File(file.getAbsolutePath());
                if (file2.exists()) 
                {
                    return file2;
                } 
                else
                {
                    return null;
                }
            }
        }
        return file;
    }
}

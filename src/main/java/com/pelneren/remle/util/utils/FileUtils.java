/*
 * Copies a tree from the app's bundled assets to the same relative path under the app-specific
 * external Pictures folder. copyAsset walks the tree recursively. A path that lists children gets
 * a directory and one recursive call per child. A path with no children goes to copyFileAsset,
 * which streams that single asset into its mirrored file.
 */
package com.pelneren.remle.util.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils 
{

	public void copyAsset(String path, Context context)
	{
		AssetManager assetManager = context.getAssets(); 

		String[] files = null;
		
		try
		{
			files = assetManager.list(path);
			// assetManager.list returns no entries for a plain file, so an empty result is how a
			// file is told apart from a directory; an empty asset directory takes the same route.
			if (files == null || files.length == 0)
			{
				// Not a directory: copy it as a single file
				throw new IOException(); 
			}
			// The directory must exist before its children are copied, because copyFileAsset only
			// opens a FileOutputStream and makes no parent folders. Example: "img" listing "a.png"
			// creates Pictures/img, then recurses with "img/a.png".
			new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), path).mkdirs();
			for (String file : files)
			{
				copyAsset(path+"/"+file, context);
			}
		}
		catch (IOException e)
		{
			copyFileAsset(path, context);
		}       
	}
	
    private static void copyFileAsset(String path, Context context) 
    {
    	AssetManager assetManager = context.getAssets(); 

        // The output path mirrors the asset path under the app's external Pictures folder, where
        // copyAsset makes its directories.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), path);
        try (InputStream in = assetManager.open(path); OutputStream out = new FileOutputStream(file))
        {
            // Copies in 1 KB chunks and writes only the count read, so the last partial chunk adds
            // no stray bytes.
            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1)
            {
              out.write(buffer, 0, read);
            }
        } 
        catch(IOException e)
        {
            // A failure is only logged here, so the caller's loop goes on with the next asset.
            Log.e("Copy assets", e.getMessage());
        }
    }	

}

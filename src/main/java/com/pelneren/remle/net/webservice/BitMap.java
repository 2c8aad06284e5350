/*
 * Loads, downloads and saves Android bitmaps, keeping the current image in the bitmap field.
 * createdBitMapRemoteUrl fills that field from url, and saveBitmapAs writes it out as a PNG under
 * dir. The SD loaders decode a file path instead, and fall back to the bundled default_bitmap
 * drawable when there is no path or decoding fails. The single-argument constructor sets only the
 * context, so an instance built that way can only use the loaders.
 */
package com.pelneren.remle.net.webservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.pelneren.remle.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class BitMap
{
	private Bitmap bitmap;
	private Context context;
	private File dir;
	private String url;

	public BitMap(final Context context) {
		this.context = context;
	}
	public BitMap(final String folder, final String url,
			final Context context) {
		// dir is the external storage root plus folder. It is only created on disk when
		// saveBitmapAs runs.
		dir = new File(Environment.getExternalStorageDirectory()+
					   File.separator+folder);
		this.url = url;
		this.context = context;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(final Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	/**
	 * Returns the absolute path of dir/name.png, replacing any existing file of that name. Returns
	 * null when there is no bitmap or writing fails.
	 */
	public String saveBitmapAs(final String name) {
		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		Bitmap b = bitmap;
		if(b == null)
			return null;
		b.compress(Bitmap.CompressFormat.PNG, 40, ostream);
		if(!dir.exists())
			dir.mkdirs();
		File f = new File(dir+File.separator+name+".png");
		try
		{
			if(f.exists())
				f.delete();
			f.createNewFile();
			try(FileOutputStream fos = new FileOutputStream(f)) {
				fos.write(ostream.toByteArray());
			}
		} catch(Exception ie) {
			ie.printStackTrace();
			return null;
		}
		return f.getAbsolutePath();
	}
	
    public Bitmap loadImageFromSdLowResolution(final String path) {
    	if(path == null)
    		return BitmapFactory
    				.decodeResource(context.getResources(),
    						 R.drawable.default_bitmap);
		BitmapFactory.Options options=new BitmapFactory.Options();
		// Each side is decoded at one eighth of its size, so a 1600x1200 photo comes back as
		// 200x150, a sixty-fourth of the pixels.
		options.inSampleSize = 8;
		Bitmap b = BitmapFactory.decodeFile(path, options);
		if(b == null)
			return BitmapFactory
					.decodeResource(context.getResources(),
					 R.drawable.default_bitmap);
		return b;
	}
    
    public Bitmap loadImageFromSdHighResolution(final String path)
    {
    	if(path == null)
    		return BitmapFactory
    				.decodeResource(context.getResources(),
    						 R.drawable.default_bitmap);
		Bitmap b = BitmapFactory.decodeFile(path,new BitmapFactory.Options());
		if(b == null)
			return BitmapFactory
					.decodeResource(context.getResources(),
					 R.drawable.default_bitmap);
		return b;
	}

	public void createdBitMapRemoteUrl() {
		// getContent's result is cast to InputStream. Any failure, including a failed cast, leaves
		// bitmap null, so getBitmap then returns null.
		try(InputStream is = (InputStream)new URL(url).getContent()) {
			bitmap = BitmapFactory
				.decodeStream(new FlushedInputStream(is));
		}catch(Exception e) {
			bitmap = null;
			e.printStackTrace();
		}
	}
}

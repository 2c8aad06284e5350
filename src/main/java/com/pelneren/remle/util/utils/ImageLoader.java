/*
 * Keeps the given context and nothing else; it has no methods.
 */
package com.pelneren.remle.util.utils;

import android.content.Context;

public class ImageLoader 
{
	private Context context;

	public ImageLoader(Context context)
	{
		this.context = context;
	}
}

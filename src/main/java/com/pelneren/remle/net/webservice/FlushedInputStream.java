/*
 * Wraps a stream so that skip keeps going until n bytes are passed or the end is reached. When the
 * wrapped stream skips nothing, one byte is read instead. For example, with n=10 and underlying
 * skips of 4 then 0, the loop counts 4, then 1 by read, and carries on.
 */
package com.pelneren.remle.net.webservice;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FlushedInputStream extends FilterInputStream
{
	public FlushedInputStream (final InputStream inputStream)
	{
		super(inputStream);
	}

	public long skip(long n) throws IOException
	{
		long totalBytesSkipped = 0L;
		while (totalBytesSkipped < n) {
			long bytesSkipped = in.skip(n - totalBytesSkipped);
			if (bytesSkipped == 0L) {
				int b = read();
				if (b < 0)
					break;
				else
					bytesSkipped = 1; 
			}
			totalBytesSkipped += bytesSkipped;
		}
		return totalBytesSkipped;
	}
}

/*
 * Checked exception that WSParameter throws for an index at or past the number of stored
 * parameters.
 */
package com.pelneren.remle.net.webservice;

class WSParameterException extends Exception
{
	private static final long serialVersionUID = 1L;

	public WSParameterException(final String message)
	{
		super(message);
	}
}

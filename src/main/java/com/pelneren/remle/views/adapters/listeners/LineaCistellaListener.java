/*
 * Callbacks for a line being tapped, deleted or given a comment, each keyed by its id string.
 */
package com.pelneren.remle.views.adapters.listeners;

public interface LineaCistellaListener
{
	public void OnClickLinea( String idLinea, int position );
	
	public void OnDeleteLinea(String idLinea);

	public void OnComentarioLinea(String idLinea);
}

package com.pelneren.remle.models;

public class LotReferencia {

	public int cantLots;
	public boolean hasLots;
	
	/* Datos del Lote:
	 *  <CANLOTS></CANLOTS>	
        <THLOT></THLOT>
	 * */
}

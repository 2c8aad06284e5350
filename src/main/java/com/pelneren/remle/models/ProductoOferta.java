/*
 * Same shape as Novedad: four private string fields read through getters and never assigned within
 * the class, so they start as null.
 */
package com.pelneren.remle.models;

public class ProductoOferta {

	private String REFREM;
	private String CODIMA;
	private String NOM;
	private String CODIFAM;
	
	public String getREFREM() {
		return REFREM;
	}
	public String getCODIMA() {
		return CODIMA;
	}
	public String getNOM() {
		return NOM;
	}
	public String getCODIFAM() {
		return CODIFAM;
	}
	
	
	
	
}

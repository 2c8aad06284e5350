/*
 * Holds the money totals for a basket; the constructor sets every amount to zero and the tippag
 * field to "C".
 */
package com.pelneren.remle.models;

public class Imports {

	public double totalMaterial;
	public double totalReserv;
	public double shipPrice;
	public double iva;
	public double transGratis;
	public double recEquiv;
	public double totalPayment;
	public String tippag;

	public Imports() {
		totalMaterial = 0.0f;
		totalReserv = 0.0f;
		shipPrice = 0.0f;
		recEquiv = 0.0f;
		iva = 0.0f;
		transGratis = 0.0f;
		totalPayment = 0.0f;
		tippag = "C";
	}
}

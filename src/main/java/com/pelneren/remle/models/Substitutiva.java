/*
 * A substitute reference with origin type, code, availability and price; the fields are public and
 * also reachable through getters and setters that read and write those same fields directly.
 */
package com.pelneren.remle.models;

public class Substitutiva {

	public String tipoOrigen;
	public String refCode;
	public int dispo;
	public double price;

	// Datos de referencia substitutiva
	// <REREF></REREF>
	// <DISPO></DISPO>
	// <PREUREF></PREUREF>
	// <STOCK></STOCK>

	public String getRefCode() {
		return refCode;
	}

	public void setRefCode(String refCode) {
		this.refCode = refCode;
	}

	public int getDispo() {
		return dispo;
	}

	public void setDispo(int dispo) {
		this.dispo = dispo;
	}

	public String getTipoOrigen() {
		return tipoOrigen;
	}

	public void setTipoOrigen(String tipoOrigen) {
		this.tipoOrigen = tipoOrigen;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}

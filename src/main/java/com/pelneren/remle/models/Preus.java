/*
 * Price data for a reference, plus a list of Oferta entries that addOferta creates on first use.
 */
package com.pelneren.remle.models;

import java.util.ArrayList;

public class Preus {

	public String rate;
	public String idRef;
	public String refCli;
	public String typePrice;
	public double price;
	public double discount;
	public double eco;
	public double gas;
	private ArrayList<Oferta> ofertes;

	public void addOferta(Oferta l) {
		if (ofertes == null) {
			ofertes = new ArrayList<Oferta>();
		}

		ofertes.add(l);
	}

	/**
	 * Returns null until addOferta is first called, and afterwards the live list itself.
	 */
	public ArrayList<Oferta> getOfertes() {
		return ofertes;
	}
	
	
}

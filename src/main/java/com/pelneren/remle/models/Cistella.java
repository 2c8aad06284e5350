/*
 * Models a shopping basket: order keys, shipping choice, weight and volume, totals and lines.
 * getTotalCistella sums the lines, rounding each to two decimals before adding it.
 */
package com.pelneren.remle.models;

import android.util.Log;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

public class Cistella {

	public String order;
	public String year;
	public String typeShip;
	public int addrShip;
	public double weight;
	public double volume;
	public boolean overMax;
	public Imports prices;
	public ArrayList<LineCistella> lines;
	
	public ArrayList<FormaEnv> typesShipDisp; //Lista de formas de envio para esta cesta

	public Cistella() {
		order = "";
		year = "";
		typeShip = "";
		addrShip = 0;
		weight = 0.0f;
		volume = 0.0f;
		overMax = false;
		prices = new Imports();
		lines = new ArrayList<LineCistella>();
		typesShipDisp = new ArrayList<FormaEnv>();
	}

	public void addLine(LineCistella l) {
		if (lines == null) {
			lines = new ArrayList<LineCistella>();
		}
		lines.add(l);
	}

	public double getTotalCistella() {
		double total = 0;
		for (LineCistella l : lines) {
			// The int cast applies only to qtyReserved, so a fractional reserved quantity is
			// truncated before multiplying: 3.0 units at 1.333 give 3.999.
			double importLin = (int) l.qtyReserved * l.price;

			// Arrodonim el import a dos decimals, fent servir la coma de separador de decimals
			String importLinRounded = String.format(new Locale("es"), "%.2f", importLin);
			try {
				// Formatting with the Spanish locale writes a decimal comma (3.999 becomes
				// "4,00"), so the same locale is needed to parse it back to 4.0; if parsing fails,
				// the unrounded value is kept.
				importLin = NumberFormat.getNumberInstance(new Locale("es")).parse(importLinRounded).doubleValue();
			} catch (NumberFormatException | ParseException ex) {
				Log.e("Error", ex.getMessage());
			}
			total += importLin;
		}
		return total;
	}
}

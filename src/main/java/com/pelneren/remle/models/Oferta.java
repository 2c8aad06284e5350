/*
 * A quantity and price pair, both zero after construction.
 */
package com.pelneren.remle.models;

public class Oferta {

	public double qty;
	public double price;
	
	public Oferta(){
		
		qty = 0.0f;
		price = 0.0f;
		
	}
}

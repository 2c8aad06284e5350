/*
 * One basket line; the constructor gives each field a non-null default, so text is empty, numbers
 * are zero and flags are false.
 */
package com.pelneren.remle.models;

public class LineCistella {

	public String reference, name, codFamilia;
	public double price, quantity, qtyReserved;
	public boolean mailDispDeleg;
	public boolean ctrMedMax;
	public String comentario;
	
	public LineCistella(){
		
		reference ="";
		name =  "";//nombre de la Ref
		codFamilia = "";
		price =  0.0f;
		quantity =  0.0f;
		qtyReserved =  0.0f;
		mailDispDeleg = false;
		ctrMedMax =  false;
		comentario = "";
		
	}
	
}

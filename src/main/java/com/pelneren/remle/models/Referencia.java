/*
 * Holds one catalogue reference with its prices, stock, substitutes, fitments, measures and lots,
 * and formats reference codes for display.
 */
package com.pelneren.remle.models;

import java.util.ArrayList;

public class Referencia {

	public String refCode;
	public String refCodImg;
	public String familyCode;
	public String familyName;
	public String lineCode;
	public String lineName;
	public String tipoOrigen;
	public String marcaName;
	public String name;
	public double price;
	public double stock;
	public boolean oferta;
	public String notaUsr;
	public String dateImg;
	public ArrayList<Substitutiva> refSubs;
	public ArrayList<Adaptabilitat> adaptabilitat;
	public MidesReferencia mides;
	public String descTec;
	public LotReferencia lots;
	public boolean noVenta;
	public Preus preus;
	public int vistas;
	public boolean vista360;  

	// Completa el codi amb zeros fins a 9 digits i el formata com XXX.XX.XXXX
	public static String fomatCode(String codi) {
		// Left-pads with zeros to nine characters, then splits 3.2.rest: "12345" becomes
		// "000012345" and then "000.01.2345"; longer codes are not cut, so "1234567890" gives
		// "123.45.67890".
		while (codi.length() < 9) {
			codi = "0" + codi;
		}
		return codi.substring(0, 3) + "." + codi.substring(3, 5) + "."
				+ codi.substring(5);
	}
	
	public String getFormatCode() {
        // Same padding and splitting as fomatCode, applied to this object's refCode.
        String cod = refCode;
        
        while (cod.length() < 9) {
            cod = "0" + cod;
        }
        return cod.substring(0,3)+"."+cod.substring(3,5)+"."+cod.substring(5);
    }
}

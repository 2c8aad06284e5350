/*
 * Holds a customer's session number, account, contact details, tax id, language, and shipping and
 * payment preferences, nearly all as strings.
 */
package com.pelneren.remle.models;

public class Usuari {

	public String nsesion;
	public String userAccount;
	public String mail;
	public String password;
	public String name; // Nom del client
	public String razSoc;
	public String direccion;
	public String codPostal;
	public String telFix;
	public String telMov;
	public String nif;
	public String lang;
	public String userNick;
	public String magat;
	public String shpType;
	public String nacionalidad;
	public String payType;
	public String varis;
	public String ofertas; // Puede recibir "S" / "N"
}

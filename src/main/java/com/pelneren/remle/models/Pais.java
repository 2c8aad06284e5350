/*
 * A country as a code and a name, both strings.
 */
package com.pelneren.remle.models;

public class Pais {

	public String codigo;
	public String nombre;
}

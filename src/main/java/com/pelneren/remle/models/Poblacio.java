/*
 * A town record pairing its nombre with a dip value.
 */
package com.pelneren.remle.models;

public class Poblacio {

	public String dip;
	public String nombre;
}

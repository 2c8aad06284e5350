/*
 * A product family with its id, name and numRef, all strings.
 */
package com.pelneren.remle.models;

public class Familia {

	public String id;
	public String name;
	public String numRef;
	
}

/*
 * A delivery address record, identified by its numeric code.
 */
package com.pelneren.remle.models;

public class DirEnv {

	public int code;
	public String name;
	public String postCode;
	public String country;
	public String phone;
	public String addrEnv;
	public String observations;
}

package com.pelneren.remle.net;

/*
 *       <ERROR>
		<CODI>204</CODI>
		<MISSATGE>No s’ha trobat cap aviso</MISSATGE>
		</ERROR>
		
		
		<ERROR>
		<CODI>-1</CODI>
		<MISSATGE>888 Autenticació incorrecta</MISSATGE>
		</ERROR>
 */

public class ErrorWS {

	public ErrorWS() {

	}
	
	
	private String message;
	private String code;
	
	public String getMessage() {
		return message;
	}
	
	public String getCode() {
		return code;
	}
	
}

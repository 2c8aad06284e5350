package com.pelneren.remle.models;

public class Adaptabilitat {

	public String codFabricante;
	public String nomMarca;
	public String codMarca;
	public String modelo;
	
	//Datos de adaptabilidad
	//<CODIFAB></CODIFAB>
	//<NOMMARCA></NOMMARCA>
	//<CODIMA></CODIMA>
	//<DESCM></DESCM>
}

package com.pelneren.remle.models;

public class FormaEnv {

	public String id; // CODI: C (pedido consolidado amb parcelas), S (pedido
						// con portes pagadas sin consolidar) o  dir env. (exemple 00002)
	public String name; //NOM
	public String lbl0; //LBL0
	public boolean lbl0red; // lbl0red
	public String lbl1; //LBL1
	public boolean lbl1red; //lbl1red
	public String portes; //PORTES
	public String lbl2; //LBL2
	public boolean lbl2red; //lbl2red
	public String ettl; //ETTL
	public String lbl3; //LBL3
	public boolean lbl3red; //lbl3red
}

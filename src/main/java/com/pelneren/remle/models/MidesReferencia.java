package com.pelneren.remle.models;

public class MidesReferencia {

	public double llargada;
	public double amplada;
	public double alcada;
	public double pes;
	public double palUnitats;
	public double palLlargada;
	public double palAmplada;
	public double palAlcada;
	public double palPes;
	public double bosUnitats;
	public double bosLlargada;
	public double bosAmplada;
	public double bosAlcada;
	public double bosPes;
	public double caiUnitats;
	public double caiLlargada;
	public double caiAmplada;
	public double caiAlcada;
	public double caiPes;

	/*
	Datos de medidas y pallets
	<MIDES>
		<LLARG></LLARG>
		<AMPLA></AMPLA>
		<ALCA></ALCA>
		<PES></PES>
		<PALLET>
			<NUMERO></NUMERO>
			<LLARG></LLARG>
			<AMPLA></AMPLA>
			<ALCA></ALCA>
			<PES> </PES>
		</PALLET>
		<BULTO>
			<NUMERO></NUMERO>
			<LLARG></LLARG>
			<AMPLA></AMPLA>
			<ALCA></ALCA>
			<PES> </PES>
		</BULTO>
		<CAJA>
			<NUMERO></NUMERO>
			<LLARG></LLARG>
			<AMPLA></AMPLA>
			<ALCA></ALCA>
			<PES> </PES>
		</CAJA>
	</MIDES>
	 */
}

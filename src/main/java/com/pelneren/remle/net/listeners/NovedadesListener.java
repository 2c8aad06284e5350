/*
 * Callback interface that hands over a list of Novedad objects together with an info string.
 */
package com.pelneren.remle.net.listeners;

import com.pelneren.remle.models.Novedad;

import java.util.ArrayList;

public interface NovedadesListener {
	public void onGetNovedades(ArrayList<Novedad> novedades, String info);
}

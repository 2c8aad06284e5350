/*
 * Callback interface that hands over a list of ProductoOferta offers together with an info string.
 */
package com.pelneren.remle.net.listeners;

import com.pelneren.remle.models.ProductoOferta;

import java.util.ArrayList;

public interface OfertasListener {
	public void onGetOfertas(
				ArrayList<ProductoOferta> ofertas, String info);
}

/*
 * Callback reporting the selected offer's reference and its row position.
 */
package com.pelneren.remle.views.adapters.listeners;

public interface OfertaClickListener {

    void onOfertaSelected(String ref, int position);
}

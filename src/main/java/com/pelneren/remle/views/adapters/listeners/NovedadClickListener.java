/*
 * Callback reporting the selected item's reference and its row position.
 */
package com.pelneren.remle.views.adapters.listeners;

public interface NovedadClickListener {

    void onNovedadSelected(String ref, int position);
}

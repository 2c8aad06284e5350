package com.pelneren.remle.maps;

import com.pelneren.remle.models.Delegacion;

/**
 * Callbacks come from GoogleMap click listeners on the main thread.
 */
public interface OnDelegacionSelected
{
    /**
     * Se ejecuta cuando se seleccionan o deseleccionan un Marker
     *
     * @param delegacion La delegción selecionada. Se devuelve null si se deselecciona el marker
     */
    void onDelegacionSelected(Delegacion delegacion);
}

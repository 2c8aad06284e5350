package com.pelneren.remle.interfaces;

/**
 * Interface usada para los casos donde se quiere mantener la posición de un item en una lista
 */
public interface SelectedItemKeeper
{
    /**
     * Obtenemos el id del objeto seleccionado
     */
    public int getItemSelected();

    /**
     * Actualizamos el id del objeto seleccionado
     * @param id
     */
    public void setItemSelected(int id);
}

/*
 * Realm model for one search history entry, holding the searched text and its fecha string; the
 * COL constants name these fields for RealmHelper's query and sort.
 */
package com.pelneren.remle.persistence.models;

import io.realm.RealmObject;

public class SearchBD extends RealmObject {
    public static final String COL_SEARCH = "search";
    public static final String COL_FECHA = "fecha";

    public String search, fecha;

    public void loadInfo(String search, String fecha) {
        this.search = search;
        this.fecha = fecha;
    }

    /* GETTERS */

    public String getSearch() {
        return this.search;
    }

    public String getFecha() {
        return this.fecha;
    }

    /* SETTERS */
    public void setFecha(String fecha) {
        this.fecha = fecha;
    }
}

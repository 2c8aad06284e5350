/*
 * Variant of MapRemleDistribucionCallback that fetches the delegaciones for one idReferencia and
 * colours each marker by its dispo value.
 */
package com.pelneren.remle.maps;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelneren.remle.controllers.MapaController;
import com.pelneren.remle.models.Delegacion;
import com.pelneren.remle.util.Constants;

import java.util.ArrayList;

public class MapRemleRefDistRefCallback extends MapRemleDistribucionCallback
{
    private String idReferencia;
    /**
     * Kept here because the parent's ctx field is private.
     */
    private Context ctx;

    public MapRemleRefDistRefCallback(Context ctx, String idReferencia, OnDelegacionSelected listener)
    {
        super(ctx, listener);
        this.ctx = ctx;
        this.idReferencia = idReferencia;
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // Only delegates, so map setup and loading stay as in the parent.
        super.onMapReady(googleMap);
    }

    @Override
    protected ArrayList<Delegacion> obtenerDelegaciones() throws Exception
    {
        // Called from the parent's background task, passing the stored idReferencia instead of
        // null.
        return MapaController.getInstance().obtenerDelegaciones(ctx, idReferencia);
    }

    /**
     * Devolvemos los MarkerOptions con Delegacione najusatdas para las refDist
     */
    @Override
    protected MarkerOptions getMarkerOptions(Delegacion delegacion)
    {
        // DISPO_NO_DISPONIBLE gives a red marker, DISPO_48_HORAS orange, and any other dispo
        // green; the position comes from getLatLng as in the parent.
        BitmapDescriptor iconMarker;

        if (delegacion.dispo == Constants.DISPO_NO_DISPONIBLE)  // Red
        {
            iconMarker = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
        }
        else
        {
            if (delegacion.dispo == Constants.DISPO_48_HORAS) //Orange
                iconMarker = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE);
            else //Green
                iconMarker = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
        }
        return new MarkerOptions().position(delegacion.getLatLng()).icon(iconMarker);

    }
}

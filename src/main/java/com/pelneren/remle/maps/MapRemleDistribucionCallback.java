/*
 * Loads delegaciones and pins them on a Google Map once it is ready. onMapReady registers this
 * object for marker and map clicks, clears the map and starts showPointsTask, which fetches
 * through the obtenerDelegaciones hook off the main thread and, back on it, adds one marker per
 * Delegacion built by getMarkerOptions or shows an error dialog. Marker clicks are resolved
 * through mapMarkersInfo and forwarded to the OnDelegacionSelected listener, while a map click
 * forwards null. Subclasses change the data source and marker look by overriding the two protected
 * hooks.
 */
package com.pelneren.remle.maps;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelneren.remle.R;
import com.pelneren.remle.controllers.MapaController;
import com.pelneren.remle.exceptions.RemleNetworkException;
import com.pelneren.remle.models.Delegacion;
import com.pelneren.remle.util.Constants;
import com.pelneren.remle.util.DialogsUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

public class MapRemleDistribucionCallback implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener
{
    /**
     * Maps Marker.getId() to its Delegacion; filled in onPostExecute and read in onMarkerClick.
     */
    private HashMap<String, Delegacion> mapMarkersInfo = new HashMap<>();

    /**
     * Cridem a GoogleMap desde aquí.
     */
    private GoogleMap map;

    private ArrayList<Delegacion> delegaciones;

    private OnDelegacionSelected mListener;


    private Context ctx;
    private ProgressDialog loading;

    public MapRemleDistribucionCallback(Context ctx, OnDelegacionSelected listener)
    {
        this.ctx = ctx;
        mListener = listener;
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {

        this.map = googleMap;
        this.map.setOnMarkerClickListener(this);
        this.map.setOnMapClickListener(this);
        this.map.clear();

        new showPointsTask().execute();
    }

    /**
     * Hook run on the background thread; this version passes a null idReferencia to
     * MapaController.
     */
    protected ArrayList<Delegacion> obtenerDelegaciones() throws Exception
    {
        String idReferencia = null;

        return MapaController.getInstance().obtenerDelegaciones(ctx, idReferencia);
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // A marker missing from the map gives null, which the listener sees the same as a
        // deselection. Returning false keeps the map's default marker click behaviour.
        Delegacion info = mapMarkersInfo.get(marker.getId());
        mListener.onDelegacionSelected(info);
        return false;
    }

    /**
     * Only valid after onMapReady, since map is null before it runs.
     */
    public void setPaddingBottom(int paddingBottom)
    {
        map.setPadding(0, 0, 0, paddingBottom);
    }

    @Override
    public void onMapClick(LatLng latLng)
    {
        map.setPadding(0, 0, 0, 0);
        mListener.onDelegacionSelected(null);
    }

    protected MarkerOptions getMarkerOptions(Delegacion delegacion)
    {
        return new MarkerOptions().position(delegacion.getLatLng());
    }

    /**
     * Inner, non-static task, so it shares ctx, map, delegaciones and loading with the outer
     * object.
     */
    public class showPointsTask extends AsyncTask<Void, Void, String>
    {

        @Override
        protected void onPreExecute()
        {
            loading = new ProgressDialog(ctx);
            loading.show();
            loading.setContentView(R.layout.loading_dialog);
        }

        @Override
        protected String doInBackground(Void... params)
        {
            // Exceptions become result codes that onPostExecute switches on; the two specific
            // catches must come before Exception.
            try
            {
                delegaciones = obtenerDelegaciones();
                return "OK";
            }
            catch (RemleNetworkException e)
            {
                return "NETWORK_ERROR";
            }
            catch (ConnectTimeoutException e)
            {
                return "TIMEOUT_ERROR";
            }
            catch (Exception e)
            {
                return "ERROR_NO_RESULTS";
            }
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            // Zoom controls and rotate, scroll and zoom gestures are turned on and the my-location
            // button off, whatever the result.
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(true);

            map.getUiSettings().setRotateGesturesEnabled(true);
            map.getUiSettings().setScrollGesturesEnabled(true);
            map.getUiSettings().setZoomGesturesEnabled(true);

            switch (result)
            {
                case "OK":

                    // Each marker's id is recorded so a later click can find its Delegacion.
                    for (Delegacion delegacion : delegaciones)
                    {

                        MarkerOptions markerOptions = getMarkerOptions(delegacion);

                        Marker marker = map.addMarker(markerOptions);
                        mapMarkersInfo.put(marker.getId(),delegacion);

                    }

                    break;

                case "NETWORK_ERROR":

                    String content = ctx.getString(R.string.msg_internet);
                    String title = ctx.getString(R.string.msg_error);
                    String btn = ctx.getString(R.string.msg_ok);

                    DialogsUtils.showDialog(ctx, title, content, btn);

                    break;

                case "TIMEOUT_ERROR":

                    content = ctx.getString(R.string.msg_timeout);
                    title = ctx.getString(R.string.msg_error);
                    btn = ctx.getString(R.string.msg_ok);

                    DialogsUtils.showDialog(ctx, title, content, btn);

                    break;

                // Any other code, here ERROR_NO_RESULTS, shows the login error message under a
                // caution title.
                default:

                    content = ctx.getString(R.string.login_dialog_msg_error_login);
                    title = ctx.getString(R.string.msg_caution);
                    btn = ctx.getString(R.string.msg_ok);

                    DialogsUtils.showDialog(ctx, title, content, btn);

                    break;

            }

            // The loading dialog is dismissed and the camera moved to Constants.KM0 at zoom 5 in
            // every outcome, success or error.
            loading.dismiss();

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(Constants.KM0, 5.0f);

            map.animateCamera(cameraUpdate);

        }
    }
}

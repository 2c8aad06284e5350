// Stand-in: plain replacement for Google Maps, since Google Play services are absent; no map is drawn.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the markers added to it and shows each one as a tappable TextView (tag = marker id, text =
 * "lat, lng", background = the marker's hue) in a vertical list inside the map fragment's
 * view. Tapping a marker view fires the marker-click listener; tapping the map view itself fires the
 * map-click listener with the current camera target. Use on the main thread only.
 */
public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final Map<Marker, MarkerOptions> markers = new LinkedHashMap<>();
    private final UiSettings uiSettings = new UiSettings();
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private int nextMarkerId;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2f;

    private FrameLayout mapView;
    private LinearLayout markerLayer;

    GoogleMap() {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** Removes every marker (and its view). Marker ids keep counting up. */
    public void clear() {
        markers.clear();
        if (markerLayer != null) {
            markerLayer.removeAllViews();
        }
    }

    /** Pads the map's view, as the real map keeps its controls clear of views laid over it. */
    public void setPadding(int left, int top, int right, int bottom) {
        if (mapView != null) {
            mapView.setPadding(left, top, right, bottom);
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options);
        markers.put(marker, options);
        if (markerLayer != null) {
            markerLayer.addView(createMarkerView(marker, options));
        }
        return marker;
    }

    /** Moves the (imaginary) camera at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    /** Shows this map in the given (fragment) view; markers already added are shown too. */
    void attach(FrameLayout view) {
        mapView = view;
        markerLayer = new LinearLayout(view.getContext());
        markerLayer.setOrientation(LinearLayout.VERTICAL);
        view.addView(markerLayer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapClickListener != null) {
                    mapClickListener.onMapClick(cameraTarget);
                }
            }
        });
        for (Map.Entry<Marker, MarkerOptions> entry : markers.entrySet()) {
            markerLayer.addView(createMarkerView(entry.getKey(), entry.getValue()));
        }
    }

    void detach() {
        if (mapView != null) {
            mapView.setOnClickListener(null);
            mapView.removeView(markerLayer);
        }
        mapView = null;
        markerLayer = null;
    }

    private View createMarkerView(final Marker marker, MarkerOptions options) {
        TextView view = new TextView(markerLayer.getContext());
        LatLng p = marker.getPosition();
        String text = p.latitude + ", " + p.longitude;
        view.setText(text);
        view.setContentDescription(text);
        view.setTag(marker.getId());
        view.setBackgroundColor(Color.HSVToColor(new float[]{options.getIconHue(), 1f, 1f}));
        view.setTextColor(Color.BLACK);
        view.setPadding(8, 4, 8, 4);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
                if (!consumed) {
                    // Default handling: centre the camera on the marker.
                    moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraZoom));
                }
            }
        });
        return view;
    }
}

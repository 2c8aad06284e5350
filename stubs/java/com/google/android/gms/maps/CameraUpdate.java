// Stand-in: plain replacement for Google Maps, since Google Play services are absent; no map is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: target and zoom. Built by CameraUpdateFactory. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

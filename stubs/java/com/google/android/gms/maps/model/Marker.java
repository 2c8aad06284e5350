// Stand-in: plain replacement for Google Maps, since Google Play services are absent; no map is drawn.
package com.google.android.gms.maps.model;

/** A marker added to a GoogleMap; created only by GoogleMap.addMarker. */
public final class Marker {
    private final String id;
    private final LatLng position;

    /** Not part of the public API: GoogleMap.addMarker creates markers. */
    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.getPosition();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }
}

// Stand-in: plain replacement for Google Maps, since Google Play services are absent; no map is drawn.
package com.google.android.gms.maps.model;

/** A marker icon; the stand-in only knows the hue of a default marker. */
public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    float getHue() {
        return hue;
    }
}

// Stand-in for Google Play services maps (the real library is not served): a marker icon.
package com.google.android.gms.maps.model;

/**
 * A marker icon. Here it is only the colour of the default pin, given as a hue (0-360).
 */
public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** The pin's hue in degrees (read by the stand-in map to colour the marker view). */
    public float getHue() {
        return hue;
    }
}

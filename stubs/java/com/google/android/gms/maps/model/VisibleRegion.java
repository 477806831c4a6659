// Stand-in for Google Play services maps (the real library is not served): the visible corners.
package com.google.android.gms.maps.model;

/**
 * The four corners of the visible map area (immutable). The map never rotates or tilts, so
 * farLeft is the north-west, farRight the north-east, nearLeft the south-west and nearRight the
 * south-east corner.
 */
public final class VisibleRegion {

    public final LatLng nearLeft;
    public final LatLng nearRight;
    public final LatLng farLeft;
    public final LatLng farRight;

    public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.farRight = farRight;
    }
}

// Stand-in for Google Play services maps (the real library is not served): a camera move.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * An opaque camera move, made by CameraUpdateFactory and applied by GoogleMap.
 */
public final class CameraUpdate {

    static final int POSITION = 0;
    static final int LAT_LNG = 1;
    static final int BOUNDS = 2;
    static final int ZOOM_BY = 3;

    final int kind;
    final CameraPosition position;
    final LatLng latLng;
    final LatLngBounds bounds;
    final int padding;
    final float zoomDelta;

    CameraUpdate(int kind, CameraPosition position, LatLng latLng, LatLngBounds bounds,
                 int padding, float zoomDelta) {
        this.kind = kind;
        this.position = position;
        this.latLng = latLng;
        this.bounds = bounds;
        this.padding = padding;
        this.zoomDelta = zoomDelta;
    }
}

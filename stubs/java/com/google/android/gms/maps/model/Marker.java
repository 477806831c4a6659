// Stand-in for Google Play services maps (the real library is not served): a marker on the map.
package com.google.android.gms.maps.model;

/**
 * A marker created by GoogleMap.addMarker. Identity is the object itself (usable as a HashMap
 * key); the id ("m0", "m1", ...) is unique in the process, also across GoogleMap.clear().
 */
public final class Marker {

    /**
     * The map side of a marker (implemented by the stand-in GoogleMap; not part of the app API).
     */
    public interface Host {
        void showInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final String id;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final Host host;

    /** Called by the stand-in GoogleMap only. */
    public Marker(String id, LatLng position, BitmapDescriptor icon, Host host) {
        this.id = id;
        this.position = position;
        this.icon = icon;
        this.host = host;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    /** The icon given in the MarkerOptions, or null for the default pin. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /**
     * Opens this marker's info window (closing any other), or renders it again if it is already
     * open. Does nothing once the marker has been removed by clear().
     */
    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }
}

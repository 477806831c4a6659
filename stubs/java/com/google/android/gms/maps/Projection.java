// Stand-in for Google Play services maps (the real library is not served): screen <-> lat/lng.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * A snapshot of the camera and the view size. Web Mercator: the world is 256 * 2^zoom pixels
 * wide and high; the map is always north-up.
 */
public final class Projection {

    static final double MAX_LAT = 85.05112877980659;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        double ws = worldSize(camera.zoom);
        double cx = worldX(camera.target.longitude, ws);
        double cy = worldY(camera.target.latitude, ws);
        double north = latFromY(Math.max(0.0, cy - height / 2.0), ws);
        double south = latFromY(Math.min(ws, cy + height / 2.0), ws);
        double west;
        double east;
        if (width >= ws) {
            west = -180.0;
            east = 179.99999999;
        } else {
            west = new LatLng(0, lngFromX(cx - width / 2.0, ws)).longitude;
            east = new LatLng(0, lngFromX(cx + width / 2.0, ws)).longitude;
        }
        LatLng nearLeft = new LatLng(south, west);
        LatLng nearRight = new LatLng(south, east);
        LatLng farLeft = new LatLng(north, west);
        LatLng farRight = new LatLng(north, east);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight);
    }

    /** The pixel in the map view where the point lies (may be outside the view). */
    public Point toScreenLocation(LatLng point) {
        double ws = worldSize(camera.zoom);
        double dx = worldX(point.longitude, ws) - worldX(camera.target.longitude, ws);
        if (dx > ws / 2) {
            dx -= ws;
        } else if (dx < -ws / 2) {
            dx += ws;
        }
        double dy = worldY(point.latitude, ws) - worldY(camera.target.latitude, ws);
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2.0, zoom);
    }

    static double worldX(double lng, double ws) {
        return (lng + 180.0) / 360.0 * ws;
    }

    static double worldY(double lat, double ws) {
        double clamped = Math.max(-MAX_LAT, Math.min(MAX_LAT, lat));
        double s = Math.sin(Math.toRadians(clamped));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * ws;
    }

    static double lngFromX(double x, double ws) {
        return x / ws * 360.0 - 180.0;
    }

    static double latFromY(double y, double ws) {
        double n = Math.PI * (1.0 - 2.0 * y / ws);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}

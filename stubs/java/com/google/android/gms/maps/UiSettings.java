// Stand-in for Google Play services maps (the real library is not served): map UI settings.
package com.google.android.gms.maps;

/**
 * Only keeps the flag; the stand-in map never rotates anyway.
 */
public final class UiSettings {

    private boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }
}

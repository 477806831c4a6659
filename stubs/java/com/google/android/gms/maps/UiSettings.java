// Stand-in for Google Play services maps (the real library is not served): map UI settings.
package com.google.android.gms.maps;

/**
 * Takes the flag and does nothing with it; the stand-in map never rotates anyway.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}

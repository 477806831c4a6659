/*
 * Holds the app's custom permission name for receiving maps as a string constant.
 */
package com.galrario.android.fewoapp;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.galrario.android.fewoapp.permission.MAPS_RECEIVE";
    }
}

package com.galrario.android.fewoapp.events;

/**
 * Event to be send when the drawer opens
 */
public class DrawerOpenEvent {
}

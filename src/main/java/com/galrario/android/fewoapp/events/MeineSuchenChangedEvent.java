package com.galrario.android.fewoapp.events;

/**
 * Event to be send when the saved searched have changed
 */
public class MeineSuchenChangedEvent {

}

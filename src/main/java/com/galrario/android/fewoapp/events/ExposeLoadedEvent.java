package com.galrario.android.fewoapp.events;

/**
 * Event send when the expose was loaded
 */
public class ExposeLoadedEvent {


}

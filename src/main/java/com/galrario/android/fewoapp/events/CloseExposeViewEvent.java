package com.galrario.android.fewoapp.events;

/**
 * Event to close the expose view
 */
public class CloseExposeViewEvent {
}

package com.galrario.android.fewoapp.classes;

/**
 * Placeholder for the list of loaded pictures of ItemAdapter; holds nothing yet.
 */
public class Queue {
}

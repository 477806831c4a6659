package com.galrario.android.fewoapp.events;

/**
 * Event to navigate to the given activity (drawer click or Home)
 */
public class DrawerNavEvent {
	private Class<?> mclass;

	public DrawerNavEvent(Class<?> mclass) {
		this.mclass = mclass;
	}
	public Class<?> getMclass() {
		return mclass;
	}
}

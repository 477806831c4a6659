package com.galrario.android.fewoapp.events;

/**
 * Event send when an item of the list was clicked while the expose view is open
 */
public class ResultItemClickedEvent {
	private int position;

	public ResultItemClickedEvent(int position) {
		this.position = position;
	}
	public int getPosition() {
		return position;
	}
}

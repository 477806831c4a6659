package com.galrario.android.fewoapp.events;

import com.galrario.android.fewoapp.model.Item;

/**
 * Event send when the expose pager shows another position; item may be null
 */
public class ExposeSelectedEvent {
	private int position;
	private Item item;

	public ExposeSelectedEvent(int position, Item item) {
		this.position = position;
		this.item = item;
	}
	public int getPosition() {
		return position;
	}
	public Item getItem() {
		return item;
	}
}

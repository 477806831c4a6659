/*
 * An event that carries either the guid of a changed favourite or undo data. Unset fields keep
 * their defaults: an empty guid, undo false and a position of -1.
 */
package com.galrario.android.fewoapp.events;

public class FavsChangedEvent {
	private String guid = "";
	private boolean undo = false;
	private int lastDeletedPos = -1;
	
	public FavsChangedEvent() {
		/*
		 * leerer konstruktor
		 */
	}
	public FavsChangedEvent(String guid) {
		this.guid = guid;
	}
	/**
	 * This constructor sets only the undo data, so the guid stays empty.
	 */
	public FavsChangedEvent(boolean undo, int lastDeletedPos){
		this.setUndo(undo);
		this.setLastDeletedPos(lastDeletedPos);
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public boolean isUndo() {
		return undo;
	}
	public void setUndo(boolean undo) {
		this.undo = undo;
	}
	public int getLastDeletedPos() {
		return lastDeletedPos;
	}
	public void setLastDeletedPos(int lastDeletedPos) {
		this.lastDeletedPos = lastDeletedPos;
	}

}

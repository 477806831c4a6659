package com.galrario.android.fewoapp.classes;

import com.galrario.android.fewoapp.activities.GlobalApp;
import com.galrario.android.fewoapp.events.FavsChangedEvent;
import com.galrario.android.fewoapp.model.Item;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites (Merkzettel). Every change is saved to the database and posts a FavsChangedEvent.
 * Synchronised, because the database write copies the list on a worker thread.
 */
public class FavItems {

	private static ArrayList<Item> favs = new ArrayList<Item>();
	private static boolean changed = false;
	// the last removed favourite and its position, for undo
	private static Item lastDeleted;
	private static int lastDeletedPos = -1;

	public static synchronized void setFavs(ArrayList<Item> items) {
		favs = items;
	}

	/** Empties the list only; GlobalApp.deleteData clears the database and posts the event. */
	public static synchronized void clear() {
		favs.clear();
		lastDeleted = null;
	}

	public static synchronized void setChanged(boolean c) {
		changed = c;
	}

	public static synchronized boolean isChanged() {
		return changed;
	}

	public static synchronized List<Item> getFavsCopy() {
		return new ArrayList<Item>(favs);
	}

	public static synchronized int size() {
		return favs.size();
	}

	/** null when pos is out of range */
	public static synchronized Item getItem(int pos) {
		return pos >= 0 && pos < favs.size() ? favs.get(pos) : null;
	}

	private static int indexOf(String guid) {
		for (int i = 0; i < favs.size(); i++) {
			if (favs.get(i).getGuid().equals(guid))
				return i;
		}
		return -1;
	}

	public static synchronized boolean contains(String guid) {
		return indexOf(guid) >= 0;
	}

	public static synchronized void addFav(Item item) {
		if (contains(item.getGuid()))
			return;
		favs.add(item);
		Tracker.addToMerkzettel(item.getGuid());
		changed(new FavsChangedEvent(item.getGuid()));
	}

	public static synchronized void removeFav(String guid) {
		int pos = indexOf(guid);
		if (pos < 0)
			return;
		lastDeleted = favs.remove(pos);
		lastDeletedPos = pos;
		Tracker.removeFromMerkzettel(guid);
		changed(new FavsChangedEvent(guid));
	}

	/** Puts the last removed favourite back at its old position. */
	public static synchronized void undo() {
		if (lastDeleted == null || contains(lastDeleted.getGuid()))
			return;
		int pos = Math.min(lastDeletedPos, favs.size());
		favs.add(pos, lastDeleted);
		lastDeleted = null;
		changed(new FavsChangedEvent(true, pos));
	}

	private static void changed(FavsChangedEvent e) {
		changed = true;
		GlobalApp.saveFavs();
		EventBus.getDefault().post(e);
	}
}

package com.galrario.android.fewoapp.classes;

import com.galrario.android.fewoapp.activities.GlobalApp;
import com.galrario.android.fewoapp.events.MeineSuchenChangedEvent;
import com.galrario.android.fewoapp.model.Region;
import com.galrario.android.fewoapp.model.Search;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The saved searches, newest first, identified by Search.hashCode(). Every change is saved to the
 * database and posts a MeineSuchenChangedEvent. Synchronised like FavItems.
 */
public class MeineSuchen {

	private static ArrayList<Search> searches = new ArrayList<Search>();
	private static boolean changed = false;
	// the last removed search and its position, for undo
	private static Search lastDeleted;
	private static int lastDeletedPos = -1;

	public static synchronized void setSearches(ArrayList<Search> s) {
		searches = s;
	}

	/** Empties the list only; GlobalApp.deleteData clears the database and posts the event. */
	public static synchronized void clear() {
		searches.clear();
		lastDeleted = null;
	}

	public static synchronized void setChanged(boolean c) {
		changed = c;
	}

	public static synchronized boolean isChanged() {
		return changed;
	}

	public static synchronized List<Search> getSearchesCopy() {
		return new ArrayList<Search>(searches);
	}

	/** The live list (main thread only) */
	public static List<Search> getSearches() {
		return searches;
	}

	/**
	 * Regions of the saved searches by name, in list order; map and region-less searches are left out.
	 */
	public static synchronized Map<String, Region> getSearchedRegions() {
		Map<String, Region> regions = new LinkedHashMap<String, Region>();
		for (Search s : searches) {
			if (s.getRegion() != null && !s.isFromMap() && !regions.containsKey(s.getRegion().getName()))
				regions.put(s.getRegion().getName(), s.getRegion());
		}
		return regions;
	}

	private static int indexOf(int hash) {
		for (int i = 0; i < searches.size(); i++) {
			if (searches.get(i).hashCode() == hash)
				return i;
		}
		return -1;
	}

	/** Puts the search first; an equal saved search is replaced. */
	public static synchronized void addSearch(Search s) {
		int pos = indexOf(s.hashCode());
		if (pos >= 0)
			searches.remove(pos);
		searches.add(0, s);
		changed();
	}

	public static synchronized void removeSearch(int hash) {
		int pos = indexOf(hash);
		if (pos < 0)
			return;
		lastDeleted = searches.remove(pos);
		lastDeletedPos = pos;
		changed();
	}

	/** Puts the last removed search back at its old position. */
	public static synchronized void undo() {
		if (lastDeleted == null || indexOf(lastDeleted.hashCode()) >= 0)
			return;
		searches.add(Math.min(lastDeletedPos, searches.size()), lastDeleted);
		lastDeleted = null;
		changed();
	}

	public static synchronized void setCountForSearch(int hash, int count) {
		int pos = indexOf(hash);
		if (pos < 0)
			return;
		searches.get(pos).setTotalCount(count);
		searches.get(pos).setTotalCountIsFresh(true);
		changed();
	}

	private static void changed() {
		changed = true;
		GlobalApp.saveSs();
		EventBus.getDefault().post(new MeineSuchenChangedEvent());
	}
}

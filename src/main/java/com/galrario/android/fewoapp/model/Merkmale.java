/*
 * Holds a fixed catalogue of amenity features grouped into five named categories, and each
 * constructor call builds a fresh copy of it. It also converts between that catalogue and lists of
 * numeric feature ids. Selection state lives in each Merkmal: getMerkmalIds reads it out, while
 * setMerkmaleFromIds and deselectAll write it. getMerkmaleZusammenfassung and
 * getKategorieNameForId read only the catalogue and ignore selection. The order in which the
 * constructor adds categories fixes the order of getKats and of the summary string.
 */
package com.galrario.android.fewoapp.model;

import java.util.ArrayList;

public class Merkmale
{
	/**
	 * Public and also returned by getKats, so callers share this same list and can change it.
	 */
	public ArrayList<MerkmalKat> merkmalKats = new ArrayList<MerkmalKat>();
	
	public Merkmale()
	{
		// Each id appears only once across all categories, so an id maps to exactly one category.
		// Ids 1, 72, 16 and 77 are the same values UrlaubsIdee uses as its eqids.
		MerkmalKat lageInfo = new MerkmalKat();
		lageInfo.setName("Lageinfo");
		lageInfo.addMerkmal("am Meer / See", 1);
		lageInfo.addMerkmal("am Strand", 80);
		lageInfo.addMerkmal("in den Bergen", 2);
		lageInfo.addMerkmal("in der Stadt", 4);
		lageInfo.addMerkmal("auf dem Dorf", 79);
		lageInfo.addMerkmal("auf dem Land", 3);
		lageInfo.addMerkmal("in der Ferienanlage", 5);
		merkmalKats.add(lageInfo);
		
		MerkmalKat ausstattungInnen = new MerkmalKat();
		ausstattungInnen.setName("Ausstattung innen");
		ausstattungInnen.addMerkmal("Sat-/ Kabel-TV", 50);
		ausstattungInnen.addMerkmal("Internet", 61);
		ausstattungInnen.addMerkmal("Waschmaschine", 46);
		ausstattungInnen.addMerkmal("Geschirrsp\u00fcler", 40);
		ausstattungInnen.addMerkmal("Klimaanlage", 62);
		ausstattungInnen.addMerkmal("Kamin", 54);
		ausstattungInnen.addMerkmal("Sauna",64);
		merkmalKats.add(ausstattungInnen);
		
		MerkmalKat ausstattungAussen = new MerkmalKat();
		ausstattungAussen.setName("Ausstattung aussen");
		ausstattungAussen.addMerkmal("Terrasse", 35);
		ausstattungAussen.addMerkmal("Balkon", 23);
		ausstattungAussen.addMerkmal("Gartenm\u00f6bel",27);
		ausstattungAussen.addMerkmal("Swimmingpool", 33);
		ausstattungAussen.addMerkmal("Parkplatz", 30);
		ausstattungAussen.addMerkmal("Garten",26);
		ausstattungAussen.addMerkmal("Grillplatz", 28);
		merkmalKats.add(ausstattungAussen);
		
		MerkmalKat freizeit = new MerkmalKat();
		freizeit.setName("Freizeitm\u00f6glichkeiten");
		freizeit.addMerkmal("Golf", 11);
		freizeit.addMerkmal("Angeln",6);
		freizeit.addMerkmal("Fahrradfahren",9);
		freizeit.addMerkmal("Wandern",20);
		freizeit.addMerkmal("Tennis",19);
		freizeit.addMerkmal("Ski",16);
		merkmalKats.add(freizeit);
		
		MerkmalKat eignung = new MerkmalKat();
		eignung.setName("Besondere Eignung");
		eignung.addMerkmal("Kinder willkommen", 72);
		eignung.addMerkmal("Haustiere erlaubt", 77);
		eignung.addMerkmal("Nichtraucher",73);
		eignung.addMerkmal("geeignet f\u00fcr Allergiker",74);
		eignung.addMerkmal("geeignet f\u00fcr Senioren",76);
		eignung.addMerkmal("rollstuhlgerecht",75);
		eignung.addMerkmal("Hunde erlaubt", 78);
		merkmalKats.add(eignung);
	}
	
	public ArrayList<MerkmalKat> getKats()
	{
		return merkmalKats;
	}
	
	/**
	 * Collects selected ids in category order, then in insertion order within a category; an empty
	 * list means nothing is selected.
	 */
	public ArrayList<Integer> getMerkmalIds()
	{
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (MerkmalKat mk : merkmalKats)
		{
			for (Merkmal m : mk.getEinzelMerkmale())
			{
				if (m.isSelected())
					ids.add(m.getId());
			}
		}
		
		return ids;
	}
	
	/**
	 * Only sets flags and never clears them, so call deselectAll first to replace a selection. Ids
	 * not in the catalogue are ignored, and null or empty input leaves everything unchanged.
	 */
	public void setMerkmaleFromIds(ArrayList<Integer> ids)
	{
		if (ids == null || ids.size()== 0)
			return;
		
		for (MerkmalKat mk : merkmalKats)
		{
			for (Merkmal m : mk.getEinzelMerkmale())
			{
				for (int id : ids)
				{
					if (id == m.getId()){
						m.setSelected(true);
					}
				}
			}
		}
	}
	
	/**
	 * ids must not be null. Counts how many ids fall in each category and counts a duplicate id
	 * twice. For ids [1, 80, 50] the result is "Lageinfo:2,Ausstattung innen:1,Ausstattung
	 * aussen:0,Freizeitmöglichkeiten:0,Besondere Eignung:0," with a trailing comma.
	 */
	public String getMerkmaleZusammenfassung(ArrayList<Integer> ids)
	{
		String s ="";
		for (MerkmalKat mk : merkmalKats)
		{
			s += mk.getName() + ":";
			int count = 0;
			for (Merkmal m : mk.getEinzelMerkmale())
			{
				for (int id : ids)
				{
					if (id == m.getId())
						count++;
				}
			}
			
			s += count + ",";
		}	
		return s;
	}
	
	/**
	 * Returns the name of the category that holds the id, or an empty string when no feature has
	 * it.
	 */
	public String getKategorieNameForId(int id)
	{
		for (MerkmalKat mk : merkmalKats)
		{
			for (Merkmal m : mk.getEinzelMerkmale())
			{
				if (m.getId() == id)
					return mk.getName();
			}
		}
		return "";
	}
	
	/**
	 * Clears every feature except the one whose id is toKeep; that flag is left as it was, not
	 * set. Passing an id outside the catalogue clears all of them.
	 */
	public void deselectAll(int toKeep)
	{
		for (MerkmalKat mk : merkmalKats)
		{
			for (Merkmal m : mk.getEinzelMerkmale())
			{
				if (m.getId() != toKeep)
					m.setSelected(false);
			}
		}
	}
}

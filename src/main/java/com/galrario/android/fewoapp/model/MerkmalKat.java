package com.galrario.android.fewoapp.model;

import java.util.ArrayList;

/**
 * A named category of features, in the order they were added.
 */
public class MerkmalKat
{
	private String name = "";
	private ArrayList<Merkmal> einzelMerkmale = new ArrayList<Merkmal>();

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Adds an unselected feature.
	 */
	public void addMerkmal(String name, int id)
	{
		einzelMerkmale.add(new Merkmal(name, id));
	}

	public ArrayList<Merkmal> getEinzelMerkmale()
	{
		return einzelMerkmale;
	}
}

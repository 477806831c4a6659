package com.galrario.android.fewoapp.model;

/**
 * One selectable feature of the Merkmale catalogue; the id is the server's feature ("eq") id.
 */
public class Merkmal
{
	private String name;
	private int id;
	private boolean selected = false;

	public Merkmal(String name, int id)
	{
		this.name = name;
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public int getId()
	{
		return id;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
}

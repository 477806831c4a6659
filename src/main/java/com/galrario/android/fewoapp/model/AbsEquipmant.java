package com.galrario.android.fewoapp.model;

import java.io.Serializable;

/**
 * Base of the entries in the equipment lists of a listing (kitchen, living room, interior,
 * exterior, leisure, other); each entry is one line of text.
 */
public abstract class AbsEquipmant implements Serializable
{

	private static final long serialVersionUID = -2714035585741120345L;

	private String description = "";

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
}

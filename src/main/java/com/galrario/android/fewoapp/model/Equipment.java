package com.galrario.android.fewoapp.model;

/**
 * The one concrete equipment entry used by every equipment list of an Expose.
 */
public class Equipment extends AbsEquipmant
{

	private static final long serialVersionUID = 6120684271893340957L;

	public Equipment(String description)
	{
		setDescription(description);
	}
}

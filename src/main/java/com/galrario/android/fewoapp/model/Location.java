/*
 * Holds a listing's position in degrees and a text about its surroundings; Item stores it as a
 * serialized ORMLite blob.
 */
package com.galrario.android.fewoapp.model;

import java.io.Serializable;

/**
 * Position of a listing and a short description of its surroundings.
 */
public class Location implements Serializable
{

	private static final long serialVersionUID = -3026239342489546536L;

	private String description = "";
	/**
	 * Latitude and longitude start at 0.0, which is also what parseItem sets when the JSON lacks
	 * them, so a missing position reads as 0.0/0.0.
	 */
	private double latitude;
	private double longitude;

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}
}

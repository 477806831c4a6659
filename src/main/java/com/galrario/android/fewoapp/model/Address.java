/*
 * Holds the four text parts of a listing's postal address; Item stores it as a serialized ORMLite
 * blob, so its fields and serialVersionUID are part of the saved favourites rows.
 */
package com.galrario.android.fewoapp.model;

import java.io.Serializable;

/**
 * Postal address of a listing. Strings are never null ("" when unknown).
 */
public class Address implements Serializable
{

	/**
	 * Changing this value makes address blobs already stored in favourites rows fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 2671521945691753783L;

	private String street = "";
	private String zip = "";
	private String city = "";
	private String country = "";

	public String getStreet()
	{
		return street;
	}

	public void setStreet(String street)
	{
		this.street = street;
	}

	public String getZip()
	{
		return zip;
	}

	public void setZip(String zip)
	{
		this.zip = zip;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public String getCountry()
	{
		return country;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}
}

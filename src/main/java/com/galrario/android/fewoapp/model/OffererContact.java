/*
 * Holds the offerer's name, company, postal address and phone as plain strings, each "" by
 * default. Expose creates one instance along with itself, and its filterStrings trims all seven
 * fields in place and replaces nulls by "".
 */
package com.galrario.android.fewoapp.model;

import java.io.Serializable;

/**
 * Contact data of the offerer as shown in the listing. The phone may carry "(kostenlos)".
 */
public class OffererContact implements Serializable
{

	/**
	 * Travels inside a serialized Expose, so changing this value makes exposes serialized earlier
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = -651203574895259915L;

	private String firstName = "";
	private String lastName = "";
	private String company = "";
	private String street = "";
	private String zip = "";
	private String city = "";
	/**
	 * Kept as free text rather than a number, so any suffix text after the digits is kept as it
	 * is.
	 */
	private String phone = "";

	public String getFirstName()
	{
		return firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public String getCompany()
	{
		return company;
	}

	public void setCompany(String company)
	{
		this.company = company;
	}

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

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}
}

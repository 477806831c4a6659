package com.galrario.android.fewoapp.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The user's data from the enquiry form, persisted by ORMLite in table "Contact" so the form can
 * be prefilled next time. Arrival and departure are kept as the displayed strings
 * (Tools.shortFormater).
 */
@DatabaseTable(tableName = "Contact")
public class Contact implements Serializable
{

	private static final long serialVersionUID = -1938476120581920347L;

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String lastName = "";

	@DatabaseField
	private String email = "";

	@DatabaseField
	private String arrivalDate = "";

	@DatabaseField
	private String departureDate = "";

	@DatabaseField
	private int adults = 0;

	@DatabaseField
	private int numberOfChildren = 0;

	@DatabaseField
	private int totalNumberOfPeople = 0;

	@DatabaseField
	private String message = "";

	public Contact()
	{
	}

	/**
	 * Built from the form fields only, without the generated id, so a freshly filled form and the
	 * saved copy with the same content have the same hash.
	 */
	@Override
	public int hashCode()
	{
		return new HashCodeBuilder(17, 37).append(lastName).append(email).append(arrivalDate)
				.append(departureDate).append(adults).append(numberOfChildren)
				.append(totalNumberOfPeople).append(message).toHashCode();
	}

	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getArrivalDate()
	{
		return arrivalDate;
	}

	public void setArrivalDate(String arrivalDate)
	{
		this.arrivalDate = arrivalDate;
	}

	public String getDepartureDate()
	{
		return departureDate;
	}

	public void setDepartureDate(String departureDate)
	{
		this.departureDate = departureDate;
	}

	public int getAdults()
	{
		return adults;
	}

	public void setAdults(int adults)
	{
		this.adults = adults;
	}

	public int getNumberOfChildren()
	{
		return numberOfChildren;
	}

	public void setNumberOfChildren(int numberOfChildren)
	{
		this.numberOfChildren = numberOfChildren;
	}

	public int getTotalNumberOfPeople()
	{
		return totalNumberOfPeople;
	}

	public void setTotalNumberOfPeople(int totalNumberOfPeople)
	{
		this.totalNumberOfPeople = totalNumberOfPeople;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
}

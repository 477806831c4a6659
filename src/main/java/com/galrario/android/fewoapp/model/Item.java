package com.galrario.android.fewoapp.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Short form of a listing as shown in result lists, on the map and in the Merkzettel. Persisted by
 * ORMLite in table "Item" (the favourites), so every field shown there is a column or a
 * serialized blob. The app identifies items by guid.
 */
@DatabaseTable(tableName = "Item")
public class Item implements Serializable
{

	private static final long serialVersionUID = 2291457731865230142L;

	/**
	 * Row id in the favourites table. Generated, so the rows come back in the order they were
	 * written (as with Search).
	 */
	@DatabaseField(generatedId = true)
	private int dbId;

	@DatabaseField
	private String guid = "";

	@DatabaseField
	private String onlineId = "";

	@DatabaseField
	private String title = "";

	@DatabaseField
	private int stars = 0;

	@DatabaseField
	private int personsMax = 0;

	@DatabaseField
	private Integer bedrooms = 0;

	@DatabaseField
	private int bathrooms = 0;

	/**
	 * Never null; a url containing "nopicthumb" stands for "no picture".
	 */
	@DatabaseField
	private String bigUrl = "";

	/**
	 * Never null; "" means no picture.
	 */
	@DatabaseField
	private String thumbnailUrl = "";

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private Location location = new Location();

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private Address address = new Address();

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private Price price = new Price();

	public Item()
	{
	}

	public String getGuid()
	{
		return guid;
	}

	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	public String getOnlineId()
	{
		return onlineId;
	}

	public void setOnlineId(String onlineId)
	{
		this.onlineId = onlineId;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public int getStars()
	{
		return stars;
	}

	public void setStars(int stars)
	{
		this.stars = stars;
	}

	public int getPersonsMax()
	{
		return personsMax;
	}

	public void setPersonsMax(int personsMax)
	{
		this.personsMax = personsMax;
	}

	public Integer getBedrooms()
	{
		return bedrooms;
	}

	public void setBedrooms(Integer bedrooms)
	{
		this.bedrooms = bedrooms;
	}

	public int getBathrooms()
	{
		return bathrooms;
	}

	public void setBathrooms(int bathrooms)
	{
		this.bathrooms = bathrooms;
	}

	public String getBigUrl()
	{
		return bigUrl;
	}

	public void setBigUrl(String bigUrl)
	{
		this.bigUrl = bigUrl;
	}

	public String getThumbnailUrl()
	{
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl)
	{
		this.thumbnailUrl = thumbnailUrl;
	}

	public Location getLocation()
	{
		return location;
	}

	public void setLocation(Location location)
	{
		this.location = location;
	}

	public Address getAddress()
	{
		return address;
	}

	public void setAddress(Address address)
	{
		this.address = address;
	}

	public Price getPrice()
	{
		return price;
	}

	public void setPrice(Price price)
	{
		this.price = price;
	}
}

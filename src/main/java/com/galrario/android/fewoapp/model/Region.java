/*
 * Describes a search region, stored in the ORMLite table "Region" and also Java-serializable so
 * that a Search can embed it as one serialized column. It carries country and region identifiers,
 * a parent region name, a city flag and an optional bounding GeoRectangle. Hashing combines the id
 * with the rectangle edges, and ordering compares names after Tools.removeUmlauts. The
 * locally-saved flag and the extra property map are not table columns.
 */
package com.galrario.android.fewoapp.model;

import com.galrario.android.fewoapp.classes.Tools;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

@DatabaseTable(tableName = "Region")
public class Region implements Comparable<Region>, Serializable
{

	private static final long serialVersionUID = -7988685379418126092L;

	/**
	 * Primary key set by the caller, not generated by the database.
	 */
	@DatabaseField(id=true)
	private Integer id;
	
	@DatabaseField
	private String country;
	
	@DatabaseField
	private String countryId;
	
	@DatabaseField
	private String regionId;

	@DatabaseField
	private boolean isCity = false;
	
	@DatabaseField
	private String parentRegionName;
	
	/**
	 * Stored as one serialized column, so its edges can't be queried as separate columns.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private GeoRectangle geoRectangle;

	@DatabaseField
	private String name;
	
	
	// habe ich lokal gespeichert? setze dann ein flag...
	private boolean isLocallySaved = false;

	/**
	 * Not a database column; holds extra name/value pairs, and setAdditionalProperties replaces
	 * any earlier value stored under the same name.
	 */
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	/**
	 * Combines the id with the four rectangle edges when a rectangle is set, so two regions with
	 * the same id but different bounds hash differently. Search.hashCode feeds this value into its
	 * own hash.
	 */
	@Override
    public int hashCode()
    {
        HashCodeBuilder hcb = new HashCodeBuilder(13, 89).append(id);
        if (geoRectangle != null)
        {
            hcb.append(geoRectangle.getLeft())
                    .append(geoRectangle.getRight())
                    .append(geoRectangle.getTop())
                    .append(geoRectangle.getBottom());
        }

        return hcb.toHashCode();
    }

    public String getParentRegionName()
    {
        return parentRegionName;
    }

    public void setParentRegionName(String parentRegionName)
    {
        this.parentRegionName = parentRegionName;
    }

    public boolean isCity()
    {
        return isCity;
    }

    public void setCity(boolean isCity)
    {
        this.isCity = isCity;
    }

    public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public String getCountry()
	{
		return country;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	public String getCountryId()
	{
		return countryId;
	}

	public void setCountryId(String countryId)
	{
		this.countryId = countryId;
	}

	public GeoRectangle getGeoRectangle()
	{
		return geoRectangle;
	}

	public void setGeoRectangle(GeoRectangle geoRectangle)
	{
		this.geoRectangle = geoRectangle;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getRegionId()
	{
		return regionId;
	}

	public void setRegionId(String regionId)
	{
		this.regionId = regionId;
	}

	@Override
	public String toString()
	{
		return ToStringBuilder.reflectionToString(this);
	}

	public Map<String, Object> getAdditionalProperties()
	{
		return this.additionalProperties;
	}

	public void setAdditionalProperties(String name, Object value)
	{
		this.additionalProperties.put(name, value);
	}

	/**
	 * Compares names with plain String.compareTo after Tools.removeUmlauts. The order is therefore
	 * case-sensitive by character code and depends on whatever text removeUmlauts returns.
	 */
	@Override
	public int compareTo(Region o)
	{
		String n1 = Tools.removeUmlauts(this.name);
		String n2 = Tools.removeUmlauts(o.getName());
		return (n1.compareTo(n2));
	}

	public boolean isLocallySaved()
	{
		return isLocallySaved;
	}

	public void setLocallySaved(boolean isLocallySaved)
	{
		this.isLocallySaved = isLocallySaved;
	}

}

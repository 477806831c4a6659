/*
 * Holds one seasonal price entry, stored in the ORMLite table "SeasonalPrice" and also
 * Java-serializable. The validity range is kept twice, once as Dates and once as display texts,
 * and the price and payment interval are plain text. Nothing here keeps the Date and text forms in
 * step. The extra property map is not a table column.
 */
package com.galrario.android.fewoapp.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@DatabaseTable(tableName = "SeasonalPrice")
public class SeasonalPrice implements Serializable
{

	private static final long serialVersionUID = -3802428934722981909L;

	/**
	 * Primary key set by the caller, not generated by the database.
	 */
	@DatabaseField(id=true)
	private Integer id;
	
	@DatabaseField
	private String description;

	@DatabaseField
	private String paymentInterval;
	
	@DatabaseField
	private String priceText;

	/**
	 * validFrom and validTo may be null. Nothing here orders them or ties them to their text
	 * fields.
	 */
	@DatabaseField
	private Date validFrom;

	@DatabaseField
	private String validFromText;
	
	@DatabaseField
	private Date validTo;
	
	@DatabaseField
	private String validToText;

	/**
	 * Not a database column. setAdditionalProperties puts one entry, replacing any earlier value
	 * under the same name, and getAdditionalProperties returns this live map.
	 */
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getPaymentInterval()
	{
		return paymentInterval;
	}

	public void setPaymentInterval(String paymentInterval)
	{
		this.paymentInterval = paymentInterval;
	}

	public String getPriceText()
	{
		return priceText;
	}

	public void setPriceText(String priceText)
	{
		this.priceText = priceText;
	}

	public Date getValidFrom()
	{
		return validFrom;
	}

	public void setValidFrom(Date validFrom)
	{
		this.validFrom = validFrom;
	}

	public String getValidFromText()
	{
		return validFromText;
	}

	public void setValidFromText(String validFromText)
	{
		this.validFromText = validFromText;
	}

	public Date getValidTo()
	{
		return validTo;
	}

	public void setValidTo(Date validTo)
	{
		this.validTo = validTo;
	}

	public String getValidToText()
	{
		return validToText;
	}

	public void setValidToText(String validToText)
	{
		this.validToText = validToText;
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

}

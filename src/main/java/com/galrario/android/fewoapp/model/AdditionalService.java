/*
 * Holds one extra service of a listing as four display strings, each starting as "", so a getter
 * only returns null if a setter was given null; Expose keeps a list of these.
 */
package com.galrario.android.fewoapp.model;

import java.io.Serializable;

/**
 * An extra service with its price, e.g. "Endreinigung", "60 €", "pro Aufenthalt", "einmalig".
 */
public class AdditionalService implements Serializable
{

	private static final long serialVersionUID = -3521289658049934810L;

	private String description = "";
	private String priceText = "";
	private String paymentInterval = "";
	/**
	 * No rule here ties priceTimeCharging to paymentInterval; all four strings are stored exactly
	 * as given and nothing parses or checks them.
	 */
	private String priceTimeCharging = "";

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getPriceText()
	{
		return priceText;
	}

	public void setPriceText(String priceText)
	{
		this.priceText = priceText;
	}

	public String getPaymentInterval()
	{
		return paymentInterval;
	}

	public void setPaymentInterval(String paymentInterval)
	{
		this.paymentInterval = paymentInterval;
	}

	public String getPriceTimeCharging()
	{
		return priceTimeCharging;
	}

	public void setPriceTimeCharging(String priceTimeCharging)
	{
		this.priceTimeCharging = priceTimeCharging;
	}
}

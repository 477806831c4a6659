package com.galrario.android.fewoapp.model;

import java.io.Serializable;

/**
 * Price shown in lists and the listing, e.g. priceText "ab 95 €" and paymentIntervalShort "/ Nacht".
 */
public class Price implements Serializable
{

	private static final long serialVersionUID = -3720958657989204912L;

	private String priceText = "";
	private String paymentIntervalShort = "";

	public String getPriceText()
	{
		return priceText;
	}

	public void setPriceText(String priceText)
	{
		this.priceText = priceText;
	}

	public String getPaymentIntervalShort()
	{
		return paymentIntervalShort;
	}

	public void setPaymentIntervalShort(String paymentIntervalShort)
	{
		this.paymentIntervalShort = paymentIntervalShort;
	}
}

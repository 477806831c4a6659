package com.galrario.android.fewoapp.model;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A text block of a listing (may contain simple HTML); never null.
 */
public class Description implements Serializable
{

	private static final long serialVersionUID = -2875293200062377941L;

	private String text = "";

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	@Override
	public String toString()
	{
		return ToStringBuilder.reflectionToString(this);
	}
}

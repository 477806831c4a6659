package com.galrario.android.fewoapp.model;

import java.io.Serializable;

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
}

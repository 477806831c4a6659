package com.galrario.android.fewoapp.model;

import java.io.Serializable;

/**
 * A star certificate; the url points to a .jpg image or to a PDF.
 */
public class StarCertification implements Serializable
{

	private static final long serialVersionUID = -172237242060633201L;

	private String url = "";
	private String description = "";

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
}

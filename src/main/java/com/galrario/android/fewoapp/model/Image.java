/*
 * Holds the url and title of one listing picture; Expose.filterStrings trims both and turns null
 * into "".
 */
package com.galrario.android.fewoapp.model;

import java.io.Serializable;

/**
 * One picture of a listing.
 */
public class Image implements Serializable
{

	private static final long serialVersionUID = 3102228744887297882L;

	private String url = "";
	private String title = "";

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
}

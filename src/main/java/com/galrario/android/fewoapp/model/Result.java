package com.galrario.android.fewoapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One or more pages of a search result. Pages are numbered from 1; lastLoadedPage is the page of
 * the latest response merged in, lastPage the number of the last page on the server.
 */
public class Result implements Serializable
{

	private static final long serialVersionUID = -5473304690170153528L;

	/**
	 * Never null.
	 */
	private ArrayList<Item> items = new ArrayList<Item>();

	private int lastLoadedPage = 0;

	private int lastPage = 0;

	private int totalCount = 0;

	public List<Item> getItems()
	{
		return items;
	}

	/**
	 * Appends the items of a further page.
	 */
	public void addItems(List<Item> more)
	{
		if (more != null)
			items.addAll(more);
	}

	public int getLastLoadedPage()
	{
		return lastLoadedPage;
	}

	public void setLastLoadedPage(int lastLoadedPage)
	{
		this.lastLoadedPage = lastLoadedPage;
	}

	public int getLastPage()
	{
		return lastPage;
	}

	public void setLastPage(int lastPage)
	{
		this.lastPage = lastPage;
	}

	public int getTotalCount()
	{
		return totalCount;
	}

	public void setTotalCount(int totalCount)
	{
		this.totalCount = totalCount;
	}
}

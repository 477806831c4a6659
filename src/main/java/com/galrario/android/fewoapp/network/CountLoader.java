package com.galrario.android.fewoapp.network;

import android.content.Context;

import com.galrario.android.fewoapp.model.Search;

import org.json.JSONObject;

/**
 * Counts the hits of a search without loading items. Delivers -1 on failure, never null.
 */
public class CountLoader extends BackendLoader<Integer>
{
	private final Search search;
	private final boolean map;

	public CountLoader(Context context, Search search)
	{
		this(context, search, false);
	}

	/**
	 * map: count inside the rectangle of the search region (map view).
	 */
	public CountLoader(Context context, Search search, boolean map)
	{
		super(context);
		this.search = search;
		this.map = map;
	}

	@Override
	public Integer loadInBackground()
	{
		JSONObject o = getJson("api/count?" + searchQuery(search, map));
		return o == null ? -1 : o.optInt("totalCount", -1);
	}
}

package com.galrario.android.fewoapp.network;

import android.content.Context;

import com.galrario.android.fewoapp.classes.Log;
import com.galrario.android.fewoapp.model.Result;
import com.galrario.android.fewoapp.model.Search;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page (1-based) of the items of a search. Delivers null on failure, otherwise a Result
 * with lastLoadedPage = page, lastPage, totalCount and the items of that page.
 */
public class ItemLoader extends BackendLoader<Result>
{
	private final Search search;
	private final int page;
	private final int pageSize;
	private final boolean map;

	public ItemLoader(Context context, Search search, int page, int pageSize)
	{
		this(context, search, page, pageSize, false);
	}

	/**
	 * map: search the rectangle of the search region (map view) rather than the region itself.
	 */
	public ItemLoader(Context context, Search search, int page, int pageSize, boolean map)
	{
		super(context);
		this.search = search;
		this.page = page;
		this.pageSize = pageSize;
		this.map = map;
	}

	@Override
	public Result loadInBackground()
	{
		String q = searchQuery(search, map);
		JSONObject o = getJson("api/search?" + q + (q.equals("") ? "" : "&") + "page=" + page + "&pageSize=" + pageSize);
		if (o == null)
			return null;
		try
		{
			Result r = new Result();
			r.setLastLoadedPage(page);
			r.setLastPage(o.getInt("lastPage"));
			r.setTotalCount(o.getInt("totalCount"));
			JSONArray items = o.getJSONArray("items");
			for (int i = 0; i < items.length(); i++)
				r.getItems().add(parseItem(items.getJSONObject(i)));
			return r;
		} catch (JSONException e)
		{
			Log.e(TAG, "Bad search answer", e);
			return null;
		}
	}
}

package com.galrario.android.fewoapp.network;

import android.content.Context;

import com.galrario.android.fewoapp.classes.Log;
import com.galrario.android.fewoapp.model.Region;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Region lookups: countries, the regions of a country, the cities of a region, places matching a
 * text, or the places containing a point (most specific first). Delivers null on failure and an
 * empty list when nothing matches.
 */
public class RegionLoader extends BackendLoader<ArrayList<Region>>
{
	private final String path;

	/**
	 * With a query: places whose name contains it. Otherwise the children of parent (countries
	 * when parent is null; all cities below parent when cities is true). An ideeId above 0 keeps
	 * only places with listings of that holiday idea.
	 */
	public RegionLoader(Context context, Region parent, boolean cities, String query, int ideeId)
	{
		super(context);
		String p;
		if (query != null)
			p = "q=" + enc(query.trim());
		else
			p = (parent == null ? "" : "parent=" + enc(parent.getRegionId())) + (cities ? "&cities=1" : "");
		if (ideeId > 0)
			p += "&ideeId=" + ideeId;
		path = "api/regions?" + p;
	}

	public RegionLoader(Context context, double lat, double lon)
	{
		super(context);
		path = "api/regions?lat=" + lat + "&lon=" + lon;
	}

	@Override
	public ArrayList<Region> loadInBackground()
	{
		JSONObject o = getJson(path);
		if (o == null)
			return null;
		try
		{
			ArrayList<Region> list = new ArrayList<Region>();
			JSONArray a = o.getJSONArray("regions");
			for (int i = 0; i < a.length(); i++)
				list.add(parseRegion(a.getJSONObject(i)));
			return list;
		} catch (JSONException e)
		{
			Log.e(TAG, "Bad regions answer", e);
			return null;
		}
	}
}

package com.galrario.android.fewoapp.network;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.galrario.android.fewoapp.classes.Log;
import com.galrario.android.fewoapp.classes.Settings;
import com.galrario.android.fewoapp.model.GeoRectangle;
import com.galrario.android.fewoapp.model.Item;
import com.galrario.android.fewoapp.model.Region;
import com.galrario.android.fewoapp.model.Search;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the loaders of this package and home of their shared HTTP and JSON code. A loader starts
 * itself when the LoaderManager starts it (nobody calls forceLoad) and keeps its result, so a
 * restart redelivers it instead of loading again. Requests go to Settings.baseUrl + path; answers
 * are JSON (see the backend stand-in in stubs/java/backend).
 */
abstract class BackendLoader<D> extends AsyncTaskLoader<D>
{
	static final String TAG = "NET";
	private static final int TIMEOUT_MS = 15000;

	private D result;
	private boolean hasResult = false;

	BackendLoader(Context context)
	{
		super(context);
	}

	@Override
	protected void onStartLoading()
	{
		if (hasResult)
			deliverResult(result);
		else
			forceLoad();
	}

	@Override
	public void deliverResult(D data)
	{
		result = data;
		hasResult = true;
		if (isStarted())
			super.deliverResult(data);
	}

	@Override
	protected void onReset()
	{
		super.onReset();
		cancelLoad();
		result = null;
		hasResult = false;
	}

	/**
	 * Status code and body of an answer.
	 */
	static class Response
	{
		final int status;
		final String body;

		Response(int status, String body)
		{
			this.status = status;
			this.body = body;
		}
	}

	/**
	 * GET (postBody null) or POST of a form-encoded body. Returns null when the server cannot be
	 * reached.
	 */
	static Response request(String path, String postBody)
	{
		HttpURLConnection c = null;
		try
		{
			c = (HttpURLConnection) new URL(Settings.baseUrl + path).openConnection();
			c.setConnectTimeout(TIMEOUT_MS);
			c.setReadTimeout(TIMEOUT_MS);
			if (postBody != null)
			{
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = c.getOutputStream();
				os.write(postBody.getBytes("UTF-8"));
				os.close();
			}
			int status = c.getResponseCode();
			InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			if (in != null)
			{
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0)
					bos.write(buf, 0, n);
				in.close();
			}
			Log.d(TAG, status + " " + path);
			return new Response(status, bos.toString("UTF-8"));
		} catch (IOException e)
		{
			Log.e(TAG, "Request failed: " + path, e);
			return null;
		} finally
		{
			if (c != null)
				c.disconnect();
		}
	}

	/**
	 * The JSON object of a 200 answer to a GET, or null on any failure.
	 */
	static JSONObject getJson(String path)
	{
		Response r = request(path, null);
		if (r == null || r.status != 200)
			return null;
		try
		{
			return new JSONObject(r.body);
		} catch (JSONException e)
		{
			Log.e(TAG, "Bad JSON from " + path, e);
			return null;
		}
	}

	static String enc(String s)
	{
		try
		{
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	static String formatDate(Date d)
	{
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
	}

	/**
	 * Parses "yyyy-MM-dd" (local midnight); null for "" or bad input.
	 */
	static Date parseDate(String s)
	{
		try
		{
			return s.equals("") ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(s);
		} catch (ParseException e)
		{
			return null;
		}
	}

	/**
	 * Query parameters of a search (without page). The region goes as its rectangle in map mode,
	 * for searches taken from the map, for rectangle-only regions (regionId "") and for cities (a
	 * city carries the regionId of its region); otherwise as its regionId. A null search or region
	 * means no restriction.
	 */
	static String searchQuery(Search s, boolean map)
	{
		StringBuilder q = new StringBuilder();
		if (s == null)
			return "";
		Region r = s.getRegion();
		if (r != null)
		{
			String regionId = r.getRegionId() == null ? "" : r.getRegionId();
			GeoRectangle g = r.getGeoRectangle();
			if (g != null && (map || s.isFromMap() || regionId.equals("") || r.isCity()))
				q.append("&top=").append(g.getTop()).append("&left=").append(g.getLeft())
						.append("&bottom=").append(g.getBottom()).append("&right=").append(g.getRight());
			else if (!regionId.equals(""))
				q.append("&region=").append(enc(regionId));
		}
		if (s.getMinPersons() > 0)
			q.append("&persons=").append(s.getMinPersons());
		if (s.getMinBedrooms() > 0)
			q.append("&bedroomsMin=").append(s.getMinBedrooms());
		if (s.getMaxBedrooms() > 0)
			q.append("&bedroomsMax=").append(s.getMaxBedrooms());
		if (s.getMinPricePerNight() > 0)
			q.append("&priceMin=").append(s.getMinPricePerNight());
		if (s.getMaxPricePerNight() > 0)
			q.append("&priceMax=").append(s.getMaxPricePerNight());
		if (s.getHousetype() > 0)
			q.append("&houseType=").append(s.getHousetype());
		if (s.getIdeeId() > 0)
			q.append("&ideeId=").append(s.getIdeeId());
		if (s.getSortby() > 0)
			q.append("&sort=").append(s.getSortby());
		if (s.getStartTime() != null)
			q.append("&from=").append(formatDate(s.getStartTime()));
		if (s.getEndTime() != null)
			q.append("&to=").append(formatDate(s.getEndTime()));
		if (s.getMerkmalIds() != null && !s.getMerkmalIds().isEmpty())
		{
			StringBuilder f = new StringBuilder();
			for (Integer id : s.getMerkmalIds())
				f.append(f.length() > 0 ? "," : "").append(id);
			q.append("&features=").append(f);
		}
		return q.length() > 0 ? q.substring(1) : "";
	}

	/**
	 * A string member, "" when missing or null.
	 */
	static String str(JSONObject o, String key)
	{
		return o == null || o.isNull(key) ? "" : o.optString(key, "");
	}

	/**
	 * The object member, or an empty object when missing.
	 */
	static JSONObject obj(JSONObject o, String key)
	{
		JSONObject r = o.optJSONObject(key);
		return r == null ? new JSONObject() : r;
	}

	/**
	 * The array member, or an empty array when missing.
	 */
	static JSONArray arr(JSONObject o, String key)
	{
		JSONArray r = o.optJSONArray(key);
		return r == null ? new JSONArray() : r;
	}

	static Item parseItem(JSONObject o)
	{
		Item i = new Item();
		i.setGuid(str(o, "guid"));
		i.setOnlineId(str(o, "onlineId"));
		i.setTitle(str(o, "title"));
		i.setStars(o.optInt("stars"));
		i.setPersonsMax(o.optInt("personsMax"));
		i.setBedrooms(o.optInt("bedrooms"));
		i.setBathrooms(o.optInt("bathrooms"));
		i.setBigUrl(str(o, "bigUrl"));
		i.setThumbnailUrl(str(o, "thumbnailUrl"));
		JSONObject l = obj(o, "location");
		i.getLocation().setDescription(str(l, "description"));
		i.getLocation().setLatitude(l.optDouble("latitude", 0));
		i.getLocation().setLongitude(l.optDouble("longitude", 0));
		JSONObject a = obj(o, "address");
		i.getAddress().setStreet(str(a, "street"));
		i.getAddress().setZip(str(a, "zip"));
		i.getAddress().setCity(str(a, "city"));
		i.getAddress().setCountry(str(a, "country"));
		JSONObject p = obj(o, "price");
		i.getPrice().setPriceText(str(p, "priceText"));
		i.getPrice().setPaymentIntervalShort(str(p, "paymentIntervalShort"));
		return i;
	}

	static Region parseRegion(JSONObject o)
	{
		Region r = new Region();
		r.setId(o.optInt("id"));
		r.setRegionId(str(o, "regionId"));
		r.setName(str(o, "name"));
		r.setCountry(str(o, "country"));
		r.setCountryId(str(o, "countryId"));
		r.setCity(o.optBoolean("isCity"));
		r.setParentRegionName(str(o, "parentRegionName"));
		JSONObject g = obj(o, "rect");
		GeoRectangle rect = new GeoRectangle();
		rect.setTop(g.optDouble("top", 0));
		rect.setLeft(g.optDouble("left", 0));
		rect.setBottom(g.optDouble("bottom", 0));
		rect.setRight(g.optDouble("right", 0));
		r.setGeoRectangle(rect);
		return r;
	}
}

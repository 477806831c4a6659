package com.galrario.android.fewoapp.network;

import android.content.Context;

import com.galrario.android.fewoapp.classes.Log;
import com.galrario.android.fewoapp.model.AllDays;
import com.galrario.android.fewoapp.model.OneMonth;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Loads the availability calendar of a listing: per month the free, reserved and unknown days,
 * flattened into one day list in date order. Delivers null on failure; an empty day list when the
 * listing has no calendar.
 */
public class DaysLoader extends BackendLoader<AllDays>
{
	private final String onlineId;

	public DaysLoader(Context context, String onlineId)
	{
		super(context);
		this.onlineId = onlineId;
	}

	@Override
	public AllDays loadInBackground()
	{
		JSONObject o = getJson("api/days/" + enc(onlineId));
		if (o == null)
			return null;
		try
		{
			List<OneMonth> months = new ArrayList<OneMonth>();
			JSONArray a = o.getJSONArray("months");
			for (int i = 0; i < a.length(); i++)
			{
				JSONObject m = a.getJSONObject(i);
				OneMonth om = new OneMonth();
				om.setYear(m.getInt("year"));
				om.setMonth(m.getInt("month"));
				dates(arr(m, "free"), om.getDaysFree());
				dates(arr(m, "reserved"), om.getDaysReserved());
				dates(arr(m, "noInfo"), om.getDaysNoInfo());
				months.add(om);
			}
			return flatten(months);
		} catch (JSONException e)
		{
			Log.e(TAG, "Bad days answer", e);
			return null;
		}
	}

	private static void dates(JSONArray a, List<Date> to) throws JSONException
	{
		for (int i = 0; i < a.length(); i++)
		{
			Date d = parseDate(a.getString(i));
			if (d != null)
				to.add(d);
		}
	}

	/**
	 * Every day of every month (months in the given order), with the status of the list holding
	 * it; days in no list count as "no information".
	 */
	private static AllDays flatten(List<OneMonth> months)
	{
		AllDays all = new AllDays();
		for (OneMonth om : months)
		{
			HashMap<Long, Integer> status = new HashMap<Long, Integer>();
			for (Date d : om.getDaysNoInfo())
				status.put(d.getTime(), AllDays.STATUS_NO_INFO);
			for (Date d : om.getDaysFree())
				status.put(d.getTime(), AllDays.STATUS_FREE);
			for (Date d : om.getDaysReserved())
				status.put(d.getTime(), AllDays.STATUS_RESERVED);

			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(om.getYear(), om.getMonth() - 1, 1);
			int month = c.get(Calendar.MONTH);
			while (c.get(Calendar.MONTH) == month)
			{
				AllDays.Day day = new AllDays.Day();
				day.date = c.getTime();
				Integer s = status.get(day.date.getTime());
				day.status = s == null ? AllDays.STATUS_NO_INFO : s;
				all.getDays().add(day);
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		return all;
	}
}

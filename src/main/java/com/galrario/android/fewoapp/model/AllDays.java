package com.galrario.android.fewoapp.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * Availability calendar of one listing, one entry per day in chronological order without gaps.
 * An empty list means the listing has no calendar.
 */
public class AllDays
{
	public static final int STATUS_NO_INFO = 0;
	public static final int STATUS_FREE = 1;
	public static final int STATUS_RESERVED = 2;

	private ArrayList<Day> days = new ArrayList<Day>();

	public ArrayList<Day> getDays()
	{
		return days;
	}

	/**
	 * One calendar day; status is STATUS_NO_INFO (0), STATUS_FREE (1) or STATUS_RESERVED (2).
	 */
	public static class Day
	{
		public Date date;
		public int status;
	}
}

package com.galrario.android.fewoapp.classes;

import com.galrario.android.fewoapp.model.Region;
import com.galrario.android.fewoapp.model.Search;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.Date;
import java.util.List;

/**
 * Static holder for screen state that must survive the recreation of a view (rotation).
 */
public class Store {

	// DetailSearchFragment
	public static Search detailSearch, searchForMatching;
	public static List<Region> countries, regions, cities;
	public static Region selectedCountry, selectedRegion, selectedCity;
	public static int priceLeftPos, priceRightPos, bedroomLeftPos, bedroomRightPos;

	// ResultMapFragment
	public static String selectedItemGuid = "";
	public static VisibleRegion lastLoadedVr;

	// ContactFragment
	public static int adults, kids;
	public static Date contactStartDate, contactEndDate;
}

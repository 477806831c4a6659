/*
 * Holds one holiday-home search: a region, a date range, limits on persons, bedrooms and price, a
 * house type, selected feature ids, an optional holiday idea, a sort key, and whether the search
 * came from a map section. It is an ORMLite table with a generated id, and it is also Serializable
 * and Cloneable. The get...Text methods turn each limit into display text, treating 0 or null as
 * no restriction. totalCount caches a result count alongside a freshness flag that isn't
 * persisted, and imageUrls gathers up to 50 picture addresses for getRandomImageUrl.
 */
package com.galrario.android.fewoapp.model;

import com.galrario.android.fewoapp.classes.Log;
import com.galrario.android.fewoapp.classes.Tools;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Random;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

@DatabaseTable(tableName = "Search")
public class Search implements Serializable, Cloneable
{

	private static final long serialVersionUID = 8771781412889632332L;

	/**
	 * Sort keys come in ascending/descending pairs, and the descending value is always one above
	 * the ascending one.
	 */
	public static final int sortby_place_asc = 8;
	public static final int sortby_place_desc = 9;
	public static final int sortby_price_asc = 12;
	public static final int sortby_price_desc = 13;
	public static final int sortby_persons_asc = 16;
	public static final int sortby_persons_desc = 17;

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private Region region;

	@DatabaseField
	private Date startTime;

	@DatabaseField
	private Date endTime;

	@DatabaseField
	private int minPersons = 0;

	@DatabaseField
	private int minBedrooms = 0;

	@DatabaseField
	private int maxBedrooms = 0;

	@DatabaseField
	private int minPricePerNight = 0;

	@DatabaseField
	private int maxPricePerNight = 0;

	@DatabaseField
	private int housetype = 0;  // 1=Ferienhaus, 2=Galrario, 3= Pension
	
	/**
	 * -1 until setSortby stores another value, such as one of the sortby_ constants.
	 */
	@DatabaseField
	private int sortby = -1;
	
	/**
	 * -1 means no holiday idea. Positive values are UrlaubsIdee eqids, which getSearchDescription
	 * turns into a title.
	 */
	@DatabaseField
	private int ideeId = -1;
	
	@DatabaseField
	private boolean fromMap = false;
	
	/**
	 * -1 until a count is stored. This field is persisted, but the freshness flag below is not.
	 */
	@DatabaseField
	private int totalCount = -1;
	
	// hält fest, ob totalCount aktuell oder schon veraltet ist durch Änderung der Suchparameter
	private boolean totalCountIsFresh = false;
	
	/**
	 * Stored as one serialized column. hashCode reads the ids in order, so the same ids in a
	 * different order give a different hash.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Integer> merkmalIds = new ArrayList<Integer>();

    /**
     * Not persisted; addImageUrl caps it at 50 entries.
     */
    private HashSet<String> imageUrls = new HashSet<String>();
	
	/**
	 * fromMap with no idea gives "Kartenausschnitt", adding " in " and the region name when that
	 * name is set. A positive ideeId gives the idea title followed by the region name or " in
	 * Kartenausschnitt". Anything else, including ideeId 0, gives the region name alone. For
	 * ideeId 16, region "Tirol" and fromMap false, the result is "Skiurlaub in Tirol". The first
	 * and last cases need region to be non-null.
	 */
	public String getSearchDescription() {
		String s;
		if (fromMap && (ideeId < 0))
		{
			if (region.getName()==null)
				s = "Kartenausschnitt";
			else
				s = "Kartenausschnitt in " + region.getName();
		}
	    else if (ideeId > 0) {
			s = UrlaubsIdee.getUrlaubstext(ideeId);
			if ((region != null) && (!fromMap))
				s += " in " + region.getName();
			else if (fromMap)
				s+= " in Kartenausschnitt";
		}
		else
			s = region.getName();
				
		return s;
	}
	
	/**
	 * Values below 1 mean no restriction; a value of 3 yields "ab 3".
	 */
	public String getPersonText() {
		return (minPersons < 1)?"keine Einschränkung":"ab " + minPersons;
	}
	
	public String getHousetypeText() {
		String s;
		switch (housetype)
		{
			case 0: s="keine Einschränkung";break;
			case 1: s= "Ferienhäuser";break;
			case 2: s= "Ferienwohnungen";break;
			case 3: s= "Pensionen";break;
			default: s= "";
		}
		return s;
	}
	
	/**
	 * A 0 on either side leaves that side open. So 0/0 gives "keine Einschränkung", 0/4 gives "bis
	 * 4", 2/0 gives "ab 2" and 2/4 gives "2 - 4".
	 */
	public String getBedroomText(){
		return ((minBedrooms==0) && (maxBedrooms==0))?"keine Einschränkung":
			((minBedrooms==0)?"bis "+maxBedrooms:
				((maxBedrooms==0)?"ab "+minBedrooms:
					(minBedrooms+" - "+maxBedrooms)));					
	}
	
	/**
	 * Same rules as the instance version, but for any pair of values without a Search; it also
	 * logs the input under the tag "SPB".
	 */
	public static String getBedroomText(int min,int max){
		Log.d("SPB","Bedroomtext for: "+ min +"- "+max);
		return ((min==0) && (max==0))?"keine Einschränkung":
			((min==0)?"bis "+max:
				((max==0)?"ab "+min:
					(min+" - "+max)));					
	}
	
	/**
	 * Same open-side rules as the bedroom text, with a euro sign after each number, so 0/80 gives
	 * "bis 80€".
	 */
	public String getPriceText(){
		return ((minPricePerNight==0) && (maxPricePerNight==0))?"keine Einschränkung":
			((minPricePerNight==0)?"bis "+maxPricePerNight+"€":
				((maxPricePerNight==0)?"ab "+minPricePerNight+"€":
					(minPricePerNight+"€ - "+maxPricePerNight+"€")));					
	}
	
	public static String getPriceText(int min,int max){
		return ((min==0) && (max==0))?"keine Einschränkung":
			((min==0)?"bis "+max+"€":
				((max==0)?"ab "+min+"€":
					(min+"€ - "+max+"€")));					
	}
	
	/**
	 * A null date leaves that side open and prints as "egal". Dates are formatted with
	 * Tools.shortFormater.
	 */
	public String getAnreiseText()
	{
		return ((startTime==null)&&(endTime==null))?"keine Einschränkung":
			((startTime==null)?"egal - "+Tools.shortFormater.format(endTime):
				((endTime==null)?Tools.shortFormater.format(startTime)+" - egal":	
					(Tools.shortFormater.format(startTime)+" - "+Tools.shortFormater.format(endTime))));					
	}

	public int getIdeeId()
	{
		return ideeId;
	}

	public void setIdeeId(int ideeId)
	{
		Log.d("PPP","Setting ideeId to " + ideeId);
		this.ideeId = ideeId;
	}

	public boolean isFromMap()
	{
		return fromMap;
	}

	public void setFromMap(boolean fromMap)
	{
		this.fromMap = fromMap;
	}
	
	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public Region getRegion()
	{
		return region;
	}

	public void setRegion(Region region)
	{
		this.region = region;
		Log.d("XCV", "Region set in Search");
	}

	public int getMinPersons()
	{
		return minPersons;
	}

	public void setMinPersons(int minPersons)
	{
		this.minPersons = minPersons;
	}

	public int getMinBedrooms()
	{
		return minBedrooms;
	}

	public void setMinBedrooms(int minBedrooms)
	{
		this.minBedrooms = minBedrooms;
	}

	public int getMaxBedrooms()
	{
		return maxBedrooms;
	}

	public void setMaxBedrooms(int maxBedrooms)
	{
		this.maxBedrooms = maxBedrooms;
	}

	public int getMinPricePerNight()
	{
		return minPricePerNight;
	}

	public void setMinPricePerNight(int minPricePerNight)
	{
		this.minPricePerNight = minPricePerNight;
	}

	public int getMaxPricePerNight()
	{
		return maxPricePerNight;
	}

	public void setMaxPricePerNight(int maxPricePerNight)
	{
		this.maxPricePerNight = maxPricePerNight;
	}

	public Date getStartTime()
	{
		return startTime;
	}

	public void setStartTime(Date startTime)
	{
		this.startTime = startTime;
	}

	public Date getEndTime()
	{
		return endTime;
	}

	public void setEndTime(Date endTime)
	{
		this.endTime = endTime;
	}

	public int getHousetype()
	{
		return housetype;
	}

	public void setHousetype(int housetype)
	{
		this.housetype = housetype;
	}

	@Override
	public String toString()
	{
		return ToStringBuilder.reflectionToString(this);
	}

	/**
	 * Covers every filter, the sort key, the idea, the feature ids and the region. It leaves out
	 * id, fromMap, totalCount and the image urls, so a saved copy and an unsaved copy of the same
	 * search hash alike.
	 */
	@Override
	public int hashCode()
	{
		HashCodeBuilder hcb = new HashCodeBuilder(79, 53).append(minBedrooms)
				.append(maxBedrooms).append(minPricePerNight)
				.append(maxPricePerNight).append(minPersons).append(startTime)
				.append(endTime).append(housetype).append(ideeId).append(sortby);
		for (Integer i:merkmalIds)
			hcb.append(i);
		if (region != null)
			hcb.append(region.hashCode());
		return hcb.toHashCode();
	}

	public int getSortby()
	{
		return sortby;
	}

	public void setSortby(int sortby)
	{
		this.sortby = sortby;
	}

	public HashSet<String> getImageUrls()
	{
		return imageUrls;
	}

	public void setImageUrls(HashSet<String> imageUrls)
	{
		this.imageUrls = imageUrls;
	}
	
	/**
	 * Walks the set up to a random position. HashSet order is unspecified, but each position is
	 * equally likely. The set must not be empty, since Random.nextInt(0) throws
	 * IllegalArgumentException.
	 */
	public String getRandomImageUrl()
	{
		Random random = new Random();
		int r = random.nextInt(imageUrls.size());
		int c = 0;
		for (String str:imageUrls){
			if (c == r)
				return str;
			c++;
		}
		return "";
	}
	
	/**
	 * Rejects the url and returns false once 50 urls are held. A duplicate url returns true
	 * without growing the set.
	 */
	public boolean addImageUrl(String url){
		if (imageUrls.size()>49)	
			return false;
		else
		{	
			imageUrls.add(url);
			Log.d("PIC","Added url: " + url);
			return true;
		}	
	}

	public int getTotalCount()
	{
		return totalCount;
	}

	public void setTotalCount(int totalCount)
	{
		this.totalCount = totalCount;
	}

	public ArrayList<Integer> getMerkmalIds()
	{
		return merkmalIds;
	}

	public void setMerkmalIds(ArrayList<Integer> merkmalIds)
	{
		this.merkmalIds = merkmalIds;
	}

	public boolean isTotalCountIsFresh()
	{
		return totalCountIsFresh;
	}

	public void setTotalCountIsFresh(boolean totalCountIsFresh)
	{
		this.totalCountIsFresh = totalCountIsFresh;
	}

	/**
	 * Makes a shallow copy, so the clone shares region, merkmalIds and imageUrls with this search
	 * until one side replaces them through a setter. CloneNotSupportedException can't occur
	 * because the class implements Cloneable.
	 */
	@Override
	public Search clone() {
		Search clone = null;
		try {
			clone = (Search) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}
}

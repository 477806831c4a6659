/*
 * Gathers every detail of one listing: the short-form Item plus type, capacity, rent rules, texts,
 * six equipment lists, offerer contact, pictures, certificates, extra services and seasonal
 * prices. The guid, online id, title, address, price, bedroom and bathroom getters read through
 * the held Item instead of keeping copies, so setItem swaps all of them at once. List and
 * description fields have no setters; callers fill the live objects the getters return.
 * filterStrings normalizes strings in place and can be rerun without further change.
 */
package com.galrario.android.fewoapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Full listing as loaded by ExposeLoader. The short form (guid, online id, title, address, price,
 * rooms, position, pictures) is held as an Item, which constructItem hands out for the
 * favourites and the map. Strings, nested objects and lists are never null.
 * httpStatus 404 means the requested online id (onlineIdFromSearch) does not exist.
 */
public class Expose implements Serializable
{

	/**
	 * Expose is Serializable, so changing this value makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -6203547196153864482L;

	/**
	 * Starts at 200, so an expose whose status is never set does not read as the 404 case.
	 */
	private int httpStatus = 200;
	private String onlineIdFromSearch = "";

	/**
	 * Must not be null: filterStrings and the delegating getters below dereference it without a
	 * check.
	 */
	private Item item = new Item();

	private String typeName = "";
	private String personsText = "";
	private int rooms = 0;
	private String mealsText = "";

	private boolean isImportPartner = false;
	private String importPartnerUrl = "";

	private int rentTimeMin = 0;
	private String rentTimeUnit = "";
	/**
	 * 0 = any day, 1 = Monday ... 7 = Sunday.
	 */
	private int arrivalDay = 0;
	/**
	 * The only field without a default, so it stays null until set, unlike the strings, objects
	 * and lists around it.
	 */
	private Date lastChangeAllocationCalendar;

	private Description mainDescription = new Description();
	private Description commonDescription = new Description();
	private String additionalOffersDescription = "";

	/**
	 * These lists have no setters; they are filled by adding to the lists the getters return.
	 */
	private ArrayList<Equipment> kitchenEquipment = new ArrayList<Equipment>();
	private ArrayList<Equipment> livingroomEquipment = new ArrayList<Equipment>();
	private ArrayList<Equipment> interiorEquipment = new ArrayList<Equipment>();
	private ArrayList<Equipment> exteriorEquipment = new ArrayList<Equipment>();
	private ArrayList<Equipment> leisureActivity = new ArrayList<Equipment>();
	private ArrayList<Equipment> otherDescriptions = new ArrayList<Equipment>();

	private OffererContact offererContact = new OffererContact();

	/**
	 * Pictures first, then certificates: the gallery indexes them in this order.
	 */
	private ArrayList<Image> images = new ArrayList<Image>();
	private ArrayList<StarCertification> starCertifications = new ArrayList<StarCertification>();

	private ArrayList<AdditionalService> additionalServices = new ArrayList<AdditionalService>();
	private ArrayList<SeasonalPrice> seasonalPrices = new ArrayList<SeasonalPrice>();

	/**
	 * The short form of this listing, as shown in lists and kept in the favourites.
	 */
	public Item constructItem()
	{
		// Returns the held instance itself, not a copy, so later changes to the returned Item show
		// up in this expose and the other way round.
		return item;
	}

	/**
	 * Trims the plain strings and replaces null ones by empty ones.
	 * Idempotent; ExposeLoader already delivers filtered exposes.
	 */
	public void filterStrings()
	{
		// Each field goes through clean, so null becomes "" and " Ferienhaus " becomes
		// "Ferienhaus"; a second run changes nothing because a trimmed string trims to itself.
		item.setGuid(clean(item.getGuid()));
		item.setOnlineId(clean(item.getOnlineId()));
		item.setTitle(clean(item.getTitle()));
		item.setBigUrl(clean(item.getBigUrl()));
		item.setThumbnailUrl(clean(item.getThumbnailUrl()));
		Address a = item.getAddress();
		a.setStreet(clean(a.getStreet()));
		a.setZip(clean(a.getZip()));
		a.setCity(clean(a.getCity()));
		a.setCountry(clean(a.getCountry()));
		Price p = item.getPrice();
		p.setPriceText(clean(p.getPriceText()));
		p.setPaymentIntervalShort(clean(p.getPaymentIntervalShort()));
		item.getLocation().setDescription(clean(item.getLocation().getDescription()));

		// The expose's own plain strings and the two description texts follow the item's fields.
		onlineIdFromSearch = clean(onlineIdFromSearch);
		typeName = clean(typeName);
		personsText = clean(personsText);
		mealsText = clean(mealsText);
		importPartnerUrl = clean(importPartnerUrl);
		rentTimeUnit = clean(rentTimeUnit);
		additionalOffersDescription = clean(additionalOffersDescription);
		mainDescription.setText(clean(mainDescription.getText()));
		commonDescription.setText(clean(commonDescription.getText()));

		OffererContact o = offererContact;
		o.setFirstName(clean(o.getFirstName()));
		o.setLastName(clean(o.getLastName()));
		o.setCompany(clean(o.getCompany()));
		o.setStreet(clean(o.getStreet()));
		o.setZip(clean(o.getZip()));
		o.setCity(clean(o.getCity()));
		o.setPhone(clean(o.getPhone()));

		// Images and certificates are cleaned in place, so the list entries must not be null. The
		// equipment lists, additional services and seasonal prices are not touched here.
		for (Image i : images)
		{
			i.setUrl(clean(i.getUrl()));
			i.setTitle(clean(i.getTitle()));
		}
		for (StarCertification sc : starCertifications)
		{
			sc.setUrl(clean(sc.getUrl()));
			sc.setDescription(clean(sc.getDescription()));
		}
	}

	/**
	 * String.trim strips leading and trailing characters up to U+0020, which takes tabs and line
	 * breaks as well as spaces.
	 */
	private static String clean(String s)
	{
		return s == null ? "" : s.trim();
	}

	public int getHttpStatus()
	{
		return httpStatus;
	}

	public void setHttpStatus(int httpStatus)
	{
		this.httpStatus = httpStatus;
	}

	public String getOnlineIdFromSearch()
	{
		return onlineIdFromSearch;
	}

	public void setOnlineIdFromSearch(String onlineIdFromSearch)
	{
		this.onlineIdFromSearch = onlineIdFromSearch;
	}

	/**
	 * Replaces every value the delegating getters return; passing null would break those getters
	 * and filterStrings.
	 */
	public void setItem(Item item)
	{
		this.item = item;
	}

	public String getGuid()
	{
		return item.getGuid();
	}

	public String getOnlineId()
	{
		return item.getOnlineId();
	}

	public String getTitle()
	{
		return item.getTitle();
	}

	public Address getAddress()
	{
		return item.getAddress();
	}

	public Price getPrice()
	{
		return item.getPrice();
	}

	/**
	 * Boxed, unlike getBathrooms, so it returns null whenever the item's bedrooms were set to
	 * null.
	 */
	public Integer getBedrooms()
	{
		return item.getBedrooms();
	}

	public int getBathrooms()
	{
		return item.getBathrooms();
	}

	public String getTypeName()
	{
		return typeName;
	}

	public void setTypeName(String typeName)
	{
		this.typeName = typeName;
	}

	public String getPersonsText()
	{
		return personsText;
	}

	public void setPersonsText(String personsText)
	{
		this.personsText = personsText;
	}

	public int getRooms()
	{
		return rooms;
	}

	public void setRooms(int rooms)
	{
		this.rooms = rooms;
	}

	public String getMealsText()
	{
		return mealsText;
	}

	public void setMealsText(String mealsText)
	{
		this.mealsText = mealsText;
	}

	public boolean getIsImportPartner()
	{
		return isImportPartner;
	}

	public void setIsImportPartner(boolean isImportPartner)
	{
		this.isImportPartner = isImportPartner;
	}

	public String getImportPartnerUrl()
	{
		return importPartnerUrl;
	}

	public void setImportPartnerUrl(String importPartnerUrl)
	{
		this.importPartnerUrl = importPartnerUrl;
	}

	public int getRentTimeMin()
	{
		return rentTimeMin;
	}

	public void setRentTimeMin(int rentTimeMin)
	{
		this.rentTimeMin = rentTimeMin;
	}

	public String getRentTimeUnit()
	{
		return rentTimeUnit;
	}

	public void setRentTimeUnit(String rentTimeUnit)
	{
		this.rentTimeUnit = rentTimeUnit;
	}

	public int getArrivalDay()
	{
		return arrivalDay;
	}

	public void setArrivalDay(int arrivalDay)
	{
		this.arrivalDay = arrivalDay;
	}

	public Date getLastChangeAllocationCalendar()
	{
		return lastChangeAllocationCalendar;
	}

	public void setLastChangeAllocationCalendar(Date lastChangeAllocationCalendar)
	{
		this.lastChangeAllocationCalendar = lastChangeAllocationCalendar;
	}

	public Description getMainDescription()
	{
		return mainDescription;
	}

	public Description getCommonDescription()
	{
		return commonDescription;
	}

	public String getAdditionalOffersDescription()
	{
		return additionalOffersDescription;
	}

	public void setAdditionalOffersDescription(String additionalOffersDescription)
	{
		this.additionalOffersDescription = additionalOffersDescription;
	}

	/**
	 * Returns the live list, so additions here change this expose directly.
	 */
	public List<Equipment> getKitchenEquipment()
	{
		return kitchenEquipment;
	}

	public List<Equipment> getLivingroomEquipment()
	{
		return livingroomEquipment;
	}

	public List<Equipment> getInteriorEquipment()
	{
		return interiorEquipment;
	}

	public List<Equipment> getExteriorEquipment()
	{
		return exteriorEquipment;
	}

	public List<Equipment> getLeisureActivity()
	{
		return leisureActivity;
	}

	public List<Equipment> getOtherDescriptions()
	{
		return otherDescriptions;
	}

	public OffererContact getOffererContact()
	{
		return offererContact;
	}

	public List<Image> getImages()
	{
		return images;
	}

	public List<StarCertification> getStarCertifications()
	{
		return starCertifications;
	}

	public List<AdditionalService> getAdditionalServices()
	{
		return additionalServices;
	}

	public List<SeasonalPrice> getSeasonalPrices()
	{
		return seasonalPrices;
	}
}

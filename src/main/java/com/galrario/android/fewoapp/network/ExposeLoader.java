/*
 * Turns the backend's answer for one listing into an Expose. loadInBackground requests the listing
 * path and sorts the answer by status: no response gives null, 404 gives a marker Expose, any
 * other non-200 gives null, and a 200 body goes to parse. parse fills the Expose field by field
 * from the JSON object, then builds the six equipment lists through equipment and the image, star
 * certification, service and seasonal price lists in loops, and calls filterStrings last. A
 * JSONException anywhere in parse ends in the catch of loadInBackground, so a partly filled
 * listing is never delivered.
 */
package com.galrario.android.fewoapp.network;

import android.content.Context;

import com.galrario.android.fewoapp.classes.Log;
import com.galrario.android.fewoapp.model.AdditionalService;
import com.galrario.android.fewoapp.model.Equipment;
import com.galrario.android.fewoapp.model.Expose;
import com.galrario.android.fewoapp.model.Image;
import com.galrario.android.fewoapp.model.OffererContact;
import com.galrario.android.fewoapp.model.SeasonalPrice;
import com.galrario.android.fewoapp.model.StarCertification;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Loads a listing by its online id. Delivers null on failure; for an unknown id an Expose with
 * httpStatus 404 and onlineIdFromSearch set to the id. A delivered listing is already filtered
 * (Expose.filterStrings).
 */
public class ExposeLoader extends BackendLoader<Expose>
{
	private final String onlineId;

	public ExposeLoader(Context context, String onlineId)
	{
		super(context);
		this.onlineId = onlineId;
	}

	@Override
	public Expose loadInBackground()
	{
		// The second argument is null here, while ContactLoader passes its form text in that
		// place.
		Response r = request("api/expose/" + enc(onlineId), null);
		if (r == null)
			return null;
		// This check must come before the generic non-200 test; otherwise an unknown id would give
		// null and the caller could not tell it from a failed request.
		if (r.status == 404)
		{
			// Only the status and the requested id are set on this marker; it gets no
			// filterStrings call and no parsed content.
			Expose gone = new Expose();
			gone.setHttpStatus(404);
			gone.setOnlineIdFromSearch(onlineId);
			return gone;
		}
		if (r.status != 200)
			return null;
		try
		{
			// A body that is not a JSON object makes the constructor throw, which lands in the
			// same catch as a parse error further down.
			return parse(new JSONObject(r.body));
		} catch (JSONException e)
		{
			Log.e(TAG, "Bad expose answer", e);
			return null;
		}
	}

	/**
	 * Any JSONException from getInt-style getters or getJSONObject on a list entry propagates to
	 * loadInBackground, which logs it and returns null.
	 */
	private static Expose parse(JSONObject o) throws JSONException
	{
		Expose e = new Expose();
		e.setItem(parseItem(o));
		e.setTypeName(str(o, "typeName"));
		e.setPersonsText(str(o, "personsText"));
		e.setRooms(o.optInt("rooms"));
		e.setMealsText(str(o, "mealsText"));
		e.setIsImportPartner(o.optBoolean("isImportPartner"));
		e.setImportPartnerUrl(str(o, "importPartnerUrl"));
		e.setRentTimeMin(o.optInt("rentTimeMin"));
		e.setRentTimeUnit(str(o, "rentTimeUnit"));
		e.setArrivalDay(o.optInt("arrivalDay"));
		e.setLastChangeAllocationCalendar(parseDate(str(o, "lastChangeAllocationCalendar")));
		// The two descriptions are written into objects the Expose already holds, not replaced by
		// new ones.
		e.getMainDescription().setText(str(o, "mainDescription"));
		e.getCommonDescription().setText(str(o, "commonDescription"));
		e.setAdditionalOffersDescription(str(o, "additionalOffersDescription"));

		equipment(arr(o, "kitchenEquipment"), e.getKitchenEquipment());
		equipment(arr(o, "livingroomEquipment"), e.getLivingroomEquipment());
		equipment(arr(o, "interiorEquipment"), e.getInteriorEquipment());
		equipment(arr(o, "exteriorEquipment"), e.getExteriorEquipment());
		equipment(arr(o, "leisureActivity"), e.getLeisureActivity());
		equipment(arr(o, "otherDescriptions"), e.getOtherDescriptions());

		// The contact fields are read from the nested object and written into the OffererContact
		// the Expose already holds.
		JSONObject c = obj(o, "offererContact");
		OffererContact oc = e.getOffererContact();
		oc.setFirstName(str(c, "firstName"));
		oc.setLastName(str(c, "lastName"));
		oc.setCompany(str(c, "company"));
		oc.setStreet(str(c, "street"));
		oc.setZip(str(c, "zip"));
		oc.setCity(str(c, "city"));
		oc.setPhone(str(c, "phone"));

		// Each image entry must be a JSON object; getJSONObject throws on anything else and aborts
		// the whole listing, not just that image.
		JSONArray a = arr(o, "images");
		for (int i = 0; i < a.length(); i++)
		{
			Image img = new Image();
			img.setUrl(str(a.getJSONObject(i), "url"));
			img.setTitle(str(a.getJSONObject(i), "title"));
			e.getImages().add(img);
		}
		a = arr(o, "starCertifications");
		for (int i = 0; i < a.length(); i++)
		{
			StarCertification sc = new StarCertification();
			sc.setUrl(str(a.getJSONObject(i), "url"));
			sc.setDescription(str(a.getJSONObject(i), "description"));
			e.getStarCertifications().add(sc);
		}
		a = arr(o, "additionalServices");
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject s = a.getJSONObject(i);
			AdditionalService as = new AdditionalService();
			as.setDescription(str(s, "description"));
			as.setPriceText(str(s, "priceText"));
			as.setPaymentInterval(str(s, "paymentInterval"));
			as.setPriceTimeCharging(str(s, "priceTimeCharging"));
			e.getAdditionalServices().add(as);
		}
		a = arr(o, "seasonalPrices");
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject s = a.getJSONObject(i);
			SeasonalPrice sp = new SeasonalPrice();
			sp.setId(s.optInt("id"));
			sp.setDescription(str(s, "description"));
			sp.setPriceText(str(s, "priceText"));
			sp.setPaymentInterval(str(s, "paymentInterval"));
			sp.setValidFromText(str(s, "validFromText"));
			sp.setValidToText(str(s, "validToText"));
			e.getSeasonalPrices().add(sp);
		}
		// Runs only after every field and list above is filled, so whatever it filters is already
		// in place.
		e.filterStrings();
		return e;
	}

	/**
	 * Reads each entry with getString, which throws on a null entry, and appends in array order to
	 * the list the caller passes.
	 */
	private static void equipment(JSONArray a, List<Equipment> to) throws JSONException
	{
		for (int i = 0; i < a.length(); i++)
			to.add(new Equipment(a.getString(i)));
	}
}

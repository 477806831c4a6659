/*
 * Describes a holiday idea as a title, a feature id (eqid) and a drawable resource. The static
 * methods look ideas up in a fixed list of four that getIdeen rebuilds on every call.
 */
package com.galrario.android.fewoapp.model;

import com.galrario.android.fewoapp.R;

import java.util.ArrayList;

public class UrlaubsIdee  {
	
   private int drawableId;
   private String title;
   private int eqid;
   public UrlaubsIdee(String title, int eqid, int drawableId) {
	super();
	this.title = title;
	this.eqid = eqid;
	this.setDrawableId(drawableId);
  }
public String getTitle() {
	return title;
}
public void setTitle(String title) {
	this.title = title;
}
public int getEqid() {
	return eqid;
}
public void setEqid(int eqid) {
	this.eqid = eqid;
}

/**
 * True only when id matches one of the four eqids 1, 72, 16 or 77.
 */
public static boolean idIsIdee(int id) {
	for (UrlaubsIdee u : getIdeen()) {
		if (id == u.getEqid())
			return true;
	}
	return false;
}

/**
 * Returns the title for a matching eqid, or an empty string when none matches;
 * Search.getSearchDescription uses it for positive idea ids.
 */
public static String getUrlaubstext(int ideeId) {
	for (UrlaubsIdee ui: getIdeen()) {
		if (ui.getEqid()==ideeId)
			return ui.getTitle();
	}
	return "";
}

// Urlaubsideen mit ihren EQ-ids und den zugewiesenen Drawables
public static ArrayList<UrlaubsIdee> getIdeen() {
	// Each call builds a new list, so callers can change it without affecting later lookups.
	ArrayList<UrlaubsIdee> list = new ArrayList<UrlaubsIdee>();
	list.add(new UrlaubsIdee("Badeurlaub",1, R.drawable.idee_baden));
	list.add(new UrlaubsIdee("Familienurlaub",72,R.drawable.idee_familie));
	list.add(new UrlaubsIdee("Skiurlaub",16, R.drawable.idee_ski));
	list.add(new UrlaubsIdee("Urlaub mit Hund",77, R.drawable.idee_hunt));
	return list;
}

public int getDrawableId() {
	return drawableId;
}

public void setDrawableId(int drawableId) {
	this.drawableId = drawableId;
}
}

package com.galrario.android.fewoapp.network;

import android.content.Context;

import com.galrario.android.fewoapp.model.Contact;

/**
 * Sends an enquiry for the listing with the given guid. Delivers TRUE when the server accepted
 * it, FALSE otherwise (never null).
 */
public class ContactLoader extends BackendLoader<Boolean>
{
	private final Contact contact;
	private final String guid;

	public ContactLoader(Context context, Contact contact, String guid)
	{
		super(context);
		this.contact = contact;
		this.guid = guid;
	}

	@Override
	public Boolean loadInBackground()
	{
		String body = "guid=" + enc(guid)
				+ "&lastName=" + enc(contact.getLastName())
				+ "&email=" + enc(contact.getEmail())
				+ "&arrival=" + enc(contact.getArrivalDate())
				+ "&departure=" + enc(contact.getDepartureDate())
				+ "&adults=" + contact.getAdults()
				+ "&children=" + contact.getNumberOfChildren()
				+ "&persons=" + contact.getTotalNumberOfPeople()
				+ "&message=" + enc(contact.getMessage());
		Response r = request("api/contact", body);
		return r != null && r.status == 200 ? Boolean.TRUE : Boolean.FALSE;
	}
}

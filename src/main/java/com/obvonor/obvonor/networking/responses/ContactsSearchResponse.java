/*
 * Holds one page of a contact search reply as Jackson fills it: the "items" array becomes the
 * contact list and "total" becomes the count, while unknown JSON keys are skipped instead of
 * failing the parse.
 */
package com.obvonor.obvonor.networking.responses;

import com.obvonor.obvonor.models.Contact;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactsSearchResponse extends ObvonorResponse {

	private List<Contact> _contactSearchItemList;
	/**
	 * Stays 0 if the reply has no "total" key, since an int field defaults to zero.
	 */
	private int _totalContacts;


	public int getTotalContacts() {
		return _totalContacts;
	}

	@JsonProperty("total")
	public void setTotalContacts(int totalContacts) {
		_totalContacts = totalContacts;
	}

	public List<Contact> getContactSearchItemList() {
		return _contactSearchItemList;
	}

	@JsonProperty("items")
	public void setContactSearchItemList(List<Contact> contactSearchItemList) {
		_contactSearchItemList = contactSearchItemList;
	}
}

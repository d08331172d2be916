/*
 * Wraps one event object from JSON, pulling out its id, its two titles and two descriptions, and
 * its date strings, and keeps the source object for serialising again. The constructor throws
 * JSONException when "event_id" is missing, and every other missing key becomes an empty string.
 */
package com.welrodex.mpgov.tikamgarh.contacts.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Event
{
	private final String id;
	private final String title_en;
	private final String title_hi;
	private final String event_desc_en;
	private final String event_desc_hi;
	private final String event_date_from;
	private final String event_date_to;

	/**
	 * The object passed in is stored itself, so later changes to it show through getJson and
	 * getJsonString.
	 */
	private final JSONObject json;

	public Event(JSONObject json) throws JSONException
	{
		id = json.getString("event_id");
		title_en = json.optString("event_title_en");
		title_hi = json.optString("event_title_hi");
		event_desc_en = json.optString("event_desc_en");
		event_desc_hi = json.optString("event_desc_hi");
		event_date_from = json.optString("event_date_from");
		event_date_to = json.optString("event_date_to");

		this.json = json;
	}

	public String getJsonString()
	{
		return json.toString();
	}


	public String getId() { return id; }
	/**
	 * A lang of 0 picks the "_en" text and any other value picks "_hi", the same 0-or-other rule
	 * DBRequests uses for its tables.
	 */
	public String getTitle(int lang) { return  lang == 0 ? title_en : title_hi; }
	public String getEventDesc(int lang) { return  lang == 0 ? event_desc_en : event_desc_hi; }
	public String getEventDateFrom() { return  event_date_from; }
	public String getEventDateTo() { return  event_date_to; }

	public JSONObject getJson() { return json; }
}

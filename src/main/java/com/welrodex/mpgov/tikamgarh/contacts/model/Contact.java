/*
 * Holds one directory entry and converts it between forms: a database row read by column position,
 * server JSON with "_e"/"_en" or "_hi"/"_h" keys, and the ContentValues and JSON it writes back
 * out. DBRequests builds contacts from cursors and stores them through getContentValues. The JSON
 * constructors fill the contacts that reach that insert. Name, post, posting location and
 * department are HTML-decoded on each getter call, while numbers and email are returned as stored.
 */
package com.welrodex.mpgov.tikamgarh.contacts.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.Html;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact
{
	/**
	 * Stays null for contacts built from JSON, and getContentValues never writes it.
	 */
	private String id;
	private String name = "";
	private String post = "";
	private String posting_loc = "";
	private String dept = "";
	private String mobile = "";
	private String phone_home = "";
	private String phone_work = "";
	private String fax = "";
	private String email = "";
	private String block = "";
	private String category = "";

	/**
	 * Columns are read by position, so this depends on the table's column order, with 0 as id and
	 * 11 as category. Column 8 is not read, and fax is always empty here. Block and category are
	 * HTML-decoded once, at load, so "A &amp; B" is stored in the field as "A & B".
	 */
	public Contact(Cursor c)
	{
		id = c.getString(0);
		name = c.getString(1);
		post = c.getString(2);
		posting_loc = c.getString(3);
		dept = c.getString(4);
		mobile = c.getString(5);
		phone_home = c.getString(6);
		phone_work = c.getString(7);
		fax = "";
		email = c.getString(9);
		block = Html.fromHtml(c.getString(10)).toString();
		category = Html.fromHtml(c.getString(11)).toString();
	}

	/**
	 * Each missing key falls back to an empty string, so no text field is left null. The id stays
	 * unset.
	 */
	public Contact(JSONObject json)
	{
		name = json.optString("contact_name", "");
		post = json.optString("contact_designation", "");
		posting_loc = json.optString("tehsil_name_e", "");
		dept = json.optString("department_e", "");
		mobile = json.optString("contact_mobile_no", "");
		phone_home = json.optString("contact_residence_no", "");
		phone_work = json.optString("contact_office_no", "");
		email = json.optString("contact_email", "");
		block = json.optString("block_name_e", "");
		category = json.optString("category_title", "");
	}

	/**
	 * Wraps a device phone-book entry. Only id, name and mobile are set, and the entry is tagged
	 * with the fixed "PhoneContacts" category.
	 */
	public Contact(String id, String number, String name)
	{
		this.id = id;
		this.name = name;
		this.mobile = number;
		this.category = "PhoneContacts";
	}

	/**
	 * The int argument is never read; it only selects this overload. Text fields come from the
	 * "_hi"/"_h" keys, while numbers and email use the same keys as the other JSON constructor.
	 */
	public Contact(int hi, JSONObject json)
	{
		name = json.optString("contact_name_hi", "");
		post = json.optString("contact_designation_hi", "");
		posting_loc = json.optString("tehsil_name_h", "");
		dept = json.optString("department_h", "");
		mobile = json.optString("contact_mobile_no", "");
		phone_home = json.optString("contact_residence_no", "");
		phone_work = json.optString("contact_office_no", "");
		email = json.optString("contact_email", "");
		block = json.optString("block_name_h", "");
		category = json.optString("category_title_hi", "");
	}

	public String getId()
	{
		return id;
	}

	/**
	 * The key names written here are always the ones the "_e" constructor reads, even for a
	 * contact built from "_hi" keys, and Fax is written as empty. On a JSONException, the trace is
	 * printed and the object built so far is returned.
	 */
	public String getJsonString()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("contact_name", this.name);
			json.put("contact_designation", this.post);
			json.put("tehsil_name_e", this.posting_loc);
			json.put("department_e", this.dept);
			json.put("contact_mobile_no", this.mobile);
			json.put("contact_office_no", this.phone_work);
			json.put("contact_residence_no", this.phone_home);
			json.put("Fax", "");
			json.put("contact_email", this.email);
			json.put("block_name_e", this.block);
			json.put("category_title", this.category);

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Keys are the table's column names, and id is left out. Block is stored under "Address", the
	 * same value getAddress returns.
	 */
	public ContentValues getContentValues()
	{
		ContentValues cv = new ContentValues();
		cv.put("Name", name);
		cv.put("Post", post);
		cv.put("Posting_Location", posting_loc);
		cv.put("Department", dept);
		cv.put("Mobile", mobile);
		cv.put("Phone_Work", phone_work);
		cv.put("Phone_Home", phone_home);
		cv.put("Fax", fax);
		cv.put("eMail", email);
		cv.put("Address", block);
		cv.put("Category", category);
		return cv;
	}

	public String getName() {return name == null ? null : Html.fromHtml(name).toString();}
	public String getPost() {return post == null ? null : Html.fromHtml(post).toString();}
	/**
	 * Returns null for null, empty or the literal text "null"; any other value comes back
	 * HTML-decoded.
	 */
	public String getPosting_loc()
	{
		return posting_loc != null && !posting_loc.isEmpty() && !posting_loc.equalsIgnoreCase("null") ?
				Html.fromHtml(posting_loc).toString() : null;

	}
	public String getDept() {return dept == null ? null : Html.fromHtml(dept).toString();}
	public String getMobile()
	{
		return mobile;
	}
	public String getPhone_home()
	{
		return phone_home;
	}
	public String getPhone_work()
	{
		return phone_work;
	}
	public String getFax()
	{
		return fax;
	}
	public String getEmail()
	{
		return email;
	}
	public String getAddress() {return block;}
	public String getCategory()
	{
		return category;
	}
}

/*
 * Declares the contact-store operations that DBRequests implements, so callers reach the reads and
 * the table rewrite through this type.
 */
package com.welrodex.mpgov.tikamgarh.contacts.db;

import com.welrodex.mpgov.tikamgarh.contacts.model.Contact;
import com.welrodex.mpgov.tikamgarh.contacts.network.HttpCall;

import java.util.List;

public interface IDBRequests {


	MyDatabase getDataBase();


	List<Contact> getAllContacts();
	List<String> getAllCategories();
	List<Contact> getContactByCategoryName(String categoryName);
	List<List<Contact>> getContactByCategoryName(List<String> categoryNames);
	int deleteNinsert(int lang, List<Contact> contacts, HttpCall.IOnSyncListener listener);

}

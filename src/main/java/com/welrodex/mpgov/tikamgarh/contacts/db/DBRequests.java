/*
 * Serves contact lists from a prepackaged SQLite database through one shared instance, which init
 * must create before getInstance returns anything but null. The constructor picks the table once,
 * from the stored "language" preference, and every read method queries that table. Each reader
 * turns rows into Contact objects through the cursor constructor, then closes the cursor and the
 * database. deleteNinsert replaces a table's rows with a new contact list, taking the table from
 * its own lang argument instead of the field.
 */
package com.welrodex.mpgov.tikamgarh.contacts.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welrodex.mpgov.tikamgarh.contacts.model.Contact;
import com.welrodex.mpgov.tikamgarh.contacts.network.HttpCall;

import java.util.ArrayList;
import java.util.List;

public class DBRequests implements IDBRequests
{
	private MyDatabase db;
	/**
	 * Read queries use this table: 0 in the "language" preference selects "Contact" and any other
	 * value selects "Contact_hi". It is fixed when the instance is built, so a language change
	 * reaches the reads only after init runs again.
	 */
	private String TABLE_NAME = "Contact";

	private DBRequests(Context context) {
		db = new MyDatabase(context);

		SharedPreferences data = context.getSharedPreferences("User", Context.MODE_PRIVATE);
		int lang = data.getInt("language", 0);
		TABLE_NAME = lang == 0 ? "Contact" : "Contact_hi";
	}

	@Override
	public MyDatabase getDataBase()
	{
		return db;
	}


	/**
	 * Null until init runs. Each init call replaces the earlier instance, and with it the table
	 * choice.
	 */
	private static IDBRequests _instance;

	public static void init(Context context)
	{
		_instance = new DBRequests(context);
	}

	public static IDBRequests getInstance()
	{
		return _instance;
	}

	@Override
	public synchronized List<Contact> getAllContacts()
	{
		List<Contact> datas = new ArrayList<>();
		SQLiteDatabase db = getDataBase().getReadableDatabase();
		try {

			String query = "SELECT * FROM " + TABLE_NAME;

			// Rows come back in the order SQLite yields them. An exception stops the reading and
			// returns the contacts gathered so far, possibly none.
			Cursor cursor = db.rawQuery(query, null);
			if (cursor == null)
				return datas;

			if (cursor.moveToFirst()) {
				do {
					Contact data = new Contact(cursor);

					datas.add(data);

				} while (cursor.moveToNext());
			}
			if (!cursor.isClosed())
				cursor.close();
		} catch (Exception e) {

		} finally {
			// Every query closes the shared database when it finishes. The next call reopens it
			// through getReadableDatabase. The methods are synchronized, so no query closes it
			// while another is still reading.
			if (db != null && db.isOpen())
				db.close();
		}
		return datas;
	}

	@Override
	public synchronized List<String> getAllCategories()
	{
		List<String> datas = new ArrayList<>();
		SQLiteDatabase db = getDataBase().getReadableDatabase();
		try {

			String query = "SELECT distinct Category from " + TABLE_NAME ;

			Cursor cursor = db.rawQuery(query, null);
			// Here a null cursor gives null, while the other readers give an empty list, so
			// callers of this method must handle both.
			if (cursor == null)
				return null;

			int count =  cursor.getCount();
			if (count > 0 && cursor.moveToFirst()) {
				do {
					String data = cursor.getString(0);

					datas.add(data);

				} while (cursor.moveToNext());
			}
			if (!cursor.isClosed())
				cursor.close();
		} catch (Exception e) {

		} finally {
			if (db != null && db.isOpen())
				db.close();
		}
		return datas;
	}

	@Override
	public synchronized List<Contact> getContactByCategoryName(String categoryName)
	{
		List<Contact> datas = new ArrayList<>();
		SQLiteDatabase db = getDataBase().getReadableDatabase();
		try {

			String query = "SELECT * from " + TABLE_NAME + " where Category=?";

			// The name is bound as a parameter rather than spliced into the SQL. String.valueOf
			// turns a null name into the text "null".
			Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(categoryName)});
			if (cursor == null)
				return datas;

			int count =  cursor.getCount();
			if (count > 0 && cursor.moveToFirst()) {
				do {
					Contact data = new Contact(cursor);

					datas.add(data);

				} while (cursor.moveToNext());
			}
			if (!cursor.isClosed())
				cursor.close();
		} catch (Exception e) {

		} finally {
			if (db != null && db.isOpen())
				db.close();
		}
		return datas;
	}

	@Override
	public synchronized List<List<Contact>> getContactByCategoryName(List<String> categoryNames)
	{
		// The result holds one list per requested name at the same index, and a category with no
		// rows gets an empty list. A null cursor or an exception ends the loop early and returns a
		// shorter outer list.
		List<List<Contact>> datas = new ArrayList<List<Contact>>();
		SQLiteDatabase db = getDataBase().getReadableDatabase();
		try {

			Contact data;
			Cursor cursor;
			int count;
			for(String cat : categoryNames) {
				List<Contact> d = new ArrayList<>();

				String query = "SELECT * from " + TABLE_NAME + " where Category=?";

				cursor = db.rawQuery(query, new String[]{String.valueOf(cat)});
				if (cursor == null)
					return datas;

				count = cursor.getCount();
				if (count > 0 && cursor.moveToFirst()) {
					do {
						data = new Contact(cursor);

						// Unlike the single-category query, this one keeps only rows whose mobile
						// passes isValidNumber. The null check comes first because isValidNumber
						// throws on null. For example, mobiles "9876543210" and "12345" give a
						// one-element list.
						if(data.getMobile() != null && isValidNumber(data.getMobile()))
							d.add(data);
					} while (cursor.moveToNext());
				}
				if (!cursor.isClosed())
					cursor.close();

				datas.add(d);
			}
		} catch (Exception e) {

		} finally {
			if (db != null && db.isOpen())
				db.close();
		}
		return datas;
	}

	@Override
	public synchronized int deleteNinsert(int lang, List<Contact> contacts, final HttpCall.IOnSyncListener listener)
	{
		SQLiteDatabase db = getDataBase().getReadableDatabase();
		try {
			// This local hides the field, so the write goes to the table that lang names and not
			// to the one the reads use. For example, lang 1 refills "Contact_hi" while reads can
			// still be on "Contact".
			String TABLE_NAME = lang == 0 ? "Contact" : "Contact_hi";

			Contact data;
			int inserted = 0;
			// A null where clause removes every row, so the table ends up holding only the new
			// list.
			int result = db.delete(TABLE_NAME, null, null);
			if (result > 0)
				Log.e("Deleted ", String.valueOf(result));
			
			for (int i = 0; i < contacts.size(); i++) {
				data = contacts.get(i);

				// A row whose insert throws or returns -1 is skipped and not counted. With 5
				// contacts and one rejected insert, the method returns 4.
				try {
					long rowId =  db.insert(TABLE_NAME, null, data.getContentValues());
					if (rowId > 0)
						inserted++;

				} catch (Exception e) {
				}
			}
			return inserted;
		} catch (Exception e) {
			// Failures outside the per-row try, such as in the delete, are reported through the
			// listener on the UI thread, and the method then falls through to return -1.
			listener.getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					listener.onError("Database error,Please retry");
				}
			});

		} finally {
			if (db.isOpen())
				db.close();
		}
		return -1;
	}

	/**
	 * Accepts 10 digits starting with 7, 8 or 9, or "91" followed by such a number. For example,
	 * "9876543210" and "919876543210" pass and "6123456789" and "+987654321" fail. A null input
	 * throws instead of returning false.
	 */
	public static boolean isValidNumber(String number)
	{
		if(!number.matches("\\d+"))
			return false;
		if(number.length() == 10 )
		{
			int firstDigit = Integer.parseInt(number.substring(0,1));
			return firstDigit > 6 && firstDigit <= 9;
		}
		else if(number.length() == 12 && number.startsWith("91"))
		{
			// With the "91" prefix, the check moves to the third character, which is the number's
			// own first digit.
			int firstDigit = Integer.parseInt(number.substring(2,3));
			return firstDigit > 6 && firstDigit <= 9;
		}
		return false;
	}
}

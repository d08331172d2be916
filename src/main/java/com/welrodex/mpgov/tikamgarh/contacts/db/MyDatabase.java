/*
 * Opens the prepackaged "Contacts.db" through SQLiteAssetHelper, which copies it from the app's
 * assets on first use.
 */
package com.welrodex.mpgov.tikamgarh.contacts.db;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class MyDatabase extends SQLiteAssetHelper {
	private static final String DATABASE_NAME = "Contacts.db";
	private static final int DATABASE_VERSION = 1;

	public MyDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}
}

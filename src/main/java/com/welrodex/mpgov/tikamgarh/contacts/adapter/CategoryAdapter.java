package com.welrodex.mpgov.tikamgarh.contacts.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.welrodex.mpgov.tikamgarh.contacts.R;

import java.util.List;

/**
 * The category list of MainActivity: a row shows the category name.
 */
public class CategoryAdapter extends ArrayAdapter<String> {

	public CategoryAdapter(Activity activity, List<String> data) {
		super(activity, R.layout.row_item_dept, R.id.tv_row_title, data);
	}
}

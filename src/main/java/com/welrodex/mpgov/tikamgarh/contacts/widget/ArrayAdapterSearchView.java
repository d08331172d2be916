/*
 * Wraps the appcompat SearchView so callers can give its built-in AutoCompleteTextView an adapter
 * and an item-click listener, letting the query filter the adapter's entries into the drop-down.
 */
package com.welrodex.mpgov.tikamgarh.contacts.widget;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

/**
 * A SearchView whose own text field lists the adapter's matches in its drop-down.
 */
public class ArrayAdapterSearchView extends SearchView {

    private AutoCompleteTextView mSearchAutoComplete;

    /**
     * Only a Context constructor exists, so this view is built in code rather than inflated from
     * XML.
     */
    public ArrayAdapterSearchView(Context context) {
        super(context);
        mSearchAutoComplete = (AutoCompleteTextView) findViewById(
                android.support.v7.appcompat.R.id.search_src_text);
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        mSearchAutoComplete.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mSearchAutoComplete.setOnItemClickListener(listener);
    }
}

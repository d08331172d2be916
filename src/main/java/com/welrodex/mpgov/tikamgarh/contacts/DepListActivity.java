/*
 * Lists the contacts of one category, named by the EXTRA_CAT extra, and opens DetailsActivity for
 * a tapped contact, passing that contact's JSON string under the same EXTRA_CAT key. The contacts
 * are read once from DBRequests in onCreate. The list view and the toolbar search view each get
 * their own DeptAdapter over that same list, and typing in the search view filters only the search
 * view's adapter. Both click paths launch the details screen the same way but look the chosen
 * contact up in different places.
 */
package com.welrodex.mpgov.tikamgarh.contacts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.welrodex.mpgov.tikamgarh.contacts.adapter.DeptAdapter;
import com.welrodex.mpgov.tikamgarh.contacts.db.DBRequests;
import com.welrodex.mpgov.tikamgarh.contacts.model.Contact;
import com.welrodex.mpgov.tikamgarh.contacts.widget.ArrayAdapterSearchView;

import java.util.List;

@SuppressLint("NewApi")
public class DepListActivity extends AppCompatActivity {

    /**
     * Key for both the incoming category name and the outgoing contact JSON.
     */
    public static String EXTRA_CAT = "category";
    private ListView mListView;
    private DeptAdapter mAdapter;
    private ArrayAdapterSearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        mListView = (ListView) findViewById(R.id.list);
        // getExtras() must be non-null here, so the launching intent has to carry this extra.
        String category = getIntent().getExtras().getString(EXTRA_CAT);
        setTitle(category);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final List<Contact> contacts = DBRequests.getInstance()
                .getContactByCategoryName(category);

        // These are two separate DeptAdapter instances: mAdapter serves the search view and the
        // one set here serves the list, so filtering mAdapter does not go through the list's
        // adapter.
        mAdapter = new DeptAdapter(this, contacts);
        mListView.setAdapter(new DeptAdapter(this, contacts));

        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // Indexes contacts directly, which matches the list's positions because the list's
                // adapter is never filtered here.
                String data = contacts.get(position).getJsonString();
                startActivity(new Intent(DepListActivity.this,
                        DetailsActivity.class).putExtra(EXTRA_CAT, data));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.det_list, menu);

        MenuItem item = menu.findItem(R.id.action_search);

        if (item != null) {
            // The menu's action view must be an ArrayAdapterSearchView for this cast to succeed.
            searchView = (ArrayAdapterSearchView) MenuItemCompat
                    .getActionView(item);
            searchView.setAdapter(mAdapter);
            searchView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {

                    // Looks the position up in mAdapter, the adapter the search view shows and
                    // filters, rather than in contacts.
                    String data = mAdapter.getItem(position).getJsonString();
                    startActivity(new Intent(DepListActivity.this,
                            DetailsActivity.class).putExtra(EXTRA_CAT, data));
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submission to the SearchView's default handling.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Each change of the query refilters mAdapter, and returning true marks the
                    // change as handled.
                    if (s != null && mAdapter != null) {
                        mAdapter.getFilter().filter(s.toString());
                    }
                    return true;
                }
            });
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

}

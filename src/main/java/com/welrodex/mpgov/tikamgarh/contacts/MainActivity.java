/*
 * Home screen that lists contact categories from the local database and offers a search over every
 * stored contact. On first start no language is saved, so a chooser that cannot be dismissed is
 * shown. The picked index is saved under "language" in the "User" preferences, DBRequests is
 * re-initialised and init builds the list. init reads the categories and either syncs from the
 * network when there are none, or shows them and loads all contacts into the search adapter in the
 * background. After a successful sync, both categories and contacts are read again. The search
 * item appears only once the adapter holds contacts.
 */
package com.welrodex.mpgov.tikamgarh.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.welrodex.mpgov.tikamgarh.contacts.adapter.CategoryAdapter;
import com.welrodex.mpgov.tikamgarh.contacts.adapter.DeptAdapter;
import com.welrodex.mpgov.tikamgarh.contacts.db.DBRequests;
import com.welrodex.mpgov.tikamgarh.contacts.model.Contact;
import com.welrodex.mpgov.tikamgarh.contacts.network.HttpCall;
import com.welrodex.mpgov.tikamgarh.contacts.widget.ArrayAdapterSearchView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity {

	/**
	 * Backs the search suggestions. It starts empty and stays so until loadData fills it, and its
	 * count decides whether the search menu item is visible.
	 */
	private DeptAdapter mAdapter;
	private ArrayAdapterSearchView mSearchView;
	/**
	 * The same list instance is handed to each CategoryAdapter and refilled in place by init and
	 * sync, so a clicked position indexes the categories currently shown.
	 */
	private List<String> categories = new ArrayList<String>();
	private ListView mListView;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mListView = (ListView) findViewById(R.id.list);

		mAdapter = new DeptAdapter(this, new ArrayList<Contact>());

		// -1 is returned only when no language has been saved yet, so the chooser must be answered
		// before init runs.
		int language = getSharedPreferences("User", MODE_PRIVATE).getInt("language",
				-1);

		if (language == -1) {
			changeLanguage(false);
		} else
			init();

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem item = menu.findItem(R.id.action_search);
		if (item == null)
			return super.onPrepareOptionsMenu(menu);

		// Hidden while the adapter is empty. loadData calls invalidateOptionsMenu after filling
		// it, so this runs again and shows the item.
		item.setVisible(mAdapter != null && mAdapter.getCount() > 0);

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		MenuItem item = menu.findItem(R.id.action_search);

		if (item == null)
			return true;
		// The action view is used as an ArrayAdapterSearchView, and mAdapter is handed to it as
		// its adapter.
		mSearchView = (ArrayAdapterSearchView) MenuItemCompat
				.getActionView(item);
		mSearchView.setAdapter(mAdapter);
		mSearchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String s) {
						return false;
					}

					@Override
					public boolean onQueryTextChange(String s) {
						// Each text change filters the adapter's contacts, and that filtering
						// changes which contact getItem returns for a position, so the click
						// handler below reads from the filtered rows.
						if (s != null && mAdapter != null)
							mAdapter.getFilter().filter(s.toString());
						return true;
					}
				});

		mSearchView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						String data = mAdapter.getItem(position)
								.getJsonString();

						Intent i = new Intent(MainActivity.this,
								DetailsActivity.class);
						// The chosen contact's JSON travels under the DepListActivity.EXTRA_CAT
						// key, the same key the category click uses for a category name.
						i.putExtra(DepListActivity.EXTRA_CAT, data);
						startActivity(i);
					}
				});

		return true;
	}

	/**
	 * The chosen index is committed first, then DBRequests is initialised with the application
	 * context, and only then does init read from DBRequests.getInstance().
	 */
	private void initListAgain(int lang) {

		getSharedPreferences("User", MODE_PRIVATE).edit()
				.putInt("language", lang).commit();
		DBRequests.init(getApplicationContext());

		init();

	}

	private void init() {
		categories.clear();

		categories.addAll(DBRequests.getInstance().getAllCategories());

		// With an empty category table, the list adapter is set later by sync's success callback.
		// Otherwise the local data is shown at once.
		if (categories.size() == 0) {
			sync();
		} else {
			loadData();
			mListView.setAdapter(new CategoryAdapter(this, categories));
		}

		// Set in both branches, so a click works once sync has filled categories. The category
		// name at the clicked position is sent to DepListActivity.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String data = categories.get(position);
				startActivity(new Intent(MainActivity.this,
						DepListActivity.class).putExtra(
						DepListActivity.EXTRA_CAT, data));

			}
		});
	}

	private void loadData() {

		// Contacts are read off the main thread. The adapter is refilled and notified and the menu
		// re-evaluated back on the UI thread, where the list reads them.
		AsyncTask.execute(new Runnable() {

			@Override
			public void run() {
				final List<Contact> contacts = DBRequests.getInstance().getAllContacts();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAdapter.setDatas(contacts);
						mAdapter.notifyDataSetChanged();
						ActivityCompat.invalidateOptionsMenu(MainActivity.this);
					}
				});
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
		} else if (id == R.id.action_sync) {
			sync();
		} else if (id == R.id.action_change) {
			changeLanguage(true);
		} else if (id == R.id.action_info) {
			startActivity(new Intent(this, AboutActivity.class));
		}
		else
			return super.onOptionsItemSelected(item);
		return true;
	}

	private void changeLanguage(final boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose Language");
		builder.setCancelable(cancelable);
		builder.setItems(R.array.language,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						initListAgain(which);
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				// When the chooser is opened at first start, a cancel closes the activity instead
				// of leaving it without a saved language.
				if (!cancelable)
					finish();
			}
		});
		builder.create().show();
	}

	private void sync() {
		if (!HttpCall.isNetwork(getApplicationContext())) {
			Toast.makeText(MainActivity.this, "Internet not connected",
					Toast.LENGTH_LONG).show();
			return;
		}

		// Stored in a field so that both sync callbacks can dismiss it.
		mProgressDialog = ProgressDialog.show(MainActivity.this,
				"Syncing contacts", "Please wait...", false);

		HttpCall.syncContactDetails(new HttpCall.IOnSyncListener() {

			@Override
			public void onSuccess() {
				mProgressDialog.dismiss();
				// On success, the shared categories list is refilled, a new CategoryAdapter is set
				// and loadData refreshes the searchable contacts.
				categories.clear();
				categories.addAll(DBRequests.getInstance().getAllCategories());
				mListView
						.setAdapter(new CategoryAdapter(MainActivity.this,
								categories));
				Toast.makeText(MainActivity.this,
						"Contacts updated successfully", Toast.LENGTH_LONG)
						.show();
				loadData();
			}

			@Override
			public void onError(String message) {
				mProgressDialog.dismiss();
				Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG)
						.show();
			}

			@Override
			public Activity getActivity() {
				return MainActivity.this;
			}
		});
	}

}

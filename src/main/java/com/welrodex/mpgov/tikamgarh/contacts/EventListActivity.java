/*
 * Lists events through an EventListAdapter built with this activity. Tapping an item sends that
 * event's JSON string to EventDetailActivity under EXTRA_EVENT. showProgress and showError switch
 * between the progress bar and the empty-state text.
 */
package com.welrodex.mpgov.tikamgarh.contacts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrodex.mpgov.tikamgarh.contacts.adapter.EventListAdapter;

@SuppressLint("NewApi")
public class EventListActivity extends AppCompatActivity {

	private ListView mListView;
	private EventListAdapter mAdapter;

	public void showProgress(boolean show) {
		// The empty text is hidden on every progress change; showError sets its message and shows
		// it again afterwards.
		findViewById(R.id.empty).setVisibility(View.INVISIBLE);
		findViewById(R.id.progressbar).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showError(String error) {
		showProgress(false);
		((TextView) findViewById(R.id.empty)).setText(error);
		findViewById(R.id.empty).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		mListView = (ListView) findViewById(R.id.list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mAdapter = new EventListAdapter(this);

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The raw JSON string is passed instead of the object, and EventDetailActivity
				// parses it again.
				String data = mAdapter.getItem(position).getJsonString();
				startActivity(new Intent(EventListActivity.this, EventDetailActivity.class).putExtra(
						EventDetailActivity.EXTRA_EVENT, data));
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		int id = item.getItemId();

		// Handle item selection
		if (id == android.R.id.home) {
			// Up navigation acts as Back.
			onBackPressed();

		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

}

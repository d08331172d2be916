/*
 * Shows the about screen from activity_about, with the toolbar as its action bar; the toolbar's up
 * arrow returns like the back button.
 */
package com.welrodex.mpgov.tikamgarh.contacts;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * What every menu's action_info opens: a short text about the app.
 */
public class AboutActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		// getSupportActionBar() is non-null here only because the toolbar was set as the action
		// bar on the line before.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

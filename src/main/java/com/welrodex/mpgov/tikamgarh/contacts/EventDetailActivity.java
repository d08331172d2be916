/*
 * Shows one event whose JSON arrives under EXTRA_EVENT. init parses it into an Event, sets the
 * title, and renders the description as HTML in a WebView, both in the language index saved in the
 * "User" preferences. A menu action lets the user choose another language; the choice is saved and
 * init runs again with the new index.
 */
package com.welrodex.mpgov.tikamgarh.contacts;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welrodex.mpgov.tikamgarh.contacts.model.Event;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class EventDetailActivity extends AppCompatActivity {

	/**
	 * Key shared with EventListActivity, which puts each event's JSON string under it.
	 */
	static final String EXTRA_EVENT = "JSON_EVENT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eventdetail);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Falls back to index 0 when no language has been saved yet.
		int lang = getSharedPreferences("User", MODE_PRIVATE).getInt("language", 0);

		init(lang);
	}

	private void init(int lang) {
		
		try {
			String json = getIntent().getStringExtra(EXTRA_EVENT);
			Event event = new Event(new JSONObject(json));
			// lang selects which title and description variant the Event returns.
			setTitle(event.getTitle(lang));

			WebView webView = (WebView) findViewById(R.id.web_event_detail);
			initWeb(webView);
			String header = "<html><head></head><body>";
			String footer = "</body</html>";

			// Loaded with a base URL, so a '#' or '%' in the description stays text.
			webView.loadDataWithBaseURL(null, header + event.getEventDesc(lang) + footer, "text/html", "UTF-8", null);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void changeLanguage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose Language");
		builder.setItems(R.array.language, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// commit() writes the choice synchronously, so it is stored before init redraws.
				// which is the position picked from R.array.language.
				getSharedPreferences("User", MODE_PRIVATE).edit().putInt("language", which).commit();
				// Re-running init re-parses the intent extra, reapplies the WebView settings and
				// reloads the page in the new language.
				init(which);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_sub, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true so home, change and info count as handled; other items go to the superclass.
		boolean ret = true;

		int id = item.getItemId();

		// Handle item selection
		if (id == android.R.id.home) {
			onBackPressed();

		} else if (id == R.id.action_change) {
			changeLanguage();

		} else if (id == R.id.action_info) {
			startActivity(new Intent(this, AboutActivity.class));

		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWeb(WebView webView) {
		WebChromeClient client = new WebChromeClient();
		webView.setWebChromeClient(client);
		// Along with zoom, the wide viewport and overview mode load the page zoomed out to fit the
		// screen width.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);

		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

	}
}

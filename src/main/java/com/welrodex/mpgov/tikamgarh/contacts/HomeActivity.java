/*
 * Home screen. It prepares DBRequests, asks for a language on first launch, and routes three
 * layout buttons to the directory, SMS and events screens. The language index is stored in the
 * "User" preferences, and DBRequests.init runs again whenever a language is chosen. onSMS checks
 * four stored values to decide between login and compose.
 */
package com.welrodex.mpgov.tikamgarh.contacts;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.welrodex.mpgov.tikamgarh.contacts.db.DBRequests;
import com.welrodex.mpgov.tikamgarh.contacts.sms.SMSServices;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

@SuppressLint("NewApi")
public class HomeActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Disable the transition animation
		overridePendingTransition(0, 0);

		setContentView(R.layout.activity_home);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		// Uses the application context so the activity is not passed along. initListAgain repeats
		// this call after a language is saved.
		DBRequests.init(getApplicationContext());

		// -1 means no language saved yet, so the picker opens on first run and cannot be dismissed
		// by cancelling.
		int language = getSharedPreferences("User", MODE_PRIVATE).getInt("language", -1);
		if (language == -1) {
			changeLanguage(false);
		}

		 // Logs the output of SMSServices hashGenerator and MD5 for fixed inputs. Either checked
		 // exception is only printed.
		 try {
             Log.e("HASH", SMSServices.hashGenerator("HELL","O WORL","D","S"));
             Log.e("MD5", SMSServices.MD5("HELLO WORLDS"));
          } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
             e.printStackTrace();
          }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		int id = item.getItemId();

		// Handle item selection
		if (id == R.id.action_info) {
			startActivity(new Intent(this, AboutActivity.class));
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	private void changeLanguage(final boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose Language");
		builder.setCancelable(cancelable);
		builder.setItems(R.array.language, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				initListAgain(which);
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// When the picker was opened as non-cancelable, cancelling it closes the activity.
				if (!cancelable)
					finish();
			}
		});
		builder.create().show();
	}

	private void initListAgain(int lang) {
		// Saves the index synchronously before DBRequests.init runs again.
		getSharedPreferences("User", MODE_PRIVATE).edit().putInt("language", lang).commit();
		DBRequests.init(getApplicationContext());
	}

	/**
	 * Public with a View parameter, matching the shape a layout onClick attribute calls; onSMS and
	 * onEvent follow the same pattern.
	 */
	public void onDirectory(View v) {
		Intent in = new Intent(HomeActivity.this, MainActivity.class);
		startActivity(in);
	}

	public void onSMS(View v) {

		SharedPreferences pref = getSharedPreferences("welrodex_tech", MODE_PRIVATE);
		// If any of the four stored values is empty, LoginActivity opens; "a" and "c" are trimmed
		// first. For example, a saved as spaces counts as empty and leads to login. Only when all
		// four are set does ComposeActivity open.
		if (pref.getString("a", "").trim().isEmpty() || pref.getString("b", "").isEmpty()
				|| pref.getString("c", "").trim().isEmpty() || pref.getString("d", "").isEmpty()) {
			Intent in = new Intent(HomeActivity.this, LoginActivity.class);
			startActivity(in);
		} else {
			Intent in = new Intent(HomeActivity.this, ComposeActivity.class);
			startActivity(in);
		}

	}

	public void onEvent(View v) {
		Intent in = new Intent(HomeActivity.this, EventListActivity.class);
		startActivity(in);
	}

}

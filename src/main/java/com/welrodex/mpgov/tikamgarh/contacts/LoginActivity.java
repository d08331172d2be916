package com.welrodex.mpgov.tikamgarh.contacts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.welrodex.mpgov.tikamgarh.contacts.network.HttpCall;

/**
 * Takes the SMS gateway account and stores it encrypted in "welrodex_tech": a = user name, b = sender
 * id, c = password, d = secure key, the four values HttpCall.sendSMS decrypts.
 */
public class LoginActivity extends AppCompatActivity {

	private static final String[] KEYS = { "a", "b", "c", "d" };
	private static final int[] FIELDS = { R.id.edit_user_name, R.id.edit_sender_id, R.id.edit_password,
			R.id.edit_secure_key };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
	}

	/**
	 * Nothing is stored while a field is empty.
	 */
	public void onLogin(View v) {
		String[] values = new String[FIELDS.length];
		for (int i = 0; i < FIELDS.length; i++) {
			EditText field = (EditText) findViewById(FIELDS[i]);
			values[i] = field.getText().toString();
			if (values[i].trim().isEmpty()) {
				field.setError("Required");
				return;
			}
		}

		String key = HttpCall.getKey(this);
		SharedPreferences.Editor editor = getSharedPreferences("welrodex_tech", MODE_PRIVATE).edit();
		for (int i = 0; i < KEYS.length; i++) {
			editor.putString(KEYS[i], HttpCall.encrypt(key, values[i]));
		}
		editor.commit();

		startActivity(new Intent(this, ComposeActivity.class));
		finish();
	}
}

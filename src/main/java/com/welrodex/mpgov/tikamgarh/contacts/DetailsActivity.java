/*
 * Shows one contact's details from a JSON string carried in the launching intent under
 * DepListActivity.EXTRA_CAT. onCreate binds the department and contact sections first, then
 * setData parses a Contact, hides any section whose fields are all empty, and adds one row per
 * non-empty field. Each row stores its value as the view tag and gets a fixed numeric id. onClick
 * switches on that id to dial, open SMS, start email or offer a fax copy dialog. If the JSON
 * cannot be parsed, the activity finishes.
 */
package com.welrodex.mpgov.tikamgarh.contacts;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrodex.mpgov.tikamgarh.contacts.model.Contact;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DetailsActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Bound by initView. isDept and isContact may hide these sections, and setData adds rows to
	 * them.
	 */
	private LinearLayout lnDept, lnContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Must run before setData, because isDept and isContact dereference lnDept and lnContact.
		initView();
		try {
			setData();
		} catch (JSONException e) {
			e.printStackTrace();
			// Closing on a parse failure avoids leaving a screen with no contact filled in.
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		// The toolbar Up arrow behaves exactly like Back.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@SuppressLint("InflateParams")
	private View initItem(int id, String title, String subTitle) {
		// This builds the mobile row. Tapping the row dials, using the caller's id (20). The
		// separate SMS button gets the fixed id 21. Both carry the number as their tag, so onClick
		// can send each to the right action.
		View v = getLayoutInflater().inflate(R.layout.item_phone_sms, null);

		TextView tvTitle = (TextView) v.findViewById(R.id.title);
		TextView tvSubTitle = (TextView) v.findViewById(R.id.subtitle);
		ImageView imgIcon = (ImageView) v.findViewById(R.id.icon);

		// mutate() gives this row its own drawable state, so the grey tint does not spread to
		// other users of the same resource.
		Drawable iconDrawable = ContextCompat.getDrawable(this, R.drawable.ic_call_black_24dp).mutate();
		iconDrawable.setColorFilter(0xFF787878, PorterDuff.Mode.SRC_ATOP);
		imgIcon.setImageDrawable(iconDrawable);

		ImageButton imgIconSMS = (ImageButton) v.findViewById(R.id.icon_sms);

		Drawable smsDrawable = ContextCompat.getDrawable(this, R.drawable.ic_textsms_black_24dp).mutate();
		smsDrawable.setColorFilter(0xFF787878, PorterDuff.Mode.SRC_ATOP);
		imgIconSMS.setImageDrawable(smsDrawable);

		imgIconSMS.setTag(subTitle);
		imgIconSMS.setId(21);
		imgIconSMS.setClickable(true);
		imgIconSMS.setOnClickListener(this);

		tvSubTitle.setVisibility(View.VISIBLE);
		// The label goes into the subtitle view and the value into the title view, so the value is
		// the prominent line.
		tvSubTitle.setText(title);
		tvTitle.setText(subTitle);

		v.setId(id);
		v.setOnClickListener(this);
		v.setTag(subTitle);

		return v;
	}

	/**
	 * Initialize detail item
	 */
	@SuppressLint("InflateParams")
	private View initItem(int id, String title, String subTitle, int resId, boolean clickable) {
		// A row built with clickable false gets no listener, so ids 11–13 and 26 never reach
		// onClick.
		View v = getLayoutInflater().inflate(R.layout.item_detail, null);

		TextView tvTitle = (TextView) v.findViewById(R.id.title);
		TextView tvSubTitle = (TextView) v.findViewById(R.id.subtitle);
		ImageView imgIcon = (ImageView) v.findViewById(R.id.icon);

		Drawable iconDrawable = ContextCompat.getDrawable(this, resId).mutate();
		iconDrawable.setColorFilter(0xFF787878, PorterDuff.Mode.SRC_ATOP);
		imgIcon.setImageDrawable(iconDrawable);

		tvSubTitle.setVisibility(View.VISIBLE);
		tvSubTitle.setText(title);
		tvTitle.setText(subTitle);

		v.setId(id);
		v.setClickable(clickable);
		if (clickable) {
			v.setOnClickListener(this);
		}
		v.setTag(subTitle);

		return v;
	}

	private void initView() {
		lnDept = (LinearLayout) findViewById(R.id.ln_dept);
		lnContact = (LinearLayout) findViewById(R.id.ln_contact);
	}

	public boolean isDept(Contact c) {
		// Returns false only when post, posting location and department are all null or empty. It
		// also hides the section and its divider as a side effect. For example, all three empty
		// hides the block, while only a post set keeps it.
		boolean ret = true;

		if ((c.getPost() == null || c.getPost().isEmpty())
				&& (c.getPosting_loc() == null || c.getPosting_loc().isEmpty())
				&& (c.getDept() == null || c.getDept().isEmpty())) {
			lnDept.setVisibility(View.GONE);
			findViewById(R.id.dv_dept).setVisibility(View.GONE);
			ret = false;
		}

		return ret;
	}

	public boolean isContact(Contact c) {
		// Same rule for the six contact fields: the section and its divider are hidden only when
		// every field is null or empty.
		boolean ret = true;

		if ((c.getMobile() == null || c.getMobile().isEmpty())
				&& (c.getPhone_home() == null || c.getPhone_home().isEmpty())
				&& (c.getPhone_work() == null || c.getPhone_work().isEmpty())
				&& (c.getEmail() == null || c.getEmail().isEmpty()) && (c.getFax() == null || c.getFax().isEmpty())
				&& (c.getAddress() == null || c.getAddress().isEmpty())) {
			lnContact.setVisibility(View.GONE);
			findViewById(R.id.dv_contact).setVisibility(View.GONE);
			ret = false;
		}

		return ret;
	}

	/**
	 * Set data to detail view
	 * 
	 * @throws JSONException
	 */
	private void setData() throws JSONException {

		// Malformed JSON throws JSONException, which onCreate handles by finishing.
		JSONObject json = new JSONObject(getIntent().getExtras().getString(DepListActivity.EXTRA_CAT));
		Contact c = new Contact(json);

		setTitle(c.getPost());
		((TextView) findViewById(R.id.tv_name)).setText(c.getName());

		// Each field repeats the null/empty test, because isDept only says at least one field is
		// present. The addView order fixes the row order on screen.
		if (isDept(c)) {
			if (c.getDept() != null && !c.getDept().isEmpty()) {
				lnDept.addView(
						initItem(11, getString(R.string.det_dept), c.getDept(), R.drawable.ic_people_black_24dp, false));
			}
			if (c.getPost() != null && !c.getPost().isEmpty()) {
				lnDept.addView(
						initItem(12, getString(R.string.det_post), c.getPost(),
								R.drawable.ic_business_center_black_24dp, false));
			}
			if (c.getPosting_loc() != null && !c.getPosting_loc().isEmpty()) {
				lnDept.addView(
						initItem(13, getString(R.string.det_pl), c.getPosting_loc(), R.drawable.ic_office_location, false));
			}
		}

		if (isContact(c)) {

			if (c.getMobile() != null && !c.getMobile().isEmpty()) {
				// Mobile uses the three-argument row, which gets an SMS button; the home and work
				// phones do not.
				lnContact.addView(initItem(20, getString(R.string.det_mobile), c.getMobile()));
			}
			if (c.getPhone_home() != null && !c.getPhone_home().isEmpty()) {
				lnContact.addView(initItem(22, getString(R.string.det_phone_home), c.getPhone_home(),
						R.drawable.ic_home_black_24dp, true));
			}
			if (c.getPhone_work() != null && !c.getPhone_work().isEmpty()) {
				lnContact.addView(initItem(23, getString(R.string.det_phone_work), c.getPhone_work(),
						R.drawable.ic_work_black_24dp, true));
			}
			if (c.getEmail() != null && !c.getEmail().isEmpty()) {
				lnContact.addView(initItem(24, getString(R.string.det_email), c.getEmail(),
						R.drawable.ic_email_black_24dp, true));
			}
			if (c.getFax() != null && !c.getFax().isEmpty()) {
				lnContact.addView(initItem(25, getString(R.string.det_fax), c.getFax(),
						R.drawable.ic_fax_black_24dp, true));
			}
			if (c.getAddress() != null && !c.getAddress().isEmpty()) {
				// The address is shown but not clickable; id 26 has no case in onClick.
				lnContact.addView(initItem(26, getString(R.string.det_address), c.getAddress(),
						R.drawable.ic_office_location, false));
			}

		}

	}

	private void showCopyAction(String title, final String number) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Copy Fax");
		builder.setMessage(title);
		// The number is captured as final so the button listener can copy it after the dialog is
		// shown.
		builder.setPositiveButton("Copy to clipboard", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				copyText(number);
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.create().show();
	}

	@SuppressWarnings({ "deprecation" })
	private void copyText(String number) {
		try {
			// Below API 11, only the older android.text ClipboardManager exists. Any exception is
			// ignored, so a failed copy leaves the screen as it was.
			if (Build.VERSION.SDK_INT < 11) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipboard.setText(number);
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				android.content.ClipData clip = android.content.ClipData.newPlainText("label", number);
				clipboard.setPrimaryClip(clip);
			}
		} catch (Exception ex) {
		}
	}

	private void emailTo(String email) {
		try {
			// The message/rfc822 type makes the chooser list apps that handle email, with the
			// address prefilled.
			ShareCompat.IntentBuilder.from(this).setType("message/rfc822").addEmailTo(email).setChooserTitle("via")
					.startChooser();
		} catch (Exception ex) {
		}
	}

	private void callPhone(String number) {
		try {
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + number));
			startActivity(intent);
		} catch (Exception ex) {
		}
	}

	private void smsPhone(String number) {
		try {
			// The sms: URI carries the number, and sms_body starts the message empty.
			Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + number));
			smsIntent.putExtra("sms_body", "");
			startActivity(smsIntent);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onClick(View v) {
		// Views without a tag are ignored. Ids 20, 22 and 23 dial, 21 opens SMS, 24 emails and 25
		// offers to copy the fax. Any other id does nothing.
		if (v.getTag() != null) {
			String text = v.getTag().toString();
			switch (v.getId()) {
			case 20:
				callPhone(text);
				break;
			case 21:
				smsPhone(text);
				break;
			case 22:
				callPhone(text);
				break;
			case 23:
				callPhone(text);
				break;
			case 24:
				emailTo(text);
				break;
			case 25:
				showCopyAction("Fax " + text, text);
				break;
			}
		}
	}

}

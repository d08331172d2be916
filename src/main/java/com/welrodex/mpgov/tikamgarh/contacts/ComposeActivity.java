/*
 * Lets the user choose SMS recipients (whole categories from an expandable list, single contacts
 * from the device's contact picker, or numbers typed by hand) and send one message to all of them
 * through HttpCall.sendSMS. On creation it asks for a language when none is stored, saves it,
 * reinitialises DBRequests and loads the categories with their contacts on a background thread.
 * When the local store has no categories it falls back to a network sync. Each add or remove
 * method updates numbersContacts, and selectedCategories for categories, then calls
 * onNumberChanged, which rebuilds the row of recipient names and the comma-joined number string;
 * onClearAll resets all of these directly. The send button is enabled only when that string has at
 * least ten characters and the message is non-empty, a check repeated in the text watcher and in
 * onNumberChanged.
 */
package com.welrodex.mpgov.tikamgarh.contacts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welrodex.mpgov.tikamgarh.contacts.adapter.ExpandableListAdapter;
import com.welrodex.mpgov.tikamgarh.contacts.db.DBRequests;
import com.welrodex.mpgov.tikamgarh.contacts.model.Contact;
import com.welrodex.mpgov.tikamgarh.contacts.network.HttpCall;
import com.welrodex.mpgov.tikamgarh.contacts.views.RobotoTextView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("NewApi")
public class ComposeActivity extends AppCompatActivity {

    private ExpandableListView listCategories;
    private LinearLayout mLayout;
    /**
     * Category names currently selected; it guards onAddedCat, onAdded, onRemoveCat and onRemove
     * so that a category's contacts are added or removed once per selection.
     */
    private List<String> selectedCategories = new ArrayList<>();
    /**
     * Every chosen recipient in insertion order. It can hold the same contact or number more than
     * once, because category adds append without checking; onNumberChanged removes duplicate
     * mobiles when it builds the send list.
     */
    private List<Contact> numbersContacts = new ArrayList<>();
    /**
     * Category names shown as groups. init refills it on a background thread and sync replaces it,
     * and this same list object is handed to each ExpandableListAdapter.
     */
    private List<String> categories = new ArrayList<>();
    private ExpandableListAdapter mAdapter;
    /**
     * Request code that onActivityResult matches to recognise the contact picker's result.
     */
    static final int PICK_CONTACT = 2;
    private ImageButton ibSend;
    private EditText mEditMessage;
    /**
     * Comma-joined distinct mobiles from numbersContacts, rebuilt only by onNumberChanged and
     * reset by onClearAll. A length of at least ten means at least one recipient is present.
     */
    private String finalSendNumbers = "";
    /**
     * Copy of the message field kept by the text watcher, so the send click and onNumberChanged
     * can read it without touching the view.
     */
    private String composeText = "";
    private ProgressDialog mProgressDialog;
    private View progressBar;
    private View ibClear;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.compose, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_people) {
            onPickContacts();
        } else if (item.getItemId() == R.id.action_info) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (item.getItemId() == R.id.action_sync) {
            sync();
        } else if (item.getItemId() == R.id.action_change) {
            // This prompt is cancelable, unlike the first-run prompt, because a language is
            // already stored.
            changeLanguage(true);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_composetext);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listCategories = (ExpandableListView) findViewById(R.id.list);
        mLayout = (LinearLayout) findViewById(R.id.linear_numbers);
        ibSend = (ImageButton) findViewById(R.id.ib_send);
        mEditMessage = (EditText) findViewById(R.id.edit_message);
        progressBar = findViewById(R.id.progress);
        mEditMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (s != null) {
                    composeText = s.toString();
                } else {
                    composeText = "";
                }

                // Same rule as onNumberChanged: at least ten characters of joined numbers and any
                // message text. The darker tint marks the button as enabled and the light grey as
                // disabled.
                boolean enable = finalSendNumbers.length() >= 10
                        && composeText.length() > 0;
                ibSend.setEnabled(enable);
                ibSend.setColorFilter(enable ? (0xFF787878) : (0xFFC5C5C5),
                        PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Starts disabled, since there is no recipient and no text yet.
        ibSend.setEnabled(false);
        ibSend.setColorFilter(0xFFC5C5C5, PorterDuff.Mode.SRC_ATOP);
        ibClear = findViewById(R.id.clear_all);
        ibSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the joined numbers and text held in the fields. The button can only be
                // clicked while both pass the enable check.
                HttpCall.sendSMS(ComposeActivity.this, finalSendNumbers,
                        composeText);
            }
        });
        // A value of -1 means no language has been saved yet. The user then gets a prompt that
        // back cannot dismiss; otherwise the stored choice is used and the list loads at once.
        int language = getSharedPreferences("User", Context.MODE_PRIVATE).getInt(
                "language", -1);

        if (language == -1) {
            changeLanguage(false);
        } else {
            init();
        }
    }

    /**
     * Bound from the layout's clear control. It empties both the category selection and the
     * recipients, and hides the clear control until onNumberChanged shows it again.
     */
    public void onClearAll(View v) {
        selectedCategories.clear();
        numbersContacts.clear();
        mLayout.removeAllViews();
        finalSendNumbers = "";
        ibSend.setEnabled(false);
        ibSend.setColorFilter(0xFFC5C5C5, PorterDuff.Mode.SRC_ATOP);
        ibClear.setVisibility(View.GONE);
        // mAdapter exists only once init or sync has loaded the categories.
        if (mAdapter != null)
            mAdapter.deselectAll();
    }

    /**
     * Stores the chosen item index as the language, then reloads. commit writes synchronously, so
     * the value is saved before DBRequests.init runs, and init comes after DBRequests.init because
     * it reads through DBRequests.getInstance().
     */
    private void initListAgain(int lang) {
        SharedPreferences sp = getSharedPreferences("User",
                Context.MODE_PRIVATE);
        sp.edit().putInt("language", lang).commit();
        DBRequests.init(getApplicationContext());
        init();
    }

    private void changeLanguage(final boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Setting Dialog Title
        builder.setTitle("Choose Language");
        // When not cancelable, back does not dismiss the dialog, so only choosing an item moves
        // on.
        builder.setCancelable(cancelable);
        builder.setItems(R.array.language,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the item's position in R.array.language and becomes the stored
                        // language value.
                        initListAgain(which);
                    }
                });

        builder.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!cancelable) {
                    finish();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Bound from the layout; prompts for a number typed by hand.
     */
    public void onAddContact(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.AppTheme_Dialog);
        builder.setCancelable(false);
        builder.setTitle("Add Recipient Mobile No");
        View view = getLayoutInflater().inflate(R.layout.layout_dialog_contact,
                null);
        builder.setView(view);
        final EditText et = (EditText) view.findViewById(R.id.edit_phone);

        builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String number = et.getText().toString();
                // Checked again on click, although the button stays disabled until the text passes
                // this same check.
                if (DBRequests.isValidNumber(number)) {
                    // Same argument order as a picked contact (id, number, name): the typed number
                    // serves as both id and number, and the shown name is the number prefixed with
                    // U-.
                    Contact c = new Contact(number, number, "U-" + number);
                    numbersContacts.add(c);
                    onNumberChanged();
                    dialog.dismiss();
                } else {
                    et.setError("Invalid Phone Number");
                    Toast.makeText(
                            getApplicationContext(),
                            "Enter 10 digit or 12 digit number",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        // The positive button only exists once the dialog is shown, so it is disabled and tied to
        // the input's watcher here. It stays disabled until isValidNumber accepts the current
        // text.
        alert.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                final Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                if (b != null) {
                    b.setEnabled(false);
                    et.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                int before, int count) {
                            String number = s.toString();
                            b.setEnabled(DBRequests.isValidNumber(number));
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s,
                                int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                }
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        });
    }

    public void onPickContacts() {
        // Reading contacts needs a runtime grant from API 23. Without it the user is only told to
        // allow it; no request is made here.
        if (Build.VERSION.SDK_INT >= 23
                && ContextCompat.checkSelfPermission(
                        getApplicationContext(), Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(),
                    "Allow Read Contact permission first", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // Any failure to launch the picker, such as no app handling the intent, is caught and
            // ignored.
            try {
                Intent pickContactIntent = new Intent(
                        Intent.ACTION_PICK, Uri.parse("content://contacts"));
                // Show user only contacts w/ phone numbers
                pickContactIntent.setType(Phone.CONTENT_TYPE);
                startActivityForResult(pickContactIntent, PICK_CONTACT);
            } catch (Exception e) {


            }
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (reqCode == PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The picker's result URI points at the chosen phone row; its first row
                    // supplies the number, name and id.
                    Uri uri = data.getData();

                    String[] projection = new String[]{Phone._ID,
                            Phone.NUMBER, Phone.DISPLAY_NAME};
                    Cursor cursor = getContentResolver().query(uri,
                            projection, null, null, null);

                    cursor.moveToFirst();

                    int numberColumnIndex = cursor.getColumnIndex(Phone.NUMBER);
                    String number = cursor.getString(numberColumnIndex);
                    int nameColumnIndex = cursor
                            .getColumnIndex(Phone.DISPLAY_NAME);
                    String name = cursor.getString(nameColumnIndex);
                    int idColumnIndex = cursor.getColumnIndex(Phone._ID);
                    String id = cursor.getString(idColumnIndex);
                    cursor.close();

                    // More than nine characters are needed before normalising; shorter entries get
                    // the invalid-number toast.
                    if (number != null && number.length() > 9) {

                        // Normalises to digits with a 91 prefix. "+91 98765 43210" loses its
                        // spaces to give "+919876543210", then its plus to give "919876543210".
                        // "098765 43210" becomes "09876543210", and since only the first 0 is
                        // replaced it ends as "919876543210".
                        number = number.replaceAll("\\s", "").trim();
                        if (number.contains("+")) {
                            number = number.replace("+", "");
                        }
                        if (number.startsWith("0")) {
                            number = number.replaceFirst("0", "91");
                        }
                        // Only numbers that isValidNumber accepts become recipients. The picked
                        // row's id is kept as the Contact id.
                        if (DBRequests.isValidNumber(number)) {
                            Contact c = new Contact(id, number, name);
                            numbersContacts.add(c);
                            onNumberChanged();
                        } else {
                            Toast.makeText(
                                    ComposeActivity.this,
                                    "Sorry,Error in Mobile number format",
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ComposeActivity.this,
                                "Invalid Phone Number,Please check",
                                Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    // Also reached for a null result intent or cursor, or a missing column; the
                    // user sees a generic error.
                    e.printStackTrace();
                    Toast.makeText(ComposeActivity.this,
                            "Sorry!! Error occured", Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    private void init() {
        // Cleared on the UI thread before the background read refills it, so a reload does not
        // append to the old names.
        categories.clear();
        progressBar.setVisibility(View.VISIBLE);
        final long startTime = System.currentTimeMillis();
        // Database reads run off the UI thread, and every view change is posted back with
        // runOnUiThread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                categories.addAll(DBRequests.getInstance().getAllCategories());
                // An empty local store starts a network sync, posted to the UI thread because sync
                // shows a dialog and toasts. The progress bar stays visible until the sync
                // succeeds.
                if (categories.size() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ComposeActivity.this.sync();
                        }
                    });
                } else {

                    final List<List<Contact>> child = DBRequests
                            .getInstance()
                            .getContactByCategoryName(categories);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            // Each load builds a new adapter over the shared categories list and
                            // the freshly read contact lists, replacing any earlier one.
                            mAdapter = new ExpandableListAdapter(
                                    ComposeActivity.this, categories,
                                    child);
                            listCategories.setAdapter(mAdapter);
                            Log.e("time taken", ""
                                    + (System.currentTimeMillis() - startTime)
                                    + " millis Sec");
                        }
                    });
                }
            }
        });
    }

    private void sync() {
        // Without a connection only a toast is shown, and the current list is left as it is.
        if (!HttpCall.isNetwork(getApplicationContext())) {
            Toast.makeText(this, "Internet not connected",
                    Toast.LENGTH_LONG).show();
        } else {
            // Kept in a field so that both callbacks can dismiss it.
            mProgressDialog = ProgressDialog
                    .show(this,
                            "Syncing contacts",
                            "Please wait...", false);
            HttpCall.syncContactDetails(new HttpCall.IOnSyncListener() {

                @Override
                public void onSuccess() {
                    // Repeats init's loading steps inside the callback: it rereads categories and
                    // their contacts from DBRequests, hides the progress bar and installs a new
                    // adapter.
                    mProgressDialog.dismiss();
                    categories.clear();
                    categories.addAll(DBRequests.getInstance()
                            .getAllCategories());
                    progressBar.setVisibility(View.GONE);
                    List<List<Contact>> child = DBRequests
                            .getInstance()
                            .getContactByCategoryName(categories);
                    mAdapter = new ExpandableListAdapter(
                            ComposeActivity.this, categories, child);
                    listCategories.setAdapter(mAdapter);
                    Toast.makeText(ComposeActivity.this,
                            "Contacts updated successfully",
                            Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(String message) {
                    mProgressDialog.dismiss();
                    Toast.makeText(ComposeActivity.this, message,
                            Toast.LENGTH_LONG).show();
                }

                @Override
                public Activity getActivity() {
                    return ComposeActivity.this;
                }
            });
        }
    }

    /**
     * Toggles a group: it collapses the group if open, and otherwise expands it with animation.
     */
    public void expandGroup(int groupPos) {
        if (listCategories.isGroupExpanded(groupPos)) {
            listCategories.collapseGroup(groupPos);
        } else {
            listCategories.expandGroup(groupPos, true);
        }
    }

    /**
     * Rebuilds both the comma-joined number string and the row of recipient views from
     * numbersContacts. A contact with a null mobile, or a mobile already joined, gets no view and
     * no number. For example, two contacts with 9876543210 and 9123456789 give
     * "9876543210,9123456789".
     */
    private void onNumberChanged() {

        Set<String> joined = new LinkedHashSet<>();
        mLayout.removeAllViews();

        for (Contact c : numbersContacts) {

            if (c.getMobile() != null && joined.add(c.getMobile())) {

                View child = getLayoutInflater().inflate(
                        R.layout.layout_number, null);
                RobotoTextView tv = (RobotoTextView) child
                        .findViewById(R.id.tv_row_name);
                tv.setText(c.getName());

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                param.rightMargin = getResources().getDimensionPixelSize(
                        R.dimen.margin_text);
                mLayout.addView(child, param);
            }
        }
        // Joining the LinkedHashSet keeps each number in the order it was first seen.
        finalSendNumbers = TextUtils.join(",", joined);

        // Ten characters is the length of one ten-digit mobile, so this holds as soon as any
        // recipient is joined.
        boolean enable = finalSendNumbers.length() >= 10
                && composeText.length() > 0;
        ibSend.setEnabled(enable);
        ibSend.setColorFilter(enable ? (0xFF787878) : (0xFFC5C5C5),
                PorterDuff.Mode.SRC_ATOP);
        // The clear control follows the same at-least-one-number rule.
        ibClear.setVisibility(finalSendNumbers.length() < 10 ? View.GONE
                : View.VISIBLE);
    }

    /**
     * contains relies on Contact's equals, so an equal contact is not added twice this way, though
     * it may already be present through a category.
     */
    public void onAddedContact(Contact data) {
        if (!numbersContacts.contains(data)) {
            numbersContacts.add(data);
            onNumberChanged();
        }
    }

    /**
     * List.remove takes out only the first equal entry. A copy added through a category stays, and
     * its number remains in the send list.
     */
    public void onRemoveContact(Contact data) {
        if (numbersContacts.contains(data)) {
            numbersContacts.remove(data);
            onNumberChanged();
        }
    }

    /**
     * Takes the category's contacts from the caller, whereas onAdded looks them up in DBRequests
     * by name.
     */
    public void onAddedCat(String data, List<Contact> contacts) {
        if (!selectedCategories.contains(data)) {
            selectedCategories.add(data);
            // The category's contacts are appended without a duplicate check. A number that is in
            // two selected categories, or was also added singly, is shown and sent to once, by
            // onNumberChanged.
            numbersContacts.addAll(contacts);
            onNumberChanged();
        }
    }

    /**
     * Each contact in removables takes out one equal entry. A contact that was also added singly,
     * or through another selected category, keeps a copy and its number.
     */
    public void onRemoveCat(String data, List<Contact> removables) {
        if (selectedCategories.contains(data)) {
            selectedCategories.remove(data);

            for (Contact contact : removables) {
                numbersContacts.remove(contact);
            }

            onNumberChanged();
        }
    }

    /**
     * Same as onAddedCat, but the contacts are read from DBRequests by category name.
     */
    public void onAdded(String data) {
        if (!selectedCategories.contains(data)) {
            selectedCategories.add(data);
            List<Contact> contacts = DBRequests.getInstance()
                    .getContactByCategoryName(data);
            numbersContacts.addAll(contacts);
            onNumberChanged();
        }
    }

    /**
     * Removes every recipient whose getCategory equals the name, however it was added, so single
     * picks from that category go too.
     */
    public void onRemove(String data) {
        if (selectedCategories.contains(data)) {
            selectedCategories.remove(data);

            // Matches are gathered first and removed after the loop, because removing from
            // numbersContacts while a for-each iterates it throws ConcurrentModificationException.
            List<Contact> removables = new ArrayList<>();
            for (Contact contact : numbersContacts) {
                if (contact.getCategory().equals(data)) {
                    removables.add(contact);
                }
            }

            for (Contact contact : removables) {
                numbersContacts.remove(contact);
            }

            onNumberChanged();
        }
    }
}

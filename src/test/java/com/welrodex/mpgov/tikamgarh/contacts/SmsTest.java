/*
 * Exercises the SMS side under Robolectric: signing in, picking numbers in ComposeActivity and
 * posting to the gateway. setUp points the tikamgarh.sms.url property at a MockWebServer path,
 * sets English and loads the directory through DirectoryTest.fill. login() stores encrypted
 * credentials the way LoginActivity does, and compose() waits until the category list is bound.
 * form() and hex() decode the recorded POST and recompute its digests so each field can be
 * compared with its expected value.
 */
package com.welrodex.mpgov.tikamgarh.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.welrodex.mpgov.tikamgarh.contacts.db.DBRequests;
import com.welrodex.mpgov.tikamgarh.contacts.model.Contact;
import com.welrodex.mpgov.tikamgarh.contacts.network.HttpCall;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same preferences file LoginActivity writes; an empty map means no credentials
     * are stored.
     */
    private final SharedPreferences gateway = app.getSharedPreferences("welrodex_tech", Context.MODE_PRIVATE);
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        System.setProperty("tikamgarh.sms.url", server.url("/esms/sendsmsrequest").toString());
        app.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putInt("language", 0).commit();
        DBRequests.init(app);
        DirectoryTest.fill();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("tikamgarh.sms.url");
        server.shutdown();
    }

    private ComposeActivity compose() throws Exception {
        final ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class).setup().get();
        // The category adapter is set only after loading, so tests wait for it before touching the
        // list.
        Await.until(() -> ((ExpandableListView) compose.findViewById(R.id.list)).getExpandableListAdapter() != null);
        return compose;
    }

    private void login() {
        // Values are encrypted with the key from HttpCall.getKey, matching what LoginActivity
        // stores, so ComposeActivity can send without going through the login screen.
        String key = HttpCall.getKey(app);
        gateway.edit().putString("a", HttpCall.encrypt(key, "tkg")).putString("b", HttpCall.encrypt(key, "TKMGRH"))
                .putString("c", HttpCall.encrypt(key, "secret")).putString("d", HttpCall.encrypt(key, "k3y")).commit();
    }

    /**
     * Computed separately from SMSServices, so the expected password and key do not come from the
     * code under test.
     */
    private static String hex(String algorithm, String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static Map<String, String> form(RecordedRequest request) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            // Splitting on the first '=' only keeps values that contain '=' whole, and decoding
            // turns "Meeting+at+11" back into "Meeting at 11". An '&' inside content arrives as
            // %26, so splitting on '&' first still gives whole pairs.
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return form;
    }

    @Test
    public void loginStoresTheFourValuesAndOpensCompose() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With nothing stored yet, onSMS opens LoginActivity, and the test builds that activity
        // from the started intent.
        home.onSMS(null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        int[] fields = { R.id.edit_user_name, R.id.edit_sender_id, R.id.edit_password, R.id.edit_secure_key };
        String[] values = { "tkg", "TKMGRH", "secret", "" };
        for (int i = 0; i < fields.length; i++) {
            ((EditText) login.findViewById(fields[i])).setText(values[i]);
        }

        // The secure key is left blank, so onLogin marks that field and stops before writing
        // anything or finishing.
        login.onLogin(null);
        assertEquals("Required", ((EditText) login.findViewById(R.id.edit_secure_key)).getError().toString());
        assertTrue(gateway.getAll().isEmpty());
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.edit_secure_key)).setText("k3y");
        login.onLogin(null);
        String key = HttpCall.getKey(app);
        assertEquals(HttpCall.encrypt(key, "tkg"), gateway.getString("a", null));
        assertEquals(HttpCall.encrypt(key, "TKMGRH"), gateway.getString("b", null));
        assertEquals(HttpCall.encrypt(key, "secret"), gateway.getString("c", null));
        assertEquals(HttpCall.encrypt(key, "k3y"), gateway.getString("d", null));
        assertEquals(ComposeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A complete form stores all four encrypted values, starts ComposeActivity and finishes
        // the login screen.
        assertTrue(login.isFinishing());

        // Once values are stored, onSMS goes straight to ComposeActivity.
        home.onSMS(null);
        assertEquals(ComposeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tickingACategoryListsItsNumbersAndEnablesSend() throws Exception {
        // Adds a Revenue contact whose number starts with a letter; the Revenue group is still
        // expected to list two children.
        DirectoryTest.fill(new Contact(new JSONObject("{\"contact_name\":\"Desk\",\"contact_mobile_no\":\"A123456789\",\"category_title\":\"Revenue\"}")));
        ComposeActivity compose = compose();
        ExpandableListView list = (ExpandableListView) compose.findViewById(R.id.list);
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
        // Ticking Revenue's check box in its group view puts that group's two numbers into
        // linear_numbers and shows clear_all.
        View revenue = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        ((CheckBox) revenue.findViewById(R.id.check_box_select)).setChecked(true);

        LinearLayout numbers = (LinearLayout) compose.findViewById(R.id.linear_numbers);
        assertEquals(2, numbers.getChildCount());
        assertEquals("Mahesh Tiwari", ((TextView) numbers.getChildAt(0).findViewById(R.id.tv_row_name)).getText().toString());
        assertEquals(View.VISIBLE, compose.findViewById(R.id.clear_all).getVisibility());
        View send = compose.findViewById(R.id.ib_send);
        // Send stays disabled until the message has text, even with numbers chosen.
        assertFalse(send.isEnabled());
        ((EditText) compose.findViewById(R.id.edit_message)).setText("Meeting at 11");
        assertTrue(send.isEnabled());
    }

    @Test
    public void addNumberDialogTakesOnlyValidMobiles() throws Exception {
        ComposeActivity compose = compose();
        LinearLayout numbers = (LinearLayout) compose.findViewById(R.id.linear_numbers);
        // Add is enabled only for the third entry; the loop still clicks the disabled button for
        // the first two.
        String[] typed = { "6123456789", "+987654321", "9876543210" };
        for (int i = 0; i < typed.length; i++) {
            compose.onAddContact(null);
            // Idling lets the dialog appear before getLatestDialog reads it.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            View add = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            ((EditText) dialog.findViewById(R.id.edit_phone)).setText(typed[i]);
            assertEquals(i == 2, add.isEnabled());
            add.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Enter 10 digit or 12 digit number", ShadowToast.getTextOfLatestToast());
        assertEquals(1, numbers.getChildCount());
        // Only the accepted number becomes a row, with "U-" in front of it.
        assertEquals("U-9876543210", ((TextView) numbers.getChildAt(0)).getText().toString());
    }

    @Test
    public void clearAllWorksBeforeAnyCategoryHasLoaded() throws Exception {
        // An empty directory and no network keep any category list from loading, so clear_all is
        // tested on a number added directly through onAddedContact.
        DBRequests.getInstance().deleteNinsert(0, new ArrayList<Contact>(), null);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class).setup().get();
        Await.until(() -> "Internet not connected".equals(ShadowToast.getTextOfLatestToast()));
        compose.onAddedContact(new Contact("1", "9876543210", "Ram"));

        // Clearing removes every row and hides clear_all again.
        compose.findViewById(R.id.clear_all).performClick();
        assertEquals(0, ((LinearLayout) compose.findViewById(R.id.linear_numbers)).getChildCount());
        assertEquals(View.GONE, compose.findViewById(R.id.clear_all).getVisibility());
    }

    @Test
    public void sendingPostsASignedFormAndClosesOnSuccess() throws Exception {
        login();
        // The compose screen treats a reply starting with "402" as success and finishes with the
        // success toast.
        server.enqueue(new MockResponse().setBody("402,MsgID = 140120271401"));
        final ComposeActivity compose = compose();
        compose.onAddedContact(new Contact("1", "9876543210", "Ram"));
        ((EditText) compose.findViewById(R.id.edit_message)).setText("Meeting at 11");
        compose.findViewById(R.id.ib_send).performClick();
        Await.until(compose::isFinishing);

        assertEquals("Messages submitted successfully", ShadowToast.getTextOfLatestToast());
        // A successful send keeps the stored credentials.
        assertFalse(gateway.getAll().isEmpty());
        Map<String, String> form = form(server.takeRequest());
        assertEquals("tkg", form.get("username"));
        // The password is sent as MD5 hex, and the single number goes in mobileno with singlemsg.
        assertEquals(hex("MD5", "secret"), form.get("password"));
        assertEquals("TKMGRH", form.get("senderid"));
        assertEquals("Meeting at 11", form.get("content"));
        assertEquals("singlemsg", form.get("smsservicetype"));
        assertEquals("9876543210", form.get("mobileno"));
        // The key is the SHA-512 of user name, sender id, content and secure key joined:
        // "tkgTKMGRHMeeting at 11k3y".
        assertEquals(hex("SHA-512", "tkgTKMGRHMeeting at 11k3y"), form.get("key"));

        server.enqueue(new MockResponse().setBody("402"));
        final ComposeActivity hindi = compose();
        hindi.onAddedContact(new Contact("1", "9876543210", "Ram"));
        // Two numbers and Hindi text switch the send to the Unicode service.
        hindi.onAddedContact(new Contact("2", "919425100003", "Shyam"));
        ((EditText) hindi.findViewById(R.id.edit_message)).setText("सभा");
        hindi.findViewById(R.id.ib_send).performClick();
        Await.until(hindi::isFinishing);
        form = form(server.takeRequest());
        assertEquals("unicodemsg", form.get("smsservicetype"));
        // Each of the three characters becomes a decimal entity, and the key is computed over that
        // entity string.
        assertEquals("&#2360;&#2349;&#2366;", form.get("content"));
        // Several numbers are joined with commas into bulkmobno.
        assertEquals("9876543210,919425100003", form.get("bulkmobno"));
        assertEquals(hex("SHA-512", "tkgTKMGRH&#2360;&#2349;&#2366;k3y"), form.get("key"));
    }

    @Test
    public void rejectedCredentialsClearTheStoredValues() throws Exception {
        login();
        // A "401" reply is taken as rejected credentials.
        server.enqueue(new MockResponse().setBody("401"));
        ComposeActivity compose = compose();
        compose.onAddedContact(new Contact("1", "9876543210", "Ram"));
        ((EditText) compose.findViewById(R.id.edit_message)).setText("Meeting at 11");
        compose.findViewById(R.id.ib_send).performClick();
        // The wait ends only once the stored credentials are wiped, so onSMS would lead to
        // LoginActivity again, as in the first test.
        Await.until(() -> server.getRequestCount() == 1 && gateway.getAll().isEmpty());

        assertEquals("Credentials Error, may be invalid username or password", ShadowToast.getTextOfLatestToast());
        // The compose screen stays open after the rejection.
        assertFalse(compose.isFinishing());
    }
}

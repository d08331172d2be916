/*
 * Drives the directory screens under Robolectric. setUp starts a MockWebServer, points the
 * tikamgarh.url system property at it, writes language 0 into the "User" preferences and
 * initialises DBRequests; tearDown removes the property and stops the server. Each test either
 * enqueues a reply wrapped by answer() for the app to fetch, or loads CONTACTS straight into the
 * database with fill(). It then starts MainActivity, DepListActivity, DetailsActivity,
 * EventListActivity or EventDetailActivity and checks views, started intents, toasts and recorded
 * requests, waiting on background work with Await.until.
 */
package com.welrodex.mpgov.tikamgarh.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.welrodex.mpgov.tikamgarh.contacts.db.DBRequests;
import com.welrodex.mpgov.tikamgarh.contacts.model.Contact;
import com.welrodex.mpgov.tikamgarh.contacts.widget.ArrayAdapterSearchView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

    /**
     * Holds three contacts in two categories: Revenue holds the first two and Health the third.
     * The first contact has every field, the second lacks office, residence, email and department,
     * and the third has no tehsil. The counts checked later rely on this: 2 categories, 3
     * contacts, 2 in Revenue.
     */
    static final String CONTACTS = "["
            + "{\"contact_name\":\"Mahesh Tiwari\",\"contact_name_hi\":\"महेश तिवारी\",\"contact_designation\":\"Tehsildar\","
            + "\"tehsil_name_e\":\"Jatara\",\"department_e\":\"Revenue\",\"contact_mobile_no\":\"9425100003\","
            + "\"contact_office_no\":\"07683242201\",\"contact_residence_no\":\"07683242202\",\"contact_email\":\"t@example.org\","
            + "\"category_title\":\"Revenue\",\"category_title_hi\":\"राजस्व\"},"
            + "{\"contact_name\":\"Anil Yadav\",\"contact_name_hi\":\"अनिल यादव\",\"contact_designation\":\"Naib Tehsildar\","
            + "\"tehsil_name_e\":\"Niwari\",\"contact_mobile_no\":\"7869100004\",\"category_title\":\"Revenue\",\"category_title_hi\":\"राजस्व\"},"
            + "{\"contact_name\":\"Kavita Jain\",\"contact_name_hi\":\"कविता जैन\",\"contact_designation\":\"Chief Medical Officer\","
            + "\"contact_mobile_no\":\"9752100005\",\"category_title\":\"Health\",\"category_title_hi\":\"स्वास्थ्य\"}]";
    /**
     * Holds one event with English and Hindi titles and HTML descriptions. The English text
     * contains '#' and '%', which the detail test expects to reach the WebView unchanged, and the
     * two dates feed the From and To lines.
     */
    static final String EVENTS = "[{\"event_id\":\"1\",\"event_title_en\":\"Republic Day\",\"event_title_hi\":\"गणतंत्र दिवस\","
            + "\"event_desc_en\":\"<p style='color:#800000'>Parade at 9, 100% turnout</p>\",\"event_desc_hi\":\"<p>परेड 9 बजे</p>\","
            + "\"event_date_from\":\"2027-01-26\",\"event_date_to\":\"2027-01-27\"}]";

    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;

    /**
     * Wraps a JSON array in the dataResponse envelope with succ_msg true; failing replies are
     * built by hand where a test needs them.
     */
    static MockResponse answer(String list) {
        return new MockResponse().setBody("{\"dataResponse\":{\"succ_msg\":true,\"response_msg\":" + list + "}}");
    }

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Set before any activity starts so the app's requests reach this server; the recorded
        // paths show the app appends tikamgarh/web.php with a methodName query to this base.
        System.setProperty("tikamgarh.url", server.url("/").toString());
        // Language 0 makes the app show the English names. DBRequests.init runs after it, and the
        // sync test re-runs init after switching to 1 to read the Hindi names.
        app.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putInt("language", 0).commit();
        DBRequests.init(app);
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so a later test never inherits the URL of a server that is already stopped.
        System.clearProperty("tikamgarh.url");
        server.shutdown();
    }

    /**
     * Puts any extra contacts ahead of the three parsed from CONTACTS and hands the whole list to
     * deleteNinsert with 0 and null, so a test starts with a loaded directory and no network
     * reply.
     */
    static void fill(Contact... extra) throws Exception {
        JSONArray json = new JSONArray(CONTACTS);
        List<Contact> contacts = new ArrayList<>(Arrays.asList(extra));
        for (int i = 0; i < json.length(); i++) {
            contacts.add(new Contact(json.getJSONObject(i)));
        }
        DBRequests.getInstance().deleteNinsert(0, contacts, null);
    }

    /** Waits until MainActivity has loaded its contacts, which shows the search item. */
    private static MenuItem searchItem(android.app.Activity activity) throws Exception {
        final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Polls because the item only becomes visible once loading ends; findItem is checked for
        // null first since the menu may not be built yet.
        Await.until(() -> toolbar.getMenu().findItem(R.id.action_search) != null
                && toolbar.getMenu().findItem(R.id.action_search).isVisible());
        return toolbar.getMenu().findItem(R.id.action_search);
    }

    @Test
    public void syncFillsBothTablesAndListsCategories() throws Exception {
        server.enqueue(answer(CONTACTS));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.list);
        // MainActivity fetches on start, so the test waits for the one enqueued reply to become
        // two category rows: Revenue, then Health, in the order they first appear.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        assertEquals("/tikamgarh/web.php?methodName=getteldirectory", server.takeRequest().getPath());
        assertEquals("Contacts updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Revenue", "Health"),
                Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1)));
        // After switching to language 1 and re-initialising, categories and names come from the
        // _hi fields of the same stored rows, with no second fetch.
        app.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putInt("language", 1).commit();
        DBRequests.init(app);
        assertEquals(Arrays.asList("राजस्व", "स्वास्थ्य"), DBRequests.getInstance().getAllCategories());
        assertEquals("महेश तिवारी", DBRequests.getInstance().getContactByCategoryName("राजस्व").get(0).getName());
    }

    @Test
    public void categoryListsItsContacts() throws Exception {
        fill();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        searchItem(main);
        // Position 0 is Revenue, so the started intent opens DepListActivity for that category.
        shadowOf((ListView) main.findViewById(R.id.list)).performItemClick(0);
        Intent category = shadowOf(main).getNextStartedActivity();

        DepListActivity dept = Robolectric.buildActivity(DepListActivity.class, category).setup().get();
        ListView list = (ListView) dept.findViewById(R.id.list);
        assertEquals("Revenue", dept.getTitle());
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Mahesh Tiwari", ((TextView) row.findViewById(R.id.tv_row_title)).getText().toString());
        // The subtitle joins designation and tehsil with " , ".
        assertEquals("Tehsildar , Jatara", ((TextView) row.findViewById(R.id.tv_row_subtitle)).getText().toString());

        // Position 1 is the second Revenue contact, whose full JSON travels in the EXTRA_CAT
        // string extra.
        shadowOf(list).performItemClick(1);
        Intent details = shadowOf(dept).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Anil Yadav", new JSONObject(details.getStringExtra(DepListActivity.EXTRA_CAT)).getString("contact_name"));
    }

    @Test
    public void queryNarrowsTheDropDownAndOpensTheContact() throws Exception {
        fill();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuItem search = searchItem(main);
        ArrayAdapterSearchView searchView = (ArrayAdapterSearchView) search.getActionView();
        final AutoCompleteTextView field = (AutoCompleteTextView) searchView
                .findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // Before any query, the drop-down adapter holds all three contacts.
        assertEquals(3, field.getAdapter().getCount());

        // The view is expanded first so its field takes the query; passing false keeps setQuery
        // from submitting.
        searchView.setIconified(false);
        searchView.setQuery("naib", false);
        // The count updates asynchronously, hence the wait; the lower-case "naib" leaves only the
        // second contact.
        Await.until(() -> field.getAdapter().getCount() == 1);
        // The listener is called with position 0 of the filtered list, and the intent carries the
        // second contact, so positions count within the filtered entries rather than the full
        // list.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);

        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Anil Yadav", new JSONObject(details.getStringExtra(DepListActivity.EXTRA_CAT)).getString("contact_name"));
    }

    @Test
    public void detailsShowTheirRowsAndDial() throws Exception {
        Contact contact = new Contact(new JSONArray(CONTACTS).getJSONObject(0));
        Intent intent = new Intent(app, DetailsActivity.class).putExtra(DepListActivity.EXTRA_CAT, contact.getJsonString());
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();

        assertEquals("Mahesh Tiwari", ((TextView) details.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(3, ((LinearLayout) details.findViewById(R.id.ln_dept)).getChildCount());
        assertEquals(4, ((LinearLayout) details.findViewById(R.id.ln_contact)).getChildCount());
        // Rows carry fixed view ids: 20 and 21 act on the mobile number, 22 shows the residence
        // number and 23 the office number.
        assertEquals("07683242202", ((TextView) details.findViewById(22).findViewById(R.id.title)).getText().toString());
        assertEquals("07683242201", ((TextView) details.findViewById(23).findViewById(R.id.title)).getText().toString());
        // getJsonString keeps the office number under its original key.
        assertEquals("07683242201", new JSONObject(contact.getJsonString()).getString("contact_office_no"));

        details.findViewById(20).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9425100003", dial.getDataString());
        details.findViewById(21).performClick();
        assertEquals("sms:9425100003", shadowOf(details).getNextStartedActivity().getDataString());

        // A contact built from id, mobile and name alone hides the department section and leaves a
        // single contact row.
        Contact bare = new Contact("1", "9752100005", "Kavita Jain");
        intent.putExtra(DepListActivity.EXTRA_CAT, bare.getJsonString());
        details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        assertEquals(View.GONE, details.findViewById(R.id.ln_dept).getVisibility());
        assertEquals(1, ((LinearLayout) details.findViewById(R.id.ln_contact)).getChildCount());

        // With only a name and block_name_e, the single row shows the block name as its title.
        Contact office = new Contact(new JSONObject().put("contact_name", "Jatara office").put("block_name_e", "Jatara"));
        intent.putExtra(DepListActivity.EXTRA_CAT, office.getJsonString());
        details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        LinearLayout rows = (LinearLayout) details.findViewById(R.id.ln_contact);
        assertEquals(1, rows.getChildCount());
        assertEquals("Jatara", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void eventsListThenDetailInEitherLanguage() throws Exception {
        server.enqueue(answer(EVENTS));
        EventListActivity events = Robolectric.buildActivity(EventListActivity.class).setup().get();
        final ListView list = (ListView) events.findViewById(R.id.list);
        // The list fills once the getevents reply is parsed, after which the progress bar is gone.
        Await.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("/tikamgarh/web.php?methodName=getevents", server.takeRequest().getPath());
        assertEquals(View.GONE, events.findViewById(R.id.progressbar).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Republic Day", ((TextView) row.findViewById(R.id.tv_row_title)).getText().toString());
        assertEquals("From: 2027-01-26", ((TextView) row.findViewById(R.id.tv_event_start)).getText().toString());
        assertEquals("To: 2027-01-27", ((TextView) row.findViewById(R.id.tv_event_end)).getText().toString());

        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(events).getNextStartedActivity();
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
        WebView web = (WebView) detail.findViewById(R.id.web_event_detail);
        assertEquals("Republic Day", detail.getTitle());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        // The page is loaded with loadDataWithBaseURL in UTF-8, and the '#' and '%' arrive as
        // written.
        assertTrue(page.data.contains("<p style='color:#800000'>Parade at 9, 100% turnout</p>"));
        assertEquals("UTF-8", page.encoding);

        // action_change opens a chooser dialog; item 1 switches both the title and the page to the
        // Hindi fields.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_change));
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(chooser.getListView()).performItemClick(1);
        assertEquals("गणतंत्र दिवस", detail.getTitle());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>परेड 9 बजे</p>"));
    }

    @Test
    public void queriesFromTwoThreadsEachReadTheWholeTable() throws Exception {
        fill();
        // Only the other thread adds to this list; the main thread reads it after join, which also
        // makes those additions visible.
        final List<Integer> sizes = Collections.synchronizedList(new ArrayList<Integer>());
        Thread other = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                sizes.add(DBRequests.getInstance().getAllContacts().size());
            }
        });
        other.start();
        // Both threads use the shared DBRequests instance at the same time, yet every read must
        // return the whole table: 2 categories here and 3 contacts in the other thread.
        for (int i = 0; i < 200; i++) {
            assertEquals(2, DBRequests.getInstance().getAllCategories().size());
        }
        other.join();
        assertEquals(Collections.nCopies(200, 3), sizes);
    }

    @Test
    public void withoutNetworkNothingIsFetched() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both screens stop before making a request, which the zero
        // request count confirms.
        shadowOf(cm).setActiveNetworkInfo(null);

        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Internet not connected", ShadowToast.getTextOfLatestToast());
        EventListActivity events = Robolectric.buildActivity(EventListActivity.class).setup().get();
        assertEquals("No Internet", ((TextView) events.findViewById(R.id.empty)).getText().toString());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void refusedOrFailedRepliesShowTheirMessages() throws Exception {
        // A reply with succ_msg false gets its own toast and leaves the category table empty.
        server.enqueue(new MockResponse().setBody("{\"dataResponse\":{\"succ_msg\":false,\"response_msg\":[]}}"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Await.until(() -> server.getRequestCount() == 1
                && "Error in sync please contact administrator".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, DBRequests.getInstance().getAllCategories().size());

        server.enqueue(new MockResponse().setResponseCode(500));
        // A manual sync that receives a 500 shows the server error and leaves the latest dialog
        // dismissed.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_sync));
        Await.until(() -> "Error in server response".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        server.enqueue(new MockResponse().setResponseCode(500));
        // A failed event fetch puts the error text in the empty view instead of a toast.
        EventListActivity failed = Robolectric.buildActivity(EventListActivity.class).setup().get();
        final TextView error = (TextView) failed.findViewById(R.id.empty);
        Await.until(() -> "Error in server response".equals(error.getText().toString()));

        // A successful but empty reply shows "No Events" in the visible empty view.
        server.enqueue(answer("[]"));
        EventListActivity events = Robolectric.buildActivity(EventListActivity.class).setup().get();
        final TextView empty = (TextView) events.findViewById(R.id.empty);
        Await.until(() -> "No Events".equals(empty.getText().toString()));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}

/*
 * Drives the app's start screens under Robolectric and checks what each launch shows and which
 * screen it opens. The first test walks a first launch: a language chooser appears, the chosen
 * position is saved, and Hindi data is stored. It then fakes a fresh process by clearing the
 * DBRequests singleton and recorded dialogs, and checks that the next launch skips the chooser and
 * that MainActivity lists the stored category. The second test checks that the info menu item
 * opens AboutActivity with up navigation enabled.
 */
package com.welrodex.mpgov.tikamgarh.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;

import com.welrodex.mpgov.tikamgarh.contacts.db.DBRequests;
import com.welrodex.mpgov.tikamgarh.contacts.model.Contact;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchAsksLanguageThenLaterLaunchOpensDirectory() throws Exception {
        // setup() runs the activity through create, start and resume, so any dialog raised at
        // startup is already recorded here.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        assertEquals(2, chooser.getListView().getAdapter().getCount());

        // The chooser stays open after Back, so a first launch cannot continue without a choice.
        chooser.onBackPressed();
        assertTrue(chooser.isShowing());

        shadowOf(chooser.getListView()).performItemClick(1);
        // Clicking position 1 stores 1 under "language" in the "User" preferences; the -1 default
        // would mean nothing was saved.
        assertEquals(1, home.getSharedPreferences("User", Context.MODE_PRIVATE).getInt("language", -1));
        Contact hindi = new Contact(1, new JSONObject("{\"contact_name_hi\":\"राम\",\"category_title_hi\":\"शिक्षा\"}"));
        // Contacts are stored under language 1 to match the choice, and getAllCategories then
        // yields the Hindi title.
        DBRequests.getInstance().deleteNinsert(1, Collections.singletonList(hindi), null);
        assertEquals(Collections.singletonList("शिक्षा"), DBRequests.getInstance().getAllCategories());

        // a new process: no DBRequests until the app starts again
        Field instance = DBRequests.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Clearing the recorded dialogs lets the null check below see only dialogs from the second
        // launch.
        ShadowDialog.reset();

        ActivityController<HomeActivity> later = Robolectric.buildActivity(HomeActivity.class).setup();
        // With a language already saved, the second launch raises no chooser.
        assertNull(ShadowDialog.getLatestDialog());
        // onDirectory is the click handler; the test calls it directly, so no View is passed.
        later.get().onDirectory(null);
        Intent directory = shadowOf(later.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), directory.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, directory).setup().get();
        // MainActivity stays open and shows the category stored before the singleton was cleared.
        assertFalse(main.isFinishing());
        assertEquals("शिक्षा", ((android.widget.ListView) main.findViewById(R.id.list)).getAdapter().getItem(0));
    }

    @Test
    public void infoOpensAbout() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A RoboMenuItem carrying only the id is enough to pick the info branch.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The up arrow is on only when DISPLAY_HOME_AS_UP is set in the action bar's option bits.
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }
}

/*
 * Builds HomeActivity under Robolectric, prints its title and walks its window's view tree, then
 * does the same for the latest dialog if one is showing.
 */
package com.welrodex.mpgov.tikamgarh.contacts;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app: Robolectric, as the host, launches HomeActivity and this prints what its screen
 * shows. Run by the README's start command; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        System.out.println("== " + home.getTitle());
        print(home.getWindow().getDecorView(), "");
        // getLatestDialog can return null when no dialog was shown, and a dismissed dialog is
        // skipped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        // Adapter views list each item's toString through getItemAtPosition instead of descending
        // into child views, so entries that were never laid out are still printed.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println(indent + "  item: " + list.getItemAtPosition(i));
            }
        } else if (view instanceof ViewGroup) {
            // Other groups recurse, adding two spaces of indent per level.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

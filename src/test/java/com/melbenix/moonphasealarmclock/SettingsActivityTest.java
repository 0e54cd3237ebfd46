/*
 * Opens SettingsActivity from MainActivity's settings button and taps each row as a user would,
 * then checks the saved types: the two toggles as booleans, hemisphere as an int and scaleFactor
 * as a string. tap() idles the main looper around each click, so list bindings and dialogs are
 * processed before the next step reads them.
 */
package com.melbenix.moonphasealarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Taps the preference in this row of the screen, then, for a list, the choice in this row. */
    private static void tap(PreferenceActivity screen, int row, int choice) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The list view binds its rows on the looper, so it is idled before the click.
        looper.idle();
        // A click with no view still runs the item-click handler for that position.
        screen.getListView().performItemClick(null, row, 0);
        looper.idle();
        if (choice >= 0) {
            // The list's dialog exists only after the click has been processed; a row that is not
            // a ListPreference would fail this cast.
            ListPreference list = (ListPreference) screen.getPreferenceScreen().getRootAdapter().getItem(row);
            shadowOf((AlertDialog) list.getDialog()).clickOnItem(choice);
            looper.idle();
        }
    }

    @Test
    public void settingsButtonOpensTheScreenThatSavesTheFourValuesAsTheViewsReadThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.settings).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(main);

        // A default of true reading false shows that false was stored when the screen opened, not
        // just defaulted.
        assertFalse(settings.getBoolean("time24", true)); // the English default, shown and saved
        // North is shown because the listener setup copies the stored int, default 1, into the
        // list.
        assertEquals("North", ((ListPreference) screen.findPreference("hemisphere")).getSummary().toString());

        tap(screen, 0, -1);
        tap(screen, 1, -1);
        // By the asserts below, choice 1 is the hemisphere entry saved as 2.
        tap(screen, 2, 1);
        // Choice 4 is the scale entry saved as "1.5".
        tap(screen, 3, 4);

        assertTrue(settings.getBoolean("time24", false));
        assertTrue(settings.getBoolean("hourly", false));
        assertEquals(2, settings.getInt("hemisphere", 1));
        assertEquals("1.5", settings.getString("scaleFactor", "1.0"));
        assertEquals("South", ((ListPreference) screen.findPreference("hemisphere")).getSummary().toString());
    }
}

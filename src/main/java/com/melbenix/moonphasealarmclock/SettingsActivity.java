package com.melbenix.moonphasealarmclock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import androidx.preference.PreferenceManager;

/**
 * Writes the values the views read: time24 and hourly as booleans, hemisphere as an int and
 * scaleFactor as a string.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // A list preference would save a string, but MoonPhase reads hemisphere with getInt.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        ListPreference hemisphere = (ListPreference) findPreference("hemisphere");
        hemisphere.setValue(String.valueOf(settings.getInt("hemisphere", 1)));
        hemisphere.setOnPreferenceChangeListener((preference, newValue) -> {
            settings.edit().putInt("hemisphere", Integer.parseInt((String) newValue)).apply();
            return true;
        });
    }
}

package com.solnolia.app.easyscreenshot.ui.base;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.solnolia.app.easyscreenshot.util.Preferences;

/**
 * Preference screens store into Preferences' file, so the app reads what they write. Subclasses
 * hear each change while they are resumed.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before subclasses add their preferences from XML.
        getPreferenceManager().setSharedPreferencesName(Preferences.getPreferenceName());
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }
}

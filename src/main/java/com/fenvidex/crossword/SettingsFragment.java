/*
 * Shows the settings from the preferences resource on the custom background colour and, each time
 * the fragment resumes, applies the stored status-bar choice to the host activity's window.
 */
package com.fenvidex.crossword;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class SettingsFragment extends PreferenceFragment {
    /**
     * Read once when the fragment is created.
     */
    String manufacturer = Build.MANUFACTURER;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Apply the custom background colour to the list of settings
        v.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.customBackground));

        return v;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onResume() {
        super.onResume();


        // Remove status bar settings preference on BlackBerry
        if (manufacturer.contains("Research In Motion")) {
            // When the manufacturer string matches this maker, the status-bar checkbox is removed
            // from the screen and the window flags are left as they are.
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference("pref_showstatusbar");
            PreferenceScreen prefScreen = getPreferenceScreen();
            prefScreen.removePreference(checkBoxPreference);
        } else { //If we're not a BlackBerry, setup the status bar
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Defaults to hidden, that is full screen, when the preference was never set.
            boolean showStatusBar = preferences.getBoolean("pref_showstatusbar", false);

            if (showStatusBar) {
                // The mask covers both flags, so setting one clears the other. Because this runs
                // in onResume, the stored value is applied on first show and on every return to
                // the fragment.
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }
    }
}

/*
 * Fills the window's content area with a new SettingsFragment; replace swaps out whatever sat
 * there, and commit schedules the change rather than running it at once.
 */
package com.fenvidex.crossword;

import android.os.Bundle;

/**
 * Shows the settings (SettingsFragment); the screens that use them read them again when they resume.
 */
public class SettingsActivity extends android.support.v7.app.AppCompatActivity {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}
}

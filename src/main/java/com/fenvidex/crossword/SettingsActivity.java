package com.fenvidex.crossword;

import android.os.Bundle;

/**
 * Shows the settings (SettingsFragment).
 */
public class SettingsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}
}

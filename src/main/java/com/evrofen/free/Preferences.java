package com.evrofen.free;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen opened from the start screen's menu. Its values live in the default-preferences
 * file of this package, which AntiSpyActivity.prefMenu reads.
 */
public class Preferences extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}

package com.elmeren.shopping_list;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The options screen; the main screen reads the options again when it resumes.
 */
public class Preference extends PreferenceActivity implements ShoppingConstants {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}

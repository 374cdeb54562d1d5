package com.elmeren.shopping_list;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A plain screen about the maker of the app.
 */
public class elmeren extends Activity implements ShoppingConstants {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView about = new TextView(this);
		about.setPadding(16, 16, 16, 16);
		about.setText(R.string.elmeren_about);
		setContentView(about);
	}
}

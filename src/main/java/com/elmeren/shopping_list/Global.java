package com.elmeren.shopping_list;

import android.app.Application;

/**
 * The application: it remembers, for the life of the process, whether the main screen has
 * already been created once.
 */
public class Global extends Application {

	private boolean firstTime = true;

	/** True at the first call since the app started, false after. */
	public boolean getFirstTime() {
		boolean first = firstTime;
		firstTime = false;
		return first;
	}
}

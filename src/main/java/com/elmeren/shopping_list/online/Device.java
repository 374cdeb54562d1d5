package com.elmeren.shopping_list.online;

import android.content.Context;
import android.provider.Settings;

public class Device {

	/** The device's ANDROID_ID, which identifies this phone's shared list online. */
	public static String getUniqueId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}

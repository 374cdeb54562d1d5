package com.elmeren.shopping_list;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CalendarContract;
import android.provider.Settings;

import device.CalendarProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The host's part of a phone, as Android lays it out before the app starts: /data/data/<package>
 * is the app's data folder (the JVM runs in a folder standing for the phone's root, and
 * ANDROID_DATA names its data/), the phone has an ANDROID_ID and a calendar provider holding
 * the given calendars. The servers the app reaches and the calendar provider are the stand-ins
 * of stubs/.
 */
public class Host {

	public static void phone(Context app, String androidId, String... calendars) throws Exception {
		File dataDir = app.getDatabasePath("x").getParentFile().getParentFile();
		Path link = Paths.get("data/data", app.getPackageName());
		Files.createDirectories(link.getParent());
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link.toAbsolutePath(), dataDir.toPath());
		new File(dataDir, "databases").mkdirs();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		server.StubServer.start();
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
		for (String calendar : calendars) {
			ContentValues values = new ContentValues();
			values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendar);
			app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, values);
		}
	}
}

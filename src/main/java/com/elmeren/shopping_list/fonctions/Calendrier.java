/*
 * Adds the current shopping list to a calendar the user picks. The calendars are read from the
 * calendar provider and shown in a dialog. The chosen calendar gets a one-hour event built from
 * Database.returnDisplayData.
 */
package com.elmeren.shopping_list.fonctions;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.util.Log;

import com.elmeren.shopping_list.R;
import com.elmeren.shopping_list.ShoppingConstants;

import java.util.TimeZone;

public class Calendrier implements ShoppingConstants {

	private static final String TAG = "Calendrier";

	/**
	 * Lists the device's calendars; the one picked receives an event, starting now, that holds the
	 * current list: its name as title and one article a line as description.
	 */
	public static void selectWhichCalendar(final Context context) {
		final ContentResolver resolver = context.getContentResolver();
		Cursor c = resolver.query(CalendarContract.Calendars.CONTENT_URI,
				new String[] { CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME },
				null, null, null);
		// Without a cursor no dialog is shown at all.
		if (c == null)
			return;
		// ids and names share indexes, so the dialog's which selects the matching calendar id.
		final long[] ids = new long[c.getCount()];
		String[] names = new String[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			ids[i] = c.getLong(0);
			names[i] = c.getString(1);
		}
		c.close();

		new AlertDialog.Builder(context)
				.setTitle(R.string.menu_add_to_calendar)
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String[][] data = Database.returnDisplayData(context);
						StringBuilder description = new StringBuilder();
						for (String[] article : data) {
							// A row with quantity 2 and article milk gives the line "2 milk"; an
							// empty or null quantity gives just "milk".
							if (article[3] != null && !article[3].equals(""))
								description.append(article[3]).append(' ');
							description.append(article[2]).append('\n');
						}
						long now = System.currentTimeMillis();
						ContentValues event = new ContentValues();
						event.put(CalendarContract.Events.CALENDAR_ID, ids[which]);
						event.put(CalendarContract.Events.TITLE, tool.returnActualListName(context));
						event.put(CalendarContract.Events.DESCRIPTION, description.toString());
						event.put(CalendarContract.Events.DTSTART, now);
						// 60 * 60 * 1000 ms puts the end one hour after the start.
						event.put(CalendarContract.Events.DTEND, now + 60 * 60 * 1000);
						// The calendar provider requires a time zone on inserted events.
						event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
						// insert returns the new event's Uri, which is only logged.
						Log.d(TAG, "event:" + resolver.insert(CalendarContract.Events.CONTENT_URI, event));
					}
				})
				.show();
	}
}

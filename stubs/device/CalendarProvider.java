/*
 * Stand-in for the phone's calendar provider (CalendarContract), which is the device's, not the
 * app's: it keeps the calendars and events inserted into it in an in-memory database and
 * answers queries on them. The start and the tests register it under CalendarContract.AUTHORITY
 * as the phone would hold it.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class CalendarProvider extends ContentProvider {

	private static final List<String> TABLES = Arrays.asList("calendars", "events");
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String table : TABLES)
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		return true;
	}

	/** The table a content URI names, with every column in columns added to it. */
	private String table(Uri uri, Iterable<String> columns) {
		String table = uri.getPathSegments().get(0);
		if (!TABLES.contains(table))
			throw new IllegalArgumentException("Unknown URI " + uri);
		if (columns != null)
			for (String column : columns) {
				Cursor c = db.rawQuery("SELECT 1 FROM pragma_table_info(?) WHERE name == ?", new String[] { table, column });
				boolean known = c.getCount() > 0;
				c.close();
				if (!known && column.matches("\\w+"))
					db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
			}
		return table;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri, values.keySet()), null, values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri, projection == null ? null : Arrays.asList(projection)), projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri, values.keySet()), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri, null), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}

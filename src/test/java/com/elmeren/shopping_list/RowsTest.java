/*
 * Robolectric tests for the row actions of the main list screen on a three-article list: the
 * long-press edit dialog, moving a row up and down, deleting on a local or an online list, and
 * dragging one row onto another. Every test starts from the fixture that listOfThree builds. Each
 * test checks both the stored rows, through Database and the helpers imported from MainScreenTest,
 * and what the list shows.
 */
package com.elmeren.shopping_list;

import static com.elmeren.shopping_list.MainScreenTest.row;
import static com.elmeren.shopping_list.MainScreenTest.articles;
import static com.elmeren.shopping_list.MainScreenTest.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeren.shopping_list.fonctions.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RowsTest {

	Application app;
	shopping_list activity;

	/**
	 * Runs before each test, so every test starts with apple, bread and cheese in "My list", in
	 * that order. The activity is started last so that its list is built from these rows.
	 */
	@Before
	public void listOfThree() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.phone(app, "phone0id");
		Database.createDB(app);
		for (String article : new String[] { "apple", "bread", "cheese" })
			Database.nouvelleLigne(app, "My list", article, "1", "2", "0", "", "");
		activity = start();
	}


	/**
	 * Calls the list's long-click listener directly instead of sending touch events. It then
	 * returns the newest dialog, which the tests use as the edit dialog for that position.
	 */
	Dialog longPress(int position) {
		ListView list = activity.getListView();
		list.getOnItemLongClickListener().onItemLongClick(list, row(activity, position), position, 0);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aLongPressEditsTheRow_andOkWithoutAChangeWritesNothing() {
		Dialog edit = longPress(1);
		// Bread sits at position 1 but the dialog shows "2", so the position shown to the user
		// counts from one.
		assertEquals("2", ((TextView) edit.findViewById(R.id.alert_edit_txt_position)).getText().toString());
		EditText prix = (EditText) edit.findViewById(R.id.alert_edit_prix);
		assertEquals("2", prix.getText().toString());
		edit.findViewById(R.id.bt_alert_edit_ok).performClick();
		// Pressing OK with the price unchanged must leave column 7 of bread's row empty. The
		// second edit below changes the price to 3.5, and column 7 is then expected to hold "u".
		assertEquals("", Database.returnDisplayData(app)[1][7]);

		edit = longPress(1);
		((EditText) edit.findViewById(R.id.alert_edit_prix)).setText("3.5");
		edit.findViewById(R.id.bt_alert_edit_ok).performClick();
		String[] bread = Database.returnDisplayData(app)[1];
		assertEquals("3.5", bread[4]);
		assertEquals("u", bread[7]);
		assertEquals("3.5", ((TextView) row(activity, 1).findViewById(R.id.row_prix)).getText().toString());
	}

	@Test
	public void upAndDownMoveTheRowAndHideAtTheEnds() {
		Dialog edit = longPress(0);
		View up = edit.findViewById(R.id.bt_alert_edit_up);
		View down = edit.findViewById(R.id.bt_alert_edit_down);
		// The first row can't move up, so up is hidden. After two moves down, apple is last and
		// down is hidden instead, all on the same dialog's buttons.
		assertEquals(View.INVISIBLE, up.getVisibility());
		assertEquals(View.VISIBLE, down.getVisibility());
		down.performClick();
		down.performClick();
		assertEquals("bread cheese apple", articles(app));
		assertEquals(View.INVISIBLE, down.getVisibility());
		assertEquals(View.VISIBLE, up.getVisibility());
		up.performClick();
		assertEquals("bread apple cheese", articles(app));
	}

	@Test
	public void deletingOnALocalListMakesTheArticleAnOrphan() {
		// On a local list the delete button takes the row off the list and the screen. The article
		// is still kept in the table with an empty listname, which the raw query below reads
		// straight from the database file.
		row(activity, 0).findViewById(R.id.row_effacer).performClick();
		assertEquals("bread cheese", articles(app));
		assertEquals(2, activity.getListAdapter().getCount());
		SQLiteDatabase db = app.openOrCreateDatabase("new_base_shopping", Context.MODE_PRIVATE, null);
		Cursor orphans = db.rawQuery("SELECT article FROM new_table_shopping WHERE listname == ''", null);
		orphans.moveToFirst();
		assertEquals("apple", orphans.getString(0));
		orphans.close();
		db.close();
	}

	@Test
	public void deletingOnAnOnlineListMarksTheRowForTheSyncAndHidesIt() {
		// With Online set and the shared list name equal to the shown list, bread drops out of
		// articles(app). Its row is still returned by returnArticleWitoutYesInSync, with "d" in
		// column 7.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Online", true)
				.putString("MySharedListName", "My list").commit();
		row(activity, 1).findViewById(R.id.row_effacer).performClick();
		assertEquals("apple cheese", articles(app));
		assertEquals("d", Database.returnArticleWitoutYesInSync(app, "My list")[1][7]);
	}

	/**
	 * Simulates a drag with a down, a move and an up event sent to the list. x is a quarter of the
	 * row's width, y starts two pixels below the row's top, and the move and the up land at toY.
	 * Idling the main looper afterwards runs whatever the drop posted.
	 */
	void drag(int from, float toY) {
		ListView list = activity.getListView();
		View first = row(activity, from);
		float x = first.getWidth() / 4f;
		long t = SystemClock.uptimeMillis();
		float y = first.getTop() + 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Vertical centre of a row in list coordinates; for example, a row from top 100 to bottom 200
	 * gives 150.
	 */
	float middle(int position) {
		View row = row(activity, position);
		return (row.getTop() + row.getBottom()) / 2f;
	}

	@Test
	public void draggingARowDropsItOverAnother_andADropOnItselfChangesNothing() {
		// Dropping row 0 on the middle of row 2 moves apple to the end, and the reverse drag puts
		// it back first.
		drag(0, middle(2));
		assertEquals("bread cheese apple", articles(app));
		drag(2, middle(0));
		assertEquals("apple bread cheese", articles(app));
		// Dropping two pixels above row 0's own bottom still lands on row 0, so the order must not
		// change.
		drag(0, row(activity, 0).getBottom() - 2);
		assertEquals("apple bread cheese", articles(app));

		// With check_drag_coche set to false, the same drag that moved apple before must now leave
		// the order as it is.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("check_drag_coche", false).commit();
		drag(0, middle(2));
		assertEquals("apple bread cheese", articles(app));
	}
}

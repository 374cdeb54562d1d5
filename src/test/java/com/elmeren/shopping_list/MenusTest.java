/*
 * Robolectric tests of the list-operation menu, the calendar export, the sort orders and the
 * universal dialog. twoLists builds "My list" with three rows (milk checked) and "Party" with one
 * row. It gives Host.phone the names "Home" and "Work", then opens the screen on My list. listMenu
 * opens the list-operations dialog and clicks one of its entries. alert, typeAndPress and press
 * then work on the latest AlertDialog.
 */
package com.elmeren.shopping_list;

import static com.elmeren.shopping_list.MainScreenTest.articles;
import static com.elmeren.shopping_list.MainScreenTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elmeren.shopping_list.fonctions.Database;
import com.elmeren.shopping_list.fonctions.DialogBox;
import com.elmeren.shopping_list.fonctions.tool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	Application app;
	shopping_list activity;

	@Before
	public void twoLists() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Besides the phone id, the names "Home" and "Work" are passed; the calendar test expects
		// "Work" as the second choice.
		Host.phone(app, "phone0id", "Home", "Work");
		Database.createDB(app);
		Database.nouvelleLigne(app, "My list", "milk", "2", "1.5", "1", "dairy", "");
		Database.nouvelleLigne(app, "My list", "bread", "", "3", "0", "baker", "");
		Database.nouvelleLigne(app, "My list", "apple", "6", "0.5", "0", "market", "");
		Database.nouvelleLigne(app, "Party", "cake", "", "", "0", "", "");
		activity = start();
	}

	void listMenu(int entry) {
		shadowOf(activity).clickMenuItem(R.id.menu_list_operation);
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
	}

	AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}


	void typeAndPress(String text, int button) {
		AlertDialog dialog = alert();
		// Assumes the alert's custom view is a FrameLayout whose first child is the text field.
		EditText input = (EditText) ((FrameLayout) shadowOf(dialog).getView()).getChildAt(0);
		input.setText(text);
		press(button);
	}

	void press(int button) {
		alert().getButton(button).performClick();
		// Idling after the click lets work the button posted finish before the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newListSelectListAndTappingTheListName() {
		listMenu(R.id.textviewMenuNewList);
		// The new list becomes the current one and starts empty.
		typeAndPress("Week", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Week", ((TextView) activity.findViewById(R.id.tv_listmane)).getText().toString());
		assertEquals(0, activity.getListAdapter().getCount());

		listMenu(R.id.textviewMenuSelectList);
		// Item 1 of the list picker is Party, with its single row.
		shadowOf(alert()).clickOnItem(1);
		assertEquals("Party", tool.returnActualListName(app));
		assertEquals(1, activity.getListAdapter().getCount());

		// Tapping the list name offers two lists here; picking item 0 brings back My list with its
		// three rows.
		activity.findViewById(R.id.tv_listmane).performClick();
		assertEquals(2, alert().getListView().getCount());
		shadowOf(alert()).clickOnItem(0);
		assertEquals(3, activity.getListAdapter().getCount());
	}

	@Test
	public void renameRenamesTheList_butNotToAnEmptyNameNorAnotherPhonesOnlineList() {
		listMenu(R.id.textviewMenuRenameList);
		// An empty name only toasts, and the list keeps its name.
		typeAndPress("", DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.not_empty), ShadowToast.getTextOfLatestToast());
		assertEquals("My list", tool.returnActualListName(app));

		typeAndPress("Weekly", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Weekly", tool.returnActualListName(app));
		assertEquals(3, activity.getListAdapter().getCount());

		// Marks the current list "Weekly" as shared online by another phone.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Online", true)
				.putString("OtherSharedListName", "Weekly").putString("OtherPhoneId", "other0phone").commit();
		listMenu(R.id.textviewMenuRenameList);
		// For that list the rename dialog shows not_owner and offers no positive button.
		assertEquals(app.getString(R.string.not_owner), shadowOf(alert()).getMessage().toString());
		assertFalse(alert().getButton(DialogInterface.BUTTON_POSITIVE).isShown());
	}

	@Test
	public void deleteListLeavesItsArticlesOrphans_andManageItemsDeletesTheTickedOnes() {
		// Adds tea with a NULL reserve to the list before it is deleted.
		MainScreenTest.addWithNoReserve(app, "My list", "tea");
		listMenu(R.id.textviewMenuDeleteList);
		// Deleting the list empties the screen.
		assertEquals(0, activity.getListAdapter().getCount());

		listMenu(R.id.textviewMenuManageItems);
		// Manage items offers four entries. Ticking entries 0, 2 and 3 and confirming leaves only
		// the one starting with bread.
		assertEquals(4, alert().getListView().getCount());
		shadowOf(alert()).clickOnItem(0);
		shadowOf(alert()).clickOnItem(2);
		shadowOf(alert()).clickOnItem(3);
		press(DialogInterface.BUTTON_POSITIVE);

		listMenu(R.id.textviewMenuManageItems);
		assertEquals(1, alert().getListView().getCount());
		assertTrue(alert().getListView().getItemAtPosition(0).toString().startsWith("bread"));
	}

	@Test
	public void addToCalendarAddsTheListToThePickedCalendar() {
		listMenu(R.id.textviewMenuaddToCalendar);
		// Calendars are offered by name; picking the second, "Work", puts the event in the
		// calendar with id 2.
		assertEquals("Work", alert().getListView().getItemAtPosition(1));
		shadowOf(alert()).clickOnItem(1);

		Cursor events = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
				new String[] { CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.TITLE,
						CalendarContract.Events.DESCRIPTION }, null, null, null);
		assertEquals(1, events.getCount());
		events.moveToFirst();
		assertEquals(2, events.getLong(0));
		assertEquals("My list", events.getString(1));
		// The description uses one line per article, quantity first, with no prices or shops.
		assertEquals("2 milk\nbread\n6 apple\n", events.getString(2));
		events.close();
	}

	@Test
	public void eachSortOrder_andCheckedRowsLastWhenGrouped() {
		// The expected article order after each of the eight sort entries, indexed by the entry's
		// position in the menu. Entry 0 keeps the order of adding.
		String[] expected = { "milk bread apple", "apple bread milk", "apple bread milk", "milk bread apple",
				"apple milk bread", "bread milk apple", "bread milk apple", "apple milk bread" };
		for (int order = 0; order < 8; order++) {
			shadowOf(activity).clickMenuItem(R.id.menu_order);
			assertEquals(8, alert().getListView().getCount());
			shadowOf(alert()).clickOnItem(order);
			assertEquals("order " + order, expected[order], articles(app));
		}
		// With checked rows grouped, the checked milk moves after the unchecked rows while they
		// keep the order of adding.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("check_group_coche", true).commit();
		shadowOf(activity).clickMenuItem(R.id.menu_order);
		shadowOf(alert()).clickOnItem(0);
		assertEquals("bread apple milk", articles(app));
	}

	@Test
	public void theOrderOfAddingHoldsPastNineRows() {
		// Adds item5 to item11, making ten rows. A plain text sort would put item10 and item11
		// before item5, so this checks that the order of adding survives past nine rows.
		for (int i = 5; i < 12; i++)
			Database.nouvelleLigne(app, "My list", "item" + i, "", "", "0", "", "");
		shadowOf(activity).clickMenuItem(R.id.menu_order);
		shadowOf(alert()).clickOnItem(0);
		assertEquals("milk bread apple item5 item6 item7 item8 item9 item10 item11", articles(app));
	}

	@Test
	public void theUniversalDialogShowsItsTitleAndOkClosesIt() {
		// Shows the dialog directly, without going through any menu.
		DialogBox.showUniversal(activity, "Hello");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Hello", shadowOf(dialog).getTitle().toString());
		dialog.findViewById(R.id.universal_alert_ok).performClick();
		assertFalse(dialog.isShowing());
	}
}

/*
 * Robolectric tests of the main list screen, plus static helpers that the other test classes
 * import: start, row, add, articles, addWithNoReserve and updateChecks. Tests write rows either
 * directly through Database or through the screen's buttons. They then check the adapter, the
 * views and the rows from Database.returnDisplayData. Display rows are read by index: 2 article, 3
 * quantity, 4 price, 5 checked flag, 6 shop, 7 sync mark, 8 subtotal. Only rows of the current
 * list are shown.
 */
package com.elmeren.shopping_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeren.shopping_list.fonctions.Database;
import com.elmeren.shopping_list.fonctions.tool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	Application app;

	/**
	 * Runs before each test to set the app and register the phone id "phone0id".
	 */
	@Before
	public void phone() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.phone(app, "phone0id");
	}

	/**
	 * setup runs create, start and resume. Idling the main looper afterwards lets any posted work
	 * finish, so callers see a fully drawn list.
	 */
	static shopping_list start(ActivityController<shopping_list> controller) {
		controller.setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	static shopping_list start() {
		return start(Robolectric.buildActivity(shopping_list.class));
	}

	/**
	 * The ListView has no children until populateItems lays it out. The position is a child index
	 * of that layout.
	 */
	static View row(shopping_list activity, int position) {
		ListView list = activity.getListView();
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	/**
	 * Types the text into the quick-add field and presses add, just as a user would.
	 */
	static void add(shopping_list activity, String article) {
		((EditText) activity.findViewById(R.id.edit_article)).setText(article);
		activity.findViewById(R.id.bt_ajouter).performClick();
	}

	/** The articles of the current list, in the order shown. */
	static String articles(Context context) {
		// Joins column 2 of the display rows in shown order. Trimming drops the trailing space, so
		// an empty list gives "".
		StringBuilder order = new StringBuilder();
		for (String[] row : Database.returnDisplayData(context))
			order.append(row[2]).append(' ');
		return order.toString().trim();
	}

	/** A row whose reserve is NULL, which the sync takes for an article never synced. */
	static void addWithNoReserve(Context context, String listname, String article) {
		// Writes through the database file directly, bypassing Database. Columns not listed, the
		// reserve among them, take their table default.
		SQLiteDatabase db = context.openOrCreateDatabase("new_base_shopping", Context.MODE_PRIVATE, null);
		db.execSQL("INSERT INTO new_table_shopping (listname, article, quantite, prix, coche, magasin) VALUES (?, ?, '', '', '0', '')",
				new String[] { listname, article });
		db.close();
	}

	/** The threads that the screens' update checks run on; looping: only those that reached their loop. */
	static Set<Thread> updateChecks(boolean looping) {
		// Scans the stack of every live thread. A thread counts as a check when any frame is a run
		// method of a nested or anonymous class of shopping_list. With looping set, the thread
		// must also have a Looper.loop frame. The set is a snapshot: threads can start or end
		// right after it is taken.
		Set<Thread> checks = new HashSet<>();
		Thread.getAllStackTraces().forEach((thread, stack) -> {
			boolean check = false, loop = false;
			for (StackTraceElement frame : stack) {
				check |= frame.getClassName().startsWith(shopping_list.class.getName() + "$") && frame.getMethodName().equals("run");
				loop |= frame.getClassName().equals(Looper.class.getName()) && frame.getMethodName().equals("loop");
			}
			if (check && (loop || !looping))
				checks.add(thread);
		});
		return checks;
	}

	/**
	 * The current list's display rows, read fresh on each call.
	 */
	String[][] rows() {
		return Database.returnDisplayData(app);
	}

	@Test
	public void startShowsTheListAndItsTotal_andASecondStartKeepsTheRows() {
		Database.createDB(app);
		// The "Other" row is on a different list and must not be shown.
		Database.nouvelleLigne(app, "My list", "milk", "2", "1.25", "0", "", "");
		Database.nouvelleLigne(app, "My list", "bread", "", "3", "0", "baker", "");
		Database.nouvelleLigne(app, "Other", "soap", "", "9", "0", "", "");
		ActivityController<shopping_list> first = Robolectric.buildActivity(shopping_list.class);
		shopping_list activity = start(first);
		assertEquals("My list", ((TextView) activity.findViewById(R.id.tv_listmane)).getText().toString());
		assertEquals(2, activity.getListAdapter().getCount());
		// Milk gives 2 × 1.25 = 2.5. Bread has no quantity and counts at its price of 3. Together
		// they make 5.5.
		assertEquals("Total: 5.5", ((TextView) activity.findViewById(R.id.tv_total)).getText().toString());
		assertEquals("bread", ((TextView) row(activity, 1).findViewById(R.id.row_article)).getText().toString());
		assertEquals(50, activity.findViewById(R.id.adview).getLayoutParams().height); // the phone banner, density 1
		// Destroying the screen and starting a new one must neither lose nor duplicate the two
		// rows.
		first.pause().stop().destroy();

		assertEquals(2, start().getListAdapter().getCount());
	}

	@Test
	public void oneUpdateCheckRunsForTheScreen_andItsThreadEndsWithIt() throws Exception {
		// Update-check threads already alive from earlier screens, so they can be excluded below.
		Set<Thread> others = updateChecks(false);
		ActivityController<shopping_list> controller = Robolectric.buildActivity(shopping_list.class);
		start(controller);
		// Waits until at least one looping check thread exists that was not there before.
		OnlineTest.waitFor(() -> !others.containsAll(updateChecks(true)));
		// A full pause-to-resume cycle before the snapshot. Every check thread it leaves running
		// must also end.
		controller.pause().stop().start().resume();
		Set<Thread> mine = updateChecks(false);
		// Keeps only threads new since this test began.
		mine.removeAll(others);
		controller.pause().stop().destroy();
		for (Thread check : mine) {
			// Each one must end within five seconds of destroy.
			check.join(5000);
			assertFalse(check.isAlive());
		}
	}

	@Test
	public void quickAddAddsTheTypedArticleUnchecked_andAnEmptyFieldOnlyToasts() {
		shopping_list activity = start();
		// An empty field only shows the toast and adds no row.
		add(activity, "");
		assertEquals(app.getString(R.string.toast_article_vide), ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows().length);

		add(activity, "milk");
		assertEquals(1, activity.getListAdapter().getCount());
		assertEquals("milk", rows()[0][2]);
		// The new row is unchecked, and the field is cleared for the next article.
		assertEquals("0", rows()[0][5]);
		assertEquals("", ((EditText) activity.findViewById(R.id.edit_article)).getText().toString());
	}

	@Test
	public void detailedAddFillsFromThePickerAndAddsAllFields_andAnEmptyArticleOnlyToasts() {
		Database.createDB(app);
		// These rows are on the list "Old", so they feed the article picker but are not shown on
		// the current list.
		Database.nouvelleLigne(app, "Old", "apple", "", "2", "0", "market", "");
		Database.nouvelleLigne(app, "Old", "apricot", "", "", "0", "", "");
		Database.nouvelleLigne(app, "Old", "bread", "", "", "0", "", "");
		shopping_list activity = start();

		activity.findViewById(R.id.bt_ajouter_plus).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// An empty article only toasts, and the dialog stays open.
		dialog.findViewById(R.id.bt_alert_ajouter).performClick();
		assertEquals(app.getString(R.string.toast_article_vide), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.article_deroulant).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView existing = (ListView) picker.findViewById(R.id.listviewperso);
		// The picker offers all three stored articles.
		assertEquals(3, existing.getAdapter().getCount());
		((EditText) picker.findViewById(R.id.filtre)).setText("ap");
		// The filter "ap" keeps apple and apricot and drops bread.
		assertEquals(2, existing.getAdapter().getCount());
		// Picking apple closes the picker and fills the dialog from that row. The added row below
		// shows that apple's price of 2 is carried over as well.
		shadowOf(existing).performItemClick(0);
		assertFalse(picker.isShowing());
		assertEquals("apple", ((EditText) dialog.findViewById(R.id.alert_article)).getText().toString());
		assertEquals("market", ((EditText) dialog.findViewById(R.id.alert_shop)).getText().toString());

		((EditText) dialog.findViewById(R.id.alert_quantite)).setText("3");
		dialog.findViewById(R.id.bt_alert_ajouter).performClick();
		assertFalse(dialog.isShowing());
		String[] added = rows()[0];
		assertEquals("apple", added[2]);
		assertEquals("3", added[3]);
		assertEquals("2", added[4]);
		assertEquals("market", added[6]);
		// The subtotal is quantity times price: 3 × 2 gives "6.0".
		assertEquals("6.0", added[8]);
	}

	@Test
	public void tappingARowChecksIt_tappingAgainUnchecks_andTheStateSurvivesARestart() {
		ActivityController<shopping_list> controller = Robolectric.buildActivity(shopping_list.class);
		shopping_list activity = start(controller);
		add(activity, "milk");
		activity.getListView().performItemClick(row(activity, 0), 0, 0);
		// A tap stores the checked flag as "1" and swaps the icon.
		assertEquals("1", rows()[0][5]);
		ImageView icon = (ImageView) row(activity, 0).findViewById(R.id.image);
		assertEquals(R.drawable.symbol_check, shadowOf(icon.getDrawable()).getCreatedFromResId());
		controller.pause().stop().destroy();

		// After a restart, the checked icon is rebuilt from the stored flag.
		activity = start();
		icon = (ImageView) row(activity, 0).findViewById(R.id.image);
		assertEquals(R.drawable.symbol_check, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// A second tap stores "0" and brings back the empty-caddy icon.
		activity.getListView().performItemClick(row(activity, 0), 0, 0);
		assertEquals("0", rows()[0][5]);
		icon = (ImageView) row(activity, 0).findViewById(R.id.image);
		assertEquals(R.drawable.caddy_vide5, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void lockHidesTheAddBar_unlockShowsIt_andTheLockIsKept() {
		shopping_list activity = start();
		View bar = activity.findViewById(R.id.layout_edit_ajouterplusplus_main);
		// Each lock press toggles the bar and saves the new state under "lock".
		activity.findViewById(R.id.bt_lock).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean("lock", false));
		activity.findViewById(R.id.bt_lock).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean("lock", true));
	}

	@Test
	public void anOldDatabaseIsMigratedAtStart_andTheDatabaseIsCopiedToExternalStorage() {
		File old = app.getDatabasePath("base_shopping");
		// Builds the older database file "base_shopping" with its five-column table_shopping and
		// one row.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
		db.execSQL("CREATE TABLE table_shopping (listname VARCHAR, article VARCHAR, quantite VARCHAR, prix VARCHAR, coche VARCHAR);");
		db.execSQL("INSERT INTO table_shopping VALUES ('My list', 'tea', '2', '4', '1')");
		db.close();

		ActivityController<shopping_list> controller = Robolectric.buildActivity(shopping_list.class);
		// Starting the screen must migrate the row and delete the old file.
		start(controller);
		assertFalse(old.exists());
		String[] migrated = rows()[0];
		assertEquals("tea", migrated[2]);
		assertEquals("2", migrated[3]);
		// Quantity and checked flag move into the same columns as in the new table.
		assertEquals("1", migrated[5]);
		controller.pause().stop().destroy();

		// The copy to shopping/new_base_shopping on external storage is checked after a second
		// start.
		start();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "shopping/new_base_shopping").length() > 0);
	}

	@Test
	public void displayDataComputesSubTotalsAndTheTotal_andHidesRowsPendingDeletion() {
		Database.createDB(app);
		Database.nouvelleLigne(app, "My list", "milk", "3", "0.335", "0", "", "");
		Database.nouvelleLigne(app, "My list", "bread", "", "2", "0", "", "");
		Database.nouvelleLigne(app, "My list", "salt", "4", "", "0", "", "");
		// The row marked "d" is pending deletion and must not be shown or counted.
		Database.nouvelleLigne(app, "My list", "gone", "1", "50", "0", "", "d");
		String[][] data = rows();
		assertEquals(3, data.length);
		// 3 × 0.335 = 1.005, shown rounded as "1.01".
		assertEquals("1.01", data[0][8]);
		// Bread has no quantity, so its price of 2 stands alone as "2.0".
		assertEquals("2.0", data[1][8]);
		// Salt has no price, so it has no subtotal at all.
		assertNull(data[2][8]);
		// The total is 1.01 + 2.0 = 3.01. The null subtotal adds nothing, and the hidden row's 50
		// is left out.
		assertEquals(3.01f, tool.returnTotalPrice(data), 0.0001f);
	}
}

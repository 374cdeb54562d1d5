/*
 * Robolectric tests of the import/export, share, help and options menus of the shopping_list
 * screen. Every test starts from the same three-row "My list" that listOfThree writes. Each test
 * drives the screen through menu(), which opens an options-menu item's dialog and clicks one entry
 * in it. Results are then checked in several places: files under external storage, the intents the
 * screen starts (chosen() unwraps chooser intents), the database rows, and the views of the
 * dialogs that open.
 */
package com.elmeren.shopping_list;

import static com.elmeren.shopping_list.MainScreenTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImportExportHelpOptionsTest {

	/**
	 * The application, the lifecycle controller and the started activity, all set again before
	 * each test.
	 */
	Application app;
	ActivityController<shopping_list> controller;
	shopping_list activity;

	@Before
	public void listOfThree() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.phone(app, "phone0id");
		Database.createDB(app);
		Database.nouvelleLigne(app, "My list", "milk", "2", "1.5", "1", "dairy", "");
		Database.nouvelleLigne(app, "My list", "bread", "", "", "0", "", "");
		Database.nouvelleLigne(app, "My list", "apple", "6", "", "0", "market", "");
		controller = Robolectric.buildActivity(shopping_list.class);
		activity = start(controller);
	}

	/**
	 * Relies on the menu item opening a dialog that contains the entry view; the click goes to
	 * whatever dialog is the latest one.
	 */
	void menu(int item, int entry) {
		shadowOf(activity).clickMenuItem(item);
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
	}

	/**
	 * Each call consumes one started activity, so calls must follow the order in which the screen
	 * started its intents. It fails at once if that intent is not a chooser.
	 */
	Intent chosen() {
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void exportWritesTheListFile_andImportAddsItUnderTheConfirmedName() throws Exception {
		menu(R.id.menu_import_export, R.id.textviewMenuExport);
		File file = new File(Environment.getExternalStorageDirectory(), "shopping/My list.list");
		// Each row becomes quantity;article;price;checked;shop;s on its own line, with empty
		// fields kept as empty slots. For example, bread with no quantity, price or shop is
		// written as ";bread;;0;;s".
		assertEquals("2;milk;1.5;1;dairy;s\n;bread;;0;;s\n6;apple;;0;market;s\n", new String(Files.readAllBytes(file.toPath())));

		menu(R.id.menu_import_export, R.id.textviewMenuImport);
		// Only the file just exported is found, and it is listed without its ".list" ending.
		ListView files = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(1, files.getCount());
		assertEquals("My list", files.getItemAtPosition(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Picking a file opens a name dialog prefilled with the file name. The test changes the
		// name to "Copy" so the imported rows can be told apart from the original list.
		Dialog name = ShadowDialog.getLatestDialog();
		EditText nom = (EditText) name.findViewById(R.id.alert_edit_import_nom);
		assertEquals("My list", nom.getText().toString());
		nom.setText("Copy");
		name.findViewById(R.id.alert_import_bouton).performClick();

		// Importing also makes the imported list the current one.
		assertEquals("Copy", tool.returnActualListName(app));
		String[][] copy = Database.returnDisplayData(app);
		assertEquals(3, copy.length);
		// Columns 2 to 6 of a display row are article, quantity, price, checked flag and shop.
		assertEquals("milk 2 1.5 1 dairy", String.join(" ", copy[0][2], copy[0][3], copy[0][4], copy[0][5], copy[0][6]));
		// Empty fields come back as empty strings, which is why the joined text has three spaces
		// after bread and one after 0.
		assertEquals("bread   0 ", String.join(" ", copy[1][2], copy[1][3], copy[1][4], copy[1][5], copy[1][6]));
	}

	@Test
	public void shareSendsTheTextAndTheFile_andSmsSendsTheArticles() {
		menu(R.id.menu_import_export, R.id.textviewMenuSendby);
		Intent send = chosen();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Each article gets a "- " prefix, with its quantity before the name. Price and shop are
		// added only when they are non-empty, so bread is written alone.
		assertEquals("- 2 milk price:1.5 shop:dairy\n- bread\n- 6 apple shop:market\n", send.getStringExtra(Intent.EXTRA_TEXT));
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The EXTRA_STREAM uri must point to a file that already exists on disk.
		assertTrue(new File(stream.getPath()).exists());

		menu(R.id.menu_import_export, R.id.textviewMenuSendbySMS);
		// The SMS body keeps only quantity and article on each line, with no prices or shops.
		assertEquals("2 milk\nbread\n6 apple\n", chosen().getStringExtra("sms_body"));
	}

	@Test
	public void helpMenuShowsHelpChangelogAndTheMakersScreen() {
		menu(R.id.menu_help, R.id.textviewMenuHelp);
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.help_message),
				((TextView) help.findViewById(R.id.TextViewHelpMessage)).getText().toString());
		// The dialog's own OK button must close it.
		help.findViewById(R.id.help_alert_button_ok).performClick();
		assertFalse(help.isShowing());

		menu(R.id.menu_help, R.id.textviewMenuChangelog);
		assertEquals(app.getString(R.string.changelog),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		menu(R.id.menu_help, R.id.textviewMenuElmeren);
		// The makers entry starts the elmeren activity. The test builds that activity from the
		// captured intent and reads the first child of its content view.
		Intent maker = shadowOf(app).getNextStartedActivity();
		assertEquals(elmeren.class.getName(), maker.getComponent().getClassName());
		elmeren screen = Robolectric.buildActivity(elmeren.class, maker).setup().get();
		TextView about = (TextView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(app.getString(R.string.elmeren_about), about.getText().toString());
	}

	@Test
	public void aColourSetWithTheBarsShowsOnResume_andResetBringsTheDefaultsBack() {
		shadowOf(activity).clickMenuItem(R.id.menu_option);
		Intent options = shadowOf(app).getNextStartedActivity();
		// The options item starts the Preference activity. Pausing and stopping the main screen
		// here mirrors it being covered, so the later start and resume run its resume path again.
		controller.pause().stop();
		Preference preference = Robolectric.buildActivity(Preference.class, options).setup().get();
		ListView list = preference.getListView();
		shadowOf(list).populateItems();
		int position = 0;
		// Scans the populated rows until it finds the one whose key is CustomLayoutColorKey.
		while (!"CustomLayoutColorKey".equals(((android.preference.Preference) list.getItemAtPosition(position)).getKey()))
			position++;
		list.performItemClick(list.getChildAt(position), position, position);
		Dialog colour = ShadowDialog.getLatestDialog();
		// The alert's standard positive button is not shown; the dialog closes through its own
		// bt_alert_color_ok button instead.
		assertNotEquals(View.VISIBLE, ((AlertDialog) colour).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		((SeekBar) colour.findViewById(R.id.seekColorR)).setProgress(255);
		((SeekBar) colour.findViewById(R.id.seekColorG)).setProgress(10);
		// The hex text follows the bars: red 255 gives ff, green 10 gives 0a, and blue, left at 0,
		// gives 00.
		assertEquals("ff0a00", ((TextView) colour.findViewById(R.id.edit_color)).getText().toString());
		colour.findViewById(R.id.bt_alert_color_ok).performClick();
		assertFalse(colour.isShowing());

		controller.start().resume();
		// Lets any work that resume posted run before the background is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The colour is applied opaque, so ff0a00 becomes 0xFFFF0A00.
		assertEquals(0xFFFF0A00, ((ColorDrawable) activity.findViewById(R.id.main_layout).getBackground()).getColor());

		// Setting reset to "1" asks for the defaults on the next resume. The lock is set too, to
		// show that the reset clears it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("reset", "1").putBoolean("lock", true).commit();
		controller.pause().resume();
		// After the reset the background is opaque black, reset is stored back as "0" and lock is
		// false.
		assertEquals(0xFF000000, ((ColorDrawable) activity.findViewById(R.id.main_layout).getBackground()).getColor());
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString("reset", ""));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("lock", true));
	}
}

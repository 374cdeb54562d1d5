/*
 * Robolectric tests of online list sharing against a list server reached over HTTP.
 * server.StubServer is stopped and restarted inside some tests. Before each test, the phone gets
 * an id derived from the test's name and a two-row "My list", and the sync timer is stopped.
 * stopSync runs after each test. post and server send form fields as another phone would, and
 * online downloads a list's text. waitFor polls while idling the main looper, and manage, save and
 * saveOnline drive the online menu. The sync timer is static on shopping_list, so tests stop it
 * between steps to keep a download from rebuilding the list during a check.
 */
package com.elmeren.shopping_list;

import static com.elmeren.shopping_list.MainScreenTest.add;
import static com.elmeren.shopping_list.MainScreenTest.row;
import static com.elmeren.shopping_list.MainScreenTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmeren.shopping_list.fonctions.Database;
import com.elmeren.shopping_list.fonctions.tool;
import com.elmeren.shopping_list.online.OnlineListDatabase;
import com.elmeren.shopping_list.online.OnlineTool;
import com.elmeren.shopping_list.online.OnlineUserDatabase;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

	/**
	 * Gives the running test's method name, which is used to build the phone id.
	 */
	@Rule
	public TestName name = new TestName();
	Application app;
	String me;
	shopping_list activity;

	@Before
	public void phoneWithAList() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The method name's hash gives each test its own phone id on the server.
		me = "id" + name.getMethodName().hashCode();
		Host.phone(app, me);
		Database.createDB(app);
		Database.nouvelleLigne(app, "My list", "milk", "2", "1.5", "0", "dairy", "");
		Database.nouvelleLigne(app, "My list", "bread", "", "", "0", "", "");
		activity = start();
		// Stops any sync that starting the screen may have scheduled.
		shopping_list.stopTimer();
	}

	/**
	 * Stops the sync, even one that a download in flight starts again, and waits out the download
	 * that restart begins at once, so no download overwrites the list after this; the sync is
	 * static, so none outlives its test.
	 */
	@After
	public void stopSync() throws InterruptedException {
		shopping_list.stopTimer();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle(); // the icon colour a restart posted, before the last stop's
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		shopping_list.stopTimer();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the list server answers, asked as another phone would. */
	static String server(String... form) {
		try {
			return post(form);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Builds name=value pairs joined by "&", with only the values URL-encoded in UTF-8. The
	 * arguments must come in pairs, or reading form[i + 1] goes out of bounds.
	 */
	static String post(String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2)
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.listsync.example/shop.php").openConnection();
		// Writing a body makes the request a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The whole reply is decoded as UTF-8 text.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	String online(String phoneId, String listname) {
		// The server answers "null" for a list that is not online.
		return server("action", "downloadListOnline", "downloadListPhoneId", phoneId, "downloadListName", listname);
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about ten seconds. Each round idles the main looper so UI
		// work posted by background threads runs.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Checks once more after the last idle and fails the test if the condition still does not
		// hold.
		assertTrue(done.getAsBoolean());
	}

	/** Where an article is shown; each download numbers the rows anew, in the server's order. */
	int shown(String article) {
		String[][] rows = Database.returnDisplayData(app);
		for (int i = 0; i < rows.length; i++)
			if (rows[i][2].equals(article))
				return i;
		throw new AssertionError(article + " is not shown");
	}

	boolean synced(String listname) {
		// True when Database finds no row of the list left waiting for sync.
		return Database.returnArticleWitoutYesInSync(app, listname) == null;
	}

	/** Online menu, save: the manage dialog, once the server said whether my list exists. */
	Dialog manage() throws Exception {
		shadowOf(activity).clickMenuItem(R.id.menu_online);
		ShadowDialog.getLatestDialog().findViewById(R.id.textviewMenuOnlineSave).performClick();
		// While the server is asked, a progress dialog is shown. Once it closes, the dialog shown
		// after it is the manage dialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		return ShadowDialog.getLatestDialog();
	}

	void saveOnline(String listname) throws Exception {
		save(manage(), listname);
	}

	void save(Dialog manage, String listname) {
		// Save opens a chooser of lists, and every item equal to listname is clicked.
		manage.findViewById(R.id.buton_online_manage_save_online).performClick();
		ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		for (int i = 0; i < choice.getItems().length; i++)
			if (choice.getItems()[i].equals(listname))
				choice.clickOnItem(i);
	}

	@Test
	public void saveMyListOnline_registersThenUpdatesAndUploads() throws Exception {
		Dialog manage = manage();
		// The manage dialog shows this phone's id after "ID:". Recovery stays disabled while no
		// list is online.
		assertEquals("ID:" + me, ((TextView) manage.findViewById(R.id.textviewMenuOnlineDisplayId)).getText().toString());
		assertFalse(manage.findViewById(R.id.buton_online_manage_recuperation_online).isEnabled());
		manage.dismiss();
		saveOnline("My list");
		waitFor(() -> synced("My list") && tool.doesOnlineListExist(app));
		assertEquals("My list", tool.returnMySharedListName(app));
		assertTrue(OnlineUserDatabase.doesIdAndListnameExist(app, me, "My list"));
		assertTrue(online(me, "My list").contains("\"article\":\"milk\",\"quantite\":\"2\",\"prix\":\"1.5\""));

		Database.nouvelleLigne(app, "Week", "tea", "", "", "0", "", "");
		saveOnline("Week");
		waitFor(() -> synced("Week") && tool.returnMySharedListName(app).equals("Week"));
		assertTrue(OnlineUserDatabase.doesIdAndListnameExist(app, me, "Week"));
		assertTrue(online(me, "Week").contains("tea"));
		// Saving "Week" replaces the shared list, so the old one is no longer found on the server.
		assertEquals("null", online(me, "My list").trim());
	}

	@Test
	public void aListOf100ArticlesIsRefused() throws Exception {
		// 98 rows plus the two from setup make 100. The save is refused with a toast and nothing
		// is uploaded.
		for (int i = 0; i < 98; i++)
			Database.nouvelleLigne(app, "My list", "item" + i, "", "", "0", "", "");
		saveOnline("My list");
		assertEquals(app.getString(R.string.toast_too_many_itmes), ShadowToast.getTextOfLatestToast());
		assertEquals("null", online(me, "My list").trim());
	}

	@Test
	public void recoverMyList_onlyOnceItIsOnline() throws Exception {
		saveOnline("My list");
		waitFor(() -> synced("My list") && tool.doesOnlineListExist(app));
		// Sync is stopped, the list deleted locally and the shared name cleared, so only recovery
		// can bring the rows back.
		stopSync();
		Database.EffaceUneListe(app, "My list", true);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("MySharedListName", "").commit();

		View recover = manage().findViewById(R.id.buton_online_manage_recuperation_online);
		assertTrue(recover.isEnabled());
		recover.performClick();
		// Recovery downloads the two rows in the order the server gives them.
		waitFor(() -> Database.returnDisplayData(app).length == 2);
		assertEquals("milk bread", MainScreenTest.articles(app));
	}

	@Test
	public void getAnotherPhonesList_refusesEmptyBoxesAndUnknownPairs() throws Exception {
		// A second phone registers "Party" and uploads one row, cake.
		server("action", "registerNewSharedList", "phone_id", "other" + me, "listname", "Party");
		server("action", "saveNewArticleOnline", "phone_id", "other" + me, "listname", "Party", "article", "cake",
				"quantite", "1", "prix", "", "coche", "0", "magasin", "");
		shadowOf(activity).clickMenuItem(R.id.menu_online);
		ShadowDialog.getLatestDialog().findViewById(R.id.textviewMenuOnlineGet).performClick();
		Dialog get = ShadowDialog.getLatestDialog();
		EditText id = (EditText) get.findViewById(R.id.edittext_online_id_to_get);
		EditText list = (EditText) get.findViewById(R.id.edittext_online_listname_to_get);
		TextView error = (TextView) get.findViewById(R.id.text_online_error);

		// With both boxes empty, the dialog shows empty_boxes.
		get.findViewById(R.id.buton_ok_online_list_to_get).performClick();
		assertEquals(app.getString(R.string.empty_boxes), error.getText().toString());
		id.setText("other" + me);
		list.setText("Birthday");
		get.findViewById(R.id.buton_ok_online_list_to_get).performClick();
		// An id and list pair the server does not know shows not_exist.
		assertEquals(app.getString(R.string.not_exist), error.getText().toString());

		list.setText("Party");
		get.findViewById(R.id.buton_ok_online_list_to_get).performClick();
		// A known pair closes the dialog. It makes Party current and records the other phone as
		// its owner.
		assertFalse(get.isShowing());
		waitFor(() -> "Party".equals(tool.returnActualListName(app)) && activity.getListAdapter().getCount() == 1);
		assertEquals("cake", Database.returnDisplayData(app)[0][2]);
		assertEquals("other" + me, OnlineTool.returnPhoneIdFromListIfOnline(app));
	}

	@Test
	public void theSyncTurnsTheIconGreen_stopsRed_andATapRestartsIt() throws Exception {
		saveOnline("My list");
		// Waits until the sync runs and My list has no unsynced rows, so the icon shows green.
		waitFor(() -> shopping_list.isCountDownRunning() && synced("My list"));
		View icon = activity.findViewById(R.id.txtviewOnline);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(R.drawable.syn_green, shadowOf(icon.getBackground()).getCreatedFromResId());

		stopSync(); // a download still running from the first tick restarts the sync when it ends
		assertEquals(R.drawable.syn_red, shadowOf(icon.getBackground()).getCreatedFromResId());
		// A tap on the red icon starts the sync again, and the icon turns green.
		icon.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shopping_list.isCountDownRunning());
		assertEquals(R.drawable.syn_green, shadowOf(icon.getBackground()).getCreatedFromResId());

		// With no active network, one tick followed by a tap leaves the sync stopped and the icon
		// red.
		shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		OnlineTool.syncMyList(activity); // the next tick
		icon.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shopping_list.isCountDownRunning());
		assertEquals(R.drawable.syn_red, shadowOf(icon.getBackground()).getCreatedFromResId());
	}

	@Test
	public void addCheckEditAndDeleteReachTheServer() throws Exception {
		saveOnline("My list");
		waitFor(() -> synced("My list") && tool.doesOnlineListExist(app));
		stopSync();

		// each upload starts the sync, whose download rebuilds the list; it ends before the next step
		add(activity, "jam");
		// The quick add reaches the server as a new article.
		waitFor(() -> online(me, "My list").contains("\"article\":\"jam\""));
		stopSync();
		int milk = shown("milk");
		// Tapping milk uploads its checked flag as "1".
		activity.getListView().performItemClick(row(activity, milk), milk, 0);
		waitFor(() -> online(me, "My list").contains("\"article\":\"milk\",\"quantite\":\"2\",\"prix\":\"1.5\",\"coche\":\"1\""));
		stopSync();

		int bread = shown("bread");
		// A long click opens the edit dialog, and renaming bread uploads the new name.
		activity.getListView().getOnItemLongClickListener().onItemLongClick(activity.getListView(), row(activity, bread), bread, 0);
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.alert_edit_article)).setText("rye bread");
		edit.findViewById(R.id.bt_alert_edit_ok).performClick();
		waitFor(() -> online(me, "My list").contains("\"article\":\"rye bread\""));
		stopSync();

		// Deleting jam removes it from the screen at once. Restarting the timer lets the sync
		// carry the deletion to the server.
		row(activity, shown("jam")).findViewById(R.id.row_effacer).performClick();
		assertEquals(2, activity.getListAdapter().getCount());
		shopping_list.startTimer();
		waitFor(() -> synced("My list") && !online(me, "My list").contains("jam"));
	}

	@Test
	public void whichListIsOnline_andTheServersRefusals() throws Exception {
		// With nothing marked online, no phone id is returned.
		assertEquals("", OnlineTool.returnPhoneIdFromListIfOnline(app));
		// Marks My list as this phone's shared list and Party as another phone's.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Online", true)
				.putString("MySharedListName", "My list").putString("OtherSharedListName", "Party")
				.putString("OtherPhoneId", "other").commit();
		// The id returned follows the current list: this phone's for My list, the other phone's
		// for Party, and none for an unshared list.
		assertEquals(me, OnlineTool.returnPhoneIdFromListIfOnline(app));
		tool.saveActualListName(app, "Party");
		assertEquals("other", OnlineTool.returnPhoneIdFromListIfOnline(app));
		tool.saveActualListName(app, "Local");
		assertEquals("", OnlineTool.returnPhoneIdFromListIfOnline(app));

		// The lookup matches only the exact id and list name pair that was registered.
		server("action", "registerNewSharedList", "phone_id", "known" + me, "listname", "Party");
		assertTrue(OnlineUserDatabase.doesIdAndListnameExist(app, "known" + me, "Party"));
		assertFalse(OnlineUserDatabase.doesIdAndListnameExist(app, "known" + me, "Other"));
		assertFalse(OnlineUserDatabase.doesIdAndListnameExist(app, "unknown" + me, "Party"));
	}

	@Test
	public void anUploadTheServerRefusesMarksTheRowNotSynced_andTheListIsNotTakenForOnline() throws Exception {
		// A row with an empty article name.
		Database.nouvelleLigne(app, "My list", "", "1", "", "0", "", "");
		saveOnline("My list");
		shopping_list.timer = new Timer(); // a sync already scheduled: the upload starts none
		waitFor(() -> TRY_LATER.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(tool.doesOnlineListExist(app));
		// Row 2 is that row. It is marked "n", and the list is not taken for online.
		assertEquals("n", Database.returnDisplayData(app)[2][7]);
	}

	/**
	 * The toast text shown when an upload cannot reach or satisfy the server.
	 */
	static final String TRY_LATER = "Can't add this item Online now, try later !";

	@Test
	public void aSaveThatCannotReachTheServerKeepsTheListThatWasOnline() throws Exception {
		saveOnline("My list");
		waitFor(() -> synced("My list") && tool.doesOnlineListExist(app));
		stopSync();
		Database.nouvelleLigne(app, "Week", "tea", "", "", "0", "", "");
		Dialog manage = manage();
		// With the server stopped the save must fail. The server is started again in finally so
		// later tests can reach it.
		server.StubServer.stop();
		try {
			save(manage, "Week");
			waitFor(() -> TRY_LATER.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server.StubServer.start();
		}
		// The failed save leaves the earlier shared list name in place.
		assertEquals("My list", tool.returnMySharedListName(app));
	}

	@Test
	public void aDownloadAnsweredWithAnErrorTextKeepsTheLocalList() throws Exception {
		server.StubServer.stop();
		CountDownLatch answered = new CountDownLatch(1);
		// Stands in for the server with one that answers every request with status 200 and the
		// body "Database error". The latch counts down once that reply is sent.
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		broken.createContext("/", exchange -> {
			byte[] body = "Database error".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			answered.countDown();
		});
		broken.start();
		try {
			OnlineListDatabase.downloadListOnline(app, me, "My list");
			assertTrue(answered.await(10, TimeUnit.SECONDS));
			// Gives the app time to handle the reply before the rows are read.
			Thread.sleep(500);
		} finally {
			broken.stop(0);
			server.StubServer.start();
		}
		// The local list keeps both of its rows.
		assertEquals(2, Database.returnDisplayData(app).length);
	}

	@Test
	public void theSyncUploadsARowWhoseReserveIsNull() throws Exception {
		MainScreenTest.addWithNoReserve(app, "My list", "jam");
		// Pretends My list is this phone's shared list, so the sync treats it as online.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Online", true)
				.putString("MySharedListName", "My list").commit();
		// A row whose reserve is NULL is taken for one never synced, and is uploaded.
		OnlineListDatabase.correctArticleNotSyncIfNeed(activity);
		assertTrue(online(me, "My list").contains("\"article\":\"jam\""));
	}

	@Test
	public void theFirstSyncAfterAStartPassesOverARowAFailedSaveLeft() throws Exception {
		// A Week row already marked "n", with Week made both current and shared.
		Database.nouvelleLigne(app, "Week", "tea", "", "", "0", "", "n");
		tool.saveActualListName(app, "Week");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Online", true)
				.putString("MySharedListName", "Week").commit();
		// The static field is cleared through reflection before the call.
		Field upload = OnlineListDatabase.class.getDeclaredField("t");
		upload.setAccessible(true);
		upload.set(null, null); // as after a start: no upload has run yet
		OnlineListDatabase.correctArticleNotSyncIfNeed(app);
		// The first pass after that leaves the row marked "n".
		assertEquals("n", Database.returnDisplayData(app)[0][7]);
	}
}

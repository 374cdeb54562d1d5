/*
 * Tests Update, Network and Save against files published to a temporary folder and read back from
 * the update server's address. Each test lays out the phone with Host, starts a plain activity for
 * the dialogs, and points the stub.files property at the new folder, restoring the former value
 * afterwards. check runs an update check, then drains the main looper so posted dialogs and toasts
 * appear.
 */
package com.elmeren.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.elmeren.klib.R;
import com.elmeren.shopping_list.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	Application app;
	Activity activity;
	File published;
	String served;

	@Before
	public void publishedFolder() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.phone(app, "phone0id");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The former value is kept so servedAgain can restore it after the test.
		served = System.getProperty("stub.files");
		published = Files.createTempDirectory("published").toFile();
		System.setProperty("stub.files", published.getPath());
		// check passes this path to startCheck as serverPath.
		new File(published, "jdownloads/Applications").mkdirs();
	}

	@After
	public void servedAgain() {
		System.setProperty("stub.files", served);
	}

	void publish(String path, byte[] content) throws Exception {
		Files.write(new File(published, path).toPath(), content);
	}

	void check() {
		// Downloads go to the shopping folder of external storage, as Shopping_list.apk.
		new Update().startCheck(activity, "shopping", "apk", "Shopping_list", "jdownloads/Applications");
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNewerVersionIsOfferedAndYesDownloadsItAndStartsTheInstaller() throws Exception {
		// Published 2 exceeds the installed version code, so the offer appears; the next test
		// shows that 1 yields nothing, so the installed code is 1.
		publish("jdownloads/Applications/Shopping_list.version", "2\n".getBytes());
		publish("jdownloads/Applications/Shopping_list.apk", "new app".getBytes());
		check();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.update_message), shadowOf(offer).getMessage().toString());
		// Declining closes the dialog and starts no installer.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(offer.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());

		check();
		// Accepting downloads the apk published above and starts the package installer on it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File apk = new File(Environment.getExternalStorageDirectory(), "shopping/Shopping_list.apk");
		assertArrayEquals("new app".getBytes(), Files.readAllBytes(apk.toPath()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void theInstalledVersionShowsNothing_andNoPublishedVersionIsAnError() throws Exception {
		publish("jdownloads/Applications/Shopping_list.version", "1\n".getBytes());
		check();
		// 1 <= 1 ends the check silently, with neither a dialog nor a toast.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getLatestToast());

		// Without the version file the check fails and shows update_error instead of a dialog.
		new File(published, "jdownloads/Applications/Shopping_list.version").delete();
		check();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app.getString(R.string.update_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void networkFetchesPagesAndImages_andSaveKeepsThemOnStorageAndInTheCache() throws Exception {
		publish("page.html", "<p>hello</p>\n".getBytes());
		Bitmap red = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream png = new FileOutputStream(new File(published, "red.png"))) {
			red.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		Network network = new Network();
		// getHtmlFromUrl runs with method 0 and then 1, and each must return the page's first
		// line.
		for (int method = 0; method < 2; method++) {
			BufferedReader page = network.getHtmlFromUrl("http://update.elmeren.example/page.html", method);
			assertEquals("<p>hello</p>", page.readLine());
		}
		Bitmap fetched = network.getBitmapFromUrl("http://update.elmeren.example/red.png");
		// Width 4 shows the decoded image keeps its 4x3 size; the cache round trip below checks
		// height 3.
		assertEquals(4, fetched.getWidth());

		Save save = new Save();
		// The bitmap is stored as pictures/red.jpg under external storage.
		assertTrue(save.bitmapToSDCard(app, fetched, "pictures", "red"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "pictures/red.jpg").length() > 0);
		save.bitmapFromUrlToCache(app, "http://update.elmeren.example/red.png", "red", "0");
		assertEquals(3, save.loadBitmapFromCacheFolder(app, "red", 0).getHeight());
		// After every cached bitmap with prefix red is removed, loading red 0 gives null.
		save.removeEveryBitmapInCacheFolderWithPrefix(app, "red");
		assertNull(save.loadBitmapFromCacheFolder(app, "red", 0));

		assertTrue(network.isOnline(app));
		// Clearing the active network makes isOnline false and shows its toast.
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(network.isOnline(app));
		assertEquals("No internet connection !", ShadowToast.getTextOfLatestToast());
	}
}

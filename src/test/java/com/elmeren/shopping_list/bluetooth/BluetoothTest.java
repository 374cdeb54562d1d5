/*
 * Robolectric tests for sending and receiving a shopping list over Bluetooth through
 * TransfertActivity, Phones and BlueShopService. Robolectric shadows fake the adapter and one
 * bonded peer. The setup stores two rows in "My list". The helpers open the activity, make the
 * peer connect to its listening server socket by reading private fields through reflection, and
 * feed a text list into that socket. The tests check the text that is sent, how a received list is
 * stored under a new or an existing name, and what happens when Bluetooth is missing or off, or a
 * connection is lost or refused.
 */
package com.elmeren.shopping_list.bluetooth;

import static com.elmeren.shopping_list.OnlineTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeren.shopping_list.Host;
import com.elmeren.shopping_list.R;
import com.elmeren.shopping_list.fonctions.Database;
import com.elmeren.shopping_list.fonctions.tool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

	Application app;
	/**
	 * The fake remote device. Its address and the name set in setup form the "name\naddress" entry
	 * that Phones lists.
	 */
	BluetoothDevice peer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");

	@Before
	public void phoneWithAList() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.phone(app, "phone0id");
		Database.createDB(app);
		// Milk comes out in the sent text as 2;milk;1.5;1;dairy;s. The third argument therefore
		// leads the line and the article comes second.
		Database.nouvelleLigne(app, "My list", "milk", "2", "1.5", "1", "dairy", "");
		Database.nouvelleLigne(app, "My list", "bread", "", "", "0", "", "");
		shadowOf(peer).setName("Other phone");
		ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
		adapter.setEnabled(true);
		adapter.setBondedDevices(Collections.singleton(peer));
	}

	/**
	 * Reads a private field by name through reflection. It looks only at fields declared on the
	 * object's own class, so a field inherited from a superclass makes getDeclaredField throw
	 * NoSuchFieldException.
	 */
	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}


	TransfertActivity transfert() {
		return Robolectric.buildActivity(TransfertActivity.class).setup().get();
	}

	/** A peer connects to the listening activity. */
	BluetoothSocket peerConnects(TransfertActivity activity) throws Exception {
		// Waits for STATE_LISTEN before reading mAcceptThread and its mmServerSocket.
		// deviceConnected then makes that shadow server socket accept a connection from peer, and
		// the second wait holds until the service reports STATE_CONNECTED.
		BlueShopService service = (BlueShopService) field(activity, "mShopService");
		waitFor(() -> service.getState() == BlueShopService.STATE_LISTEN);
		BluetoothServerSocket server = (BluetoothServerSocket) field(field(service, "mAcceptThread"), "mmServerSocket");
		BluetoothSocket socket = shadowOf(server).deviceConnected(peer);
		waitFor(() -> service.getState() == BlueShopService.STATE_CONNECTED);
		return socket;
	}

	/** The activity receives: a peer connects, sends the list and closes the connection. */
	TransfertActivity receive(String list) throws Exception {
		TransfertActivity activity = transfert();
		activity.findViewById(R.id.button_receive).performClick();
		BluetoothSocket socket = peerConnects(activity);
		// Writing the bytes and then closing the feeder gives the reading side the whole list
		// followed by the end of the stream. The wait that follows lasts until the debug text
		// starts with "Recu".
		shadowOf(socket).getInputStreamFeeder().write(list.getBytes(StandardCharsets.UTF_8));
		shadowOf(socket).getInputStreamFeeder().close();
		waitFor(() -> ((TextView) activity.findViewById(R.id.BlueTransfertDebug)).getText().toString().startsWith("Recu"));
		return activity;
	}

	/**
	 * Sums up a stored list as columns 3, 2 and 5 of each row from readDatabase, joined by spaces
	 * and closed by ';'. For example, milk gives "2 milk 1;", and bread, with an empty column 3,
	 * gives " bread 0;".
	 */
	String articles(String listname) {
		StringBuilder rows = new StringBuilder();
		for (String[] row : Database.readDatabase(app, listname))
			rows.append(row[3]).append(' ').append(row[2]).append(' ').append(row[5]).append(';');
		return rows.toString();
	}

	@Test
	public void sendTheChosenListToAPairedPhone() throws Exception {
		TransfertActivity activity = transfert();
		activity.findViewById(R.id.button_send).performClick();
		// Item 0 of the chooser is "My list", the only list stored by the setup.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Phones.class.getName(), pick.getComponent().getClassName());

		Phones phones = Robolectric.buildActivity(Phones.class, pick).setup().get();
		ListView devices = (ListView) phones.findViewById(R.id.phones_list);
		assertEquals("Other phone\n00:11:22:33:44:55", devices.getItemAtPosition(0));
		shadowOf(devices).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(phones).getResultCode());
		// Hands Phones' result back to TransfertActivity as the answer to the request it started,
		// which lets the send go ahead.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(phones).getResultIntent());

		waitFor(activity::isFinishing);
		// The sent text is the list name followed by one line per row, with fields joined by ';'
		// and each line ending in s. Bread's empty quantity and price leave empty fields.
		assertEquals("Envoyé:\nMy list\n2;milk;1.5;1;dairy;s\n;bread;;0;;s\n",
				((TextView) activity.findViewById(R.id.BlueTransfertDebug)).getText().toString());
		assertEquals(app.getString(R.string.list_send_successfully), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNoListStoredTheEmptyChooserCanBeClosed() {
		// With the only list deleted the chooser is empty, and the back key must still close it.
		Database.EffaceUneListe(app, "My list", true);
		TransfertActivity activity = transfert();
		activity.findViewById(R.id.button_send).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		chooser.onBackPressed();
		assertFalse(chooser.isShowing());
	}

	@Test
	public void aListOverAKilobyteReceivedUnderANewNameArrivesWholeAndBecomesCurrent() throws Exception {
		// Each cake line is 52 or 53 bytes, so 44 of them make about 2.3 kB. This checks that a
		// list well over a kilobyte arrives whole.
		StringBuilder list = new StringBuilder("Party\n"), expected = new StringBuilder();
		for (int i = 0; i < 44; i++) {
			list.append("1;cake number ").append(i).append(" with a rather long name;4;0;baker;s\n");
			expected.append("1 cake number ").append(i).append(" with a rather long name 0;");
		}
		// The last row, ";candles;;1;;s", has an empty quantity and price, and it is expected back
		// as " candles 1;".
		TransfertActivity activity = receive(list.append(";candles;;1;;s\n").toString());
		assertTrue(activity.isFinishing());
		// After receiving, the new list "Party" has become the current list name.
		assertEquals("Party", tool.returnActualListName(app));
		assertEquals(expected.append(" candles 1;").toString(), articles("Party"));
	}

	@Test
	public void aListReceivedUnderAnExistingName_deleteUpdateSkipOrCancel() throws Exception {
		// The results expected for each choice: item 0 leaves only the received milk row, item 1
		// updates milk and keeps bread, item 2 keeps the list as it was, and the negative button
		// also keeps it.
		String[] expected = { "3 milk 0;", "3 milk 0; bread 0;", "2 milk 1; bread 0;", "2 milk 1; bread 0;" };
		for (int choice = 0; choice < 4; choice++) {
			// The list is stored again on each pass because the previous choice may have changed
			// it.
			Database.EffaceUneListe(app, "My list", true);
			Database.nouvelleLigne(app, "My list", "milk", "2", "1.5", "1", "dairy", "");
			Database.nouvelleLigne(app, "My list", "bread", "", "", "0", "", "");
			TransfertActivity activity = receive("My list\n3;milk;1.5;0;dairy;s\n");
			AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
			if (choice < 3) {
				shadowOf(question).clickOnItem(choice);
				question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			} else {
				question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			}
			// Idling the main looper runs what the dialog buttons posted before the checks.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(activity.isFinishing());
			assertEquals("choice " + choice, expected[choice], articles("My list"));
		}
	}

	@Test
	public void withoutBluetoothOrWhenItIsNotEnabledTheActivitySaysSoAndCloses() {
		// With the adapter off, the activity asks for Bluetooth to be enabled. Cancelling that
		// request must bring the bt_not_enabled_leaving toast and finish the activity.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		TransfertActivity activity = transfert();
		Intent enable = shadowOf(activity).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		shadowOf(activity).receiveResult(enable, Activity.RESULT_CANCELED, null);
		assertEquals(app.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		// With Bluetooth marked as unsupported, only create is run, and the activity must already
		// show bt_not_available and be finishing.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		activity = Robolectric.buildActivity(TransfertActivity.class).create().get();
		assertEquals(app.getString(R.string.bt_not_available), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFailedOrLostConnectionIsToldAndListensAgain_andNothingIsWrittenUnconnected() throws Exception {
		TransfertActivity activity = transfert();
		BluetoothSocket socket = peerConnects(activity);
		// Closing the feeder ends the peer's stream. The expected result is the "Device connection
		// was lost" toast and a service back in STATE_LISTEN.
		shadowOf(socket).getInputStreamFeeder().close();
		waitFor(() -> "Device connection was lost".equals(ShadowToast.getTextOfLatestToast()));
		BlueShopService service = (BlueShopService) field(activity, "mShopService");
		waitFor(() -> service.getState() == BlueShopService.STATE_LISTEN);

		// the device's RFCOMM socket, the one the service gets, refuses to connect
		BluetoothSocket refused = peer.createRfcommSocketToServiceRecord(null);
		shadowOf(refused).setConnectException(new IOException("refused"));
		refused.close();
		// Connecting to the peer now meets the refused socket, and the test expects the "Unable to
		// connect device" toast.
		service.connect(peer);
		waitFor(() -> "Unable to connect device".equals(ShadowToast.getTextOfLatestToast()));

		List<Integer> messages = new ArrayList<>();
		// A service that was never started or connected, with a handler that records every message
		// code. A write on it must post nothing, which is checked after idling the main looper.
		BlueShopService unconnected = new BlueShopService(app, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		});
		unconnected.write("nothing".getBytes());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(messages.isEmpty());
	}
}

/*
 * Moves one list between two phones over Bluetooth RFCOMM, as a state machine of none, listen,
 * connecting and connected. start opens a listening thread and connect opens a client thread.
 * Whichever thread gets a socket calls connected, which stops the other threads and starts the
 * reading thread. Every state change and event is posted to the caller's handler. The reader
 * buffers all it receives and hands it over only when the stream ends; the service then goes back
 * to listening.
 */
package com.elmeren.shopping_list.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmeren.shopping_list.ShoppingConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Carries a list between two phones over one RFCOMM connection: it listens for a peer, or
 * connects to one, then reads and writes on the connected socket. It reports to the handler
 * of TransfertActivity with that activity's message types and keys.
 */
public class BlueShopService implements ShoppingConstants {

	private static final String TAG = "BlueShopService";
	private static final String NAME = "BlueShop";
	/**
	 * The listening side registers NAME with MY_UUID and the connecting side asks for MY_UUID, so
	 * both phones must carry the same value.
	 */
	private static final UUID MY_UUID = UUID.fromString("6b3f1c2e-5a7d-4e1b-9c2a-2f6d8e4b7a10");

	public static final int STATE_NONE = 0; // doing nothing
	public static final int STATE_LISTEN = 1; // listening for incoming connections
	public static final int STATE_CONNECTING = 2; // connecting to a peer
	public static final int STATE_CONNECTED = 3; // connected to a peer

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private AcceptThread mAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	/**
	 * Changed only through setState, so each change also reaches the handler.
	 */
	private int mState;

	public BlueShopService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mState = STATE_NONE;
		mHandler = handler;
	}

	private synchronized void setState(int state) {
		Log.d(TAG, "setState() " + mState + " -> " + state);
		mState = state;
		// arg1 carries the new state; arg2 is unused (-1).
		mHandler.obtainMessage(TransfertActivity.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/** Listens for a peer's connection. */
	public synchronized void start() {
		// A pending attempt or live connection is dropped first, and an existing accept thread is
		// kept rather than opening a second server socket.
		cancelConnectThreads();
		if (mAcceptThread == null) {
			mAcceptThread = new AcceptThread();
			mAcceptThread.start();
		}
		setState(STATE_LISTEN);
	}

	/** Connects to the given peer. */
	public synchronized void connect(BluetoothDevice device) {
		Log.d(TAG, "connect to: " + device);
		// The accept thread keeps listening while this attempt runs; only the previous client
		// attempt and connection are closed.
		cancelConnectThreads();
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		// Runs with the lock held, from either the accept or the connect thread.
		cancelConnectThreads();
		// Closing the server socket makes the blocked accept() throw, which ends AcceptThread's
		// loop.
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();

		// The peer's name is queued before STATE_CONNECTED, so the handler has the name when the
		// state arrives.
		Message msg = mHandler.obtainMessage(TransfertActivity.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(TransfertActivity.DEVICE_NAME, device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		setState(STATE_CONNECTED);
	}

	public synchronized void stop() {
		cancelConnectThreads();
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
		setState(STATE_NONE);
	}

	/** Writes to the connected peer; nothing happens when no peer is connected. */
	public void write(byte[] out) {
		ConnectedThread r;
		// Only the thread reference is taken under the lock; the write runs outside it, so a slow
		// write does not hold up state changes.
		synchronized (this) {
			if (mState != STATE_CONNECTED)
				return;
			r = mConnectedThread;
		}
		r.write(out);
	}

	private void cancelConnectThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	/**
	 * Restarting listening after the toast lets the phone still receive after a failed or lost
	 * connection.
	 */
	private void toastThenListen(String text) {
		Message msg = mHandler.obtainMessage(TransfertActivity.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(TransfertActivity.TOAST, text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		start();
	}

	private class AcceptThread extends Thread {
		private final BluetoothServerSocket mmServerSocket;

		AcceptThread() {
			BluetoothServerSocket tmp = null;
			try {
				tmp = mAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
			} catch (IOException e) {
				Log.e(TAG, "listen() failed", e);
			}
			mmServerSocket = tmp;
		}

		public void run() {
			BluetoothSocket socket;
			// accept() blocks; cancel() closing the server socket is what wakes it with an
			// IOException.
			while (mState != STATE_CONNECTED && mmServerSocket != null) {
				try {
					socket = mmServerSocket.accept();
				} catch (IOException e) {
					Log.d(TAG, "accept() ended: " + e);
					break;
				}
				if (socket != null) {
					synchronized (BlueShopService.this) {
						// A socket arriving after another connection was made is closed at once.
						if (mState == STATE_CONNECTED) {
							close(socket);
						} else {
							connected(socket, socket.getRemoteDevice());
						}
					}
				}
			}
		}

		void cancel() {
			try {
				if (mmServerSocket != null)
					mmServerSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of server failed", e);
			}
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;

		ConnectThread(BluetoothDevice device) {
			mmDevice = device;
			BluetoothSocket tmp = null;
			try {
				tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
			} catch (IOException e) {
				Log.e(TAG, "create() failed", e);
			}
			mmSocket = tmp;
		}

		public void run() {
			// Discovery is stopped first because it slows down a connection attempt.
			mAdapter.cancelDiscovery();
			try {
				// A socket that create() failed to make is handled like a failed connect: toast,
				// then listen again.
				if (mmSocket == null)
					throw new IOException("no socket");
				mmSocket.connect();
			} catch (IOException e) {
				close(mmSocket);
				toastThenListen("Unable to connect device");
				return;
			}
			// Clearing the field first keeps connected()'s cancelConnectThreads from closing the
			// socket that just connected.
			synchronized (BlueShopService.this) {
				mConnectThread = null;
			}
			connected(mmSocket, mmDevice);
		}

		void cancel() {
			close(mmSocket);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private InputStream mmInStream;
		private OutputStream mmOutStream;

		ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			try {
				mmInStream = socket.getInputStream();
				mmOutStream = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "sockets not created", e);
			}
		}

		/** One connection carries one list: all that is read is handed on once the sender closes. */
		public void run() {
			byte[] buffer = new byte[16384];
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			int bytes;
			while (true) {
				try {
					// read blocks until data arrives; -1 means the sender closed, which ends the
					// transfer just like an error.
					bytes = mmInStream.read(buffer);
					if (bytes < 0)
						throw new IOException("end of stream");
					received.write(buffer, 0, bytes);
				} catch (IOException e) {
					Log.d(TAG, "disconnected: " + e);
					synchronized (BlueShopService.this) {
						// stop() or a new connection closes this socket and nulls the field while
						// holding the lock, so a deliberate cancel reports nothing and does not
						// restart listening.
						if (mConnectedThread != this)
							return;
						mConnectedThread = null;
					}
					// Example: a sender writes 300 bytes and closes; the handler gets MESSAGE_READ
					// with arg1 300 and those bytes as obj. A connection that carried nothing
					// sends no read message.
					if (received.size() > 0)
						mHandler.obtainMessage(TransfertActivity.MESSAGE_READ, received.size(), -1, received.toByteArray()).sendToTarget();
					toastThenListen("Device connection was lost");
					return;
				}
			}
		}

		void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
				mmOutStream.flush();
				// The handler gets the same array that was written.
				mHandler.obtainMessage(TransfertActivity.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
				Log.e(TAG, "Exception during write", e);
			}
		}

		void cancel() {
			close(mmSocket);
		}
	}

	/**
	 * Shared by all threads; it accepts null and only logs a failed close.
	 */
	private static void close(BluetoothSocket socket) {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			Log.e(TAG, "close() of socket failed", e);
		}
	}
}

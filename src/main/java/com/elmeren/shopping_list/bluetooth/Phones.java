/*
 * Lets the user choose a Bluetooth peer: bonded devices are listed at once, and a scan adds newly
 * found ones through a broadcast receiver. Each row is a device name, a newline and its address.
 * Tapping a row stops discovery and returns that address as the activity's result.
 */
package com.elmeren.shopping_list.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeren.shopping_list.R;
import com.elmeren.shopping_list.ShoppingConstants;

/**
 * Picks the phone to send a list to: the paired devices, then those that discovery finds. The
 * tapped one's address comes back under EXTRA_DEVICE_ADDRESS.
 */
public class Phones extends Activity implements ShoppingConstants {

	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mDevices;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Bonded devices are already listed from getBondedDevices, so only unbonded finds are
			// added.
			if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED)
				mDevices.add(device.getName() + "\n" + device.getAddress());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phones);
		// Leaving without a tap keeps the result cancelled.
		setResult(Activity.RESULT_CANCELED);

		mDevices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.phones_list);
		list.setAdapter(mDevices);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mBtAdapter.cancelDiscovery();
				String info = ((TextView) v).getText().toString();
				Intent intent = new Intent();
				// A Bluetooth address is 17 characters, so for "Name\n00:11:22:33:44:55" the last
				// 17 characters are the address, whatever the name holds.
				intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(info.length() - 17));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice device : mBtAdapter.getBondedDevices())
			mDevices.add(device.getName() + "\n" + device.getAddress());

		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A running scan is restarted rather than doubled.
				if (mBtAdapter.isDiscovering())
					mBtAdapter.cancelDiscovery();
				mBtAdapter.startDiscovery();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBtAdapter != null)
			mBtAdapter.cancelDiscovery();
		// Releases the receiver registered in onCreate.
		unregisterReceiver(mReceiver);
	}
}

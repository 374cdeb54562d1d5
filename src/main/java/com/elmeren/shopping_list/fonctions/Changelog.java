/*
 * Shows the app's changelog text in a dialog titled like its menu entry; its single OK button only
 * closes it.
 */
package com.elmeren.shopping_list.fonctions;

import android.app.AlertDialog;
import android.content.Context;

import com.elmeren.shopping_list.R;
import com.elmeren.shopping_list.ShoppingConstants;

public class Changelog implements ShoppingConstants {

	/** Shows the app's changes in a dialog. */
	public static void display(Context context) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.menu_changelog)
				.setMessage(R.string.changelog)
				.setPositiveButton(R.string.ok, null)
				.show();
	}
}

/*
 * Static helpers for the shopping-list app. They cover a network check that also stops the list
 * timer and resets the online icon, hiding the soft keyboard, and a one-time copy of the old
 * SQLite database into a new schema. They also refresh the main list on the UI thread and read or
 * write keys in the default SharedPreferences: current list name, shared list names, other phone
 * id, online flag and display defaults. Several methods cast the Context to Activity or
 * ListActivity, so they must be called with an activity. Preference writes use commit, which
 * writes synchronously before returning.
 */
package com.elmeren.shopping_list.fonctions;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeren.shopping_list.CutomListAdapter;
import com.elmeren.shopping_list.DragListView;
import com.elmeren.shopping_list.R;
import com.elmeren.shopping_list.ShoppingConstants;
import com.elmeren.shopping_list.online.OnlineTool;
import com.elmeren.shopping_list.shopping_list;

import java.io.File;

/**
 * Holds only static helpers and no instance state; implementing ShoppingConstants just brings
 * those constants into scope without qualification.
 */
public class tool implements ShoppingConstants {

	static private final String TAG = "shopping tool";

	/**
	 * Returns true only when an active network exists and reports connected; getActiveNetworkInfo
	 * returns null when there is none, which falls into the offline branch.
	 */
	public static boolean isonline(Context context) {
		// test if online
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		boolean rep = true;
		if (networkInfo != null && networkInfo.isConnected()) {
			rep = true;
		} else {
			// si pas connecte, on arrete tous les timers
			shopping_list.stopTimer();
			// Going offline has side effects beyond the return value: the shopping_list timer is
			// stopped and the online icon is switched to its offline colour, so callers polling
			// this also shut down syncing.
			OnlineTool.changeOnlineIconColor(context, false);
			rep = false;
		}
	
		return rep;
	}

	/**
	 * Flags 0 means no special hide conditions; the window token comes from the given field, so
	 * the field must be attached to a window.
	 */
	static public void hideSoftKeyboard(Context context, EditText edit) {
		Log.d(TAG, "Ferme le clavier");
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	/**
	 * Builds one display line per row: the article, then " <edit_prix label>:price" and "
	 * <edit_shop label>:shop", each only when non-empty. Example: {"Milk","2",""} gives "Milk
	 * <edit_prix>:2". Each row needs at least three non-null entries, since a null price or shop
	 * throws NullPointerException at equals.
	 */
	static String[] metArticlePrixMagainSurUneLigne(Context context, String[][] articlesSepares) {
		// articlesSepares est un tableau avec chaque ligne:
		// [ARTICLE], [PRIX], [MAGASIN]
		// on regroupe article, prix et magasin sur une seule ligne
		String[] articlesMelanges = new String[articlesSepares.length];
		for (int x = 0; x < articlesSepares.length; x++) {
			articlesMelanges[x] = articlesSepares[x][0];
			if (!articlesSepares[x][1].equals(""))
				articlesMelanges[x] = articlesMelanges[x] + " " + context.getString(R.string.edit_prix) + ":"+ articlesSepares[x][1];
			if (!articlesSepares[x][2].equals(""))
				articlesMelanges[x] = articlesMelanges[x] + " " + context.getString(R.string.edit_shop) + ":"+ articlesSepares[x][2];
		}
		return articlesMelanges;
	}

	/**
	 * Returns true when the old database file can be opened read-only; it is closed at once. A
	 * SQLiteException leaves checkDB null, so the result is false.
	 */
	static public boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(
					"data/data/com.elmeren.shopping_list/databases/base_shopping", null,
					SQLiteDatabase.OPEN_READONLY);
			checkDB.close();
		} catch (SQLiteException e) {
			/* pas d'ancienne base, normal */
		}
		if (checkDB == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Migrates the old database in three steps: read every row of table_shopping into memory,
	 * delete the old file, then create new_base_shopping and insert each row with empty magasin
	 * and reserve. The rows must be fully read and the connection closed before deletion, since
	 * the file is removed afterwards.
	 */
	static public void copie_ancienne_base(Context context) {
		SQLiteDatabase myDB = null;
		Cursor c = null;
		String[][] results = null;
		try {
			myDB = context.openOrCreateDatabase("base_shopping",
					Context.MODE_PRIVATE, null);
			Log.d(TAG,"ancienne base ouverte pour copier");
			// Creating the table if missing lets the SELECT succeed on a fresh or empty database,
			// yielding zero rows instead of an exception.
			myDB
					.execSQL("CREATE TABLE IF NOT EXISTS table_shopping (listname VARCHAR, article VARCHAR, quantite VARCHAR, prix VARCHAR, coche VARCHAR);");
			c = myDB.rawQuery("SELECT * FROM table_shopping;", null);
			// Columns are looked up by name, so the copy does not depend on the column order of
			// the old table.
			int listColumn = c.getColumnIndex("listname");
			int quantiteColumn = c.getColumnIndex("quantite");
			int articleColumn = c.getColumnIndex("article");
			int prixColumn = c.getColumnIndex("prix");
			int cocheColumn = c.getColumnIndex("coche");

			if (c != null) {
				Log.d(TAG,"c pas null=" + c);

				c.moveToPosition(0);// positionne sur 0
				// Allocated even for zero rows so that the insert loop later simply runs zero
				// times.
				results = new String[c.getCount()][5];
				// moveToPosition(0) fails on an empty cursor, so the do-while that reads the
				// current row is only entered when there is at least one row.
				if (c.getCount() > 0) {
					results = new String[c.getCount()][5];
					Log.d(TAG,"c conntient " + c.getCount() + " row");
					// on parcours les resultats du "select"
					int i = 0;
					do {
						String list = c.getString(listColumn);
						String article = c.getString(articleColumn);
						String quantite = c.getString(quantiteColumn);
						String prix = c.getString(prixColumn);
						String coche = c.getString(cocheColumn);
						// In-memory layout is 0 list, 1 quantite, 2 article, 3 prix, 4 coche; the
						// insert below reorders 1 and 2 to match the new column list.
						results[i][0] = list;
						results[i][1] = quantite;
						results[i][2] = article;
						results[i][3] = prix;
						results[i][4] = coche;
						Log.d(TAG, "trouve article " + results[i][2]
								+ " sur liste " + results[i][0]);
						i++;
					} while (c.moveToNext());
				}
			}
		} finally {
			// Runs even if the query throws, so the old file is not held open when it is deleted
			// below.
			if (c != null)
				c.close();
			if (myDB != null) {
				myDB.close();
				Log.d(TAG,"ancienne base ferme de copie");
			}
		}

		// on detruit en forcage l'ancienne base
		try {
			String DB_FULL_PATH = "data/data/com.elmeren.shopping_list/databases/base_shopping";
			Log.d(TAG,"ancienne base avant drop");
		    // Only a SecurityException is caught and logged; File.delete reports other failures
		    // through its return value.
		    File f = new File(DB_FULL_PATH);
		    f.delete();
			Log.d(TAG,"ancienne base apres drop");
		} catch(SecurityException e) {
			Log.d(TAG, "probleme pour effacer base: "+e);
		}
	
		try {
			myDB = context.openOrCreateDatabase("new_base_shopping",Context.MODE_PRIVATE, null);
			Log.d(TAG,"nouvelle base ouverte pour copier");
			// The new table adds an autoincrement id, so rows get ids in the order they were read
			// from the old table.
			myDB.execSQL("CREATE TABLE IF NOT EXISTS new_table_shopping (" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"listname VARCHAR, " +
					"article VARCHAR, " +
					"quantite VARCHAR, " +
					"prix VARCHAR, " +
					"coche VARCHAR, " +
					"magasin VARCHAR, " +
					"reserve VARCHAR);");

			for (int s = 0; s < results.length; s++) {
				Log.d(TAG, "copie de " + results[s][2] + " sur liste " + results[s][0]);
			    // Values are bound as arguments rather than concatenated. String.valueOf turns a
			    // null column from the old table into the text "null".
			    myDB.execSQL("INSERT INTO new_table_shopping " +
						"(listname, article, quantite, prix, coche, magasin, reserve ) VALUES (?, ?, ?, ?, ?, ?, ?);",
						new Object[] {
								String.valueOf(results[s][0]),
								String.valueOf(results[s][2]),
								String.valueOf(results[s][1]),
								String.valueOf(results[s][3]),
								String.valueOf(results[s][4]),
								"",
								"" });
			}
		} finally {
			if (myDB != null) {
				myDB.close();
				Log.d(TAG,"nouvelle base ferme  pour copier");
			}
		}
	}

	/**
	 * Hides the up button on the first position and the down button on the last, given n_max
	 * items. Example: n_max 5, position 4 hides only down; n_max 1, position 0 hides both.
	 */
	static public void test_affiche_up_or_down_bt(Button bt_up, Button bt_down, final int positionA, final int n_max){
		//	test affiche boutons up et down
		if (positionA == 0){
			bt_up.setVisibility(View.INVISIBLE);
		} else {
			bt_up.setVisibility(View.VISIBLE);
		}

		if (positionA == (n_max - 1)){
			bt_down.setVisibility(View.INVISIBLE);
		} else {
			bt_down.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Restores default colours, text size, checked-item style, lock, drag and order settings in
	 * one editor, applied together by the single commit at the end.
	 */
	static public void doReset(Context context){
		// reinitialise les interfaces
		Log.d(TAG,"doReset()");

		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor preference_editor = preference.edit();

		preference_editor.putString("CustomListnameColorKey", "FFFFFF");
		preference_editor.putString("CustomLayoutColorKey", "000000");
		preference_editor.putString("CustomQuantityColorKey", "00FF00");
		preference_editor.putString("CustomArticleColorKey", "FFFFFF");
		preference_editor.putString("CustomShopColorKey", "FFFFFF");
		preference_editor.putString("CustomPriceColorKey", "FF0000");
		preference_editor.putString("taille_texte", "34");
		preference_editor.putString("stylearticlecoche", "1");
		preference_editor.putBoolean("lock", false);
		preference_editor.putBoolean("check_drag_coche", true);
		preference_editor.putInt("order", 0);


		// Older platforms before DONUT (API 4) get a different bundled font file.
		if (tool.returnSdkVersion() < Build.VERSION_CODES.DONUT) { // compatibilite avec android 1.5
			preference_editor.putString("font_type", "fonts/jellyka.ttf");
		} else {
			preference_editor.putString("font_type", "fonts/fineliner.otf");
		}

		preference_editor.putString("reset", "0");
		preference_editor.commit();
	}


	/**
	 * Build.VERSION.SDK is the API level as a string, so it is parsed to an int for comparisons.
	 */
	public static int returnSdkVersion() {
		return Integer.parseInt(android.os.Build.VERSION.SDK);
	}


	/**
	 * Loads display rows on the calling thread, then does all view work in runOnUiThread. The
	 * context must be a ListActivity whose android.R.id.list is a DragListView and that contains
	 * tv_listmane and tv_total.
	 */
	public static void affiche_liste(final Context context) {
		Log.d(TAG, "--affiche_liste()--");
		final String[][] data = Database.returnDisplayData(context);
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				DragListView myMainList = (DragListView)((Activity)context).findViewById(android.R.id.list);
				TextView tv_listname = (TextView)((Activity)context).findViewById(R.id.tv_listmane);
				TextView tv_total = (TextView)((Activity)context).findViewById(R.id.tv_total);


				// A total of exactly 0, including when no row has a price, hides the label instead
				// of showing "Total: 0.0".
				float total = returnTotalPrice(data);
				if (total!=0) {
					tv_total.setVisibility(View.VISIBLE);
					tv_total.setText("Total: "+ total);
				} else {
					tv_total.setVisibility(View.INVISIBLE);
				}
				/* on save la position du scroll */
				int index = myMainList.getFirstVisiblePosition();
		        View v = myMainList.getChildAt(0);
		        int top = (v == null) ? 0 : v.getTop();

		        tv_listname.setText(returnActualListName(context));
				((ListActivity)context).setListAdapter(new CutomListAdapter(context, R.layout.row, data));

				final ListView listView = ((ListActivity)context).getListView();
				// Removes row separators; height 0 is set as well as the null divider.
				listView.setDivider(null);
				listView.setDividerHeight(0);


				// The online icon is shown only while the current list is an online list.
				if (OnlineTool.isActualListAOnlineList(context)) {
					OnlineTool.changeOnlineIconVisibility(context, true);
				} else {
					OnlineTool.changeOnlineIconVisibility(context, false);
				}

				/* on retabli la position du scroll */
                Log.d(TAG,"restore scroll index:"+ index+ " top:"+ top);
                // Restores the scroll captured above so refreshing the list does not jump back to
                // the top.
                myMainList.setSelectionFromTop(index, top);
			}
		});
	}

	/**
	 * Falls back to the default_list_name string resource when no list has been saved yet.
	 */
	public static String returnActualListName(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString("last_list",context.getString(R.string.default_list_name)); // liste par defaut si aucune n'est enregistree
	}

	/**
	 * These readers return an empty string when the key has never been saved.
	 */
	public static String returnMySharedListName(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString("MySharedListName","");
	}

	public static String returnOtherSharedListName(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString("OtherSharedListName","");
	}

	public static String returnOtherPhoneId(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString("OtherPhoneId","");
	}
	
	/**
	 * Defaults to false when the "Online" flag has never been written.
	 */
	public static boolean doesOnlineListExist(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getBoolean("Online",false);
	}
	
	public static void modifydoesOnlineListExist(Context context, boolean isListSync) {
		Log.d(TAG,"modifydoesOnlineListExist:"+isListSync);
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor preference_editor = preference.edit();
		preference_editor.putBoolean("Online", isListSync);
		preference_editor.commit();
	}
	
	public static void saveMySharedListName(Context context, String shareListName) {
		Log.d(TAG,"saveMySharedListName:"+shareListName);
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor preference_editor = preference.edit();
		preference_editor.putString("MySharedListName", shareListName);
		preference_editor.commit();
	}

	
	public static void saveOtherSharedListName(Context context, String shareListName) {
		Log.d(TAG,"saveOtherSharedListName:"+shareListName);
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor preference_editor = preference.edit();
		preference_editor.putString("OtherSharedListName", shareListName);
		preference_editor.commit();
	}
	
	public static void saveActualListName(Context context, String actualListName) {
		Log.d(TAG,"saveActualListName:"+actualListName);
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor preference_editor = preference.edit();
		preference_editor.putString("last_list", actualListName);
		preference_editor.commit();
	}
	
	public static void saveOtherPhoneId(Context context, String pid) {
		Log.d(TAG,"saveOtherPhoneId:"+pid);
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor preference_editor = preference.edit();
		preference_editor.putString("OtherPhoneId", pid);
		preference_editor.commit();
	}
	
	
	
	/**
	 * Sums column 8 of every row where it is non-null, then rounds to hundredths. Example: 1.234 +
	 * 2.5 = 3.734, times 100 is 373.4, Math.round gives 373, divided by 100 gives 3.73. Each row
	 * needs at least nine entries, and a non-null price that is not a number throws
	 * NumberFormatException.
	 */
	public static float returnTotalPrice(String[][] results) {
	
		float total = 0;
		for (int x= 0; x< results.length;x++) {
			// on ne compte que les lignes qui ont un prix
			if (results[x][8]!=null) {
				total = total + Float.parseFloat(results[x][8]);
			}
		}
		total = Math.round(total*100)/(float)100; // arrondi au centieme
		return total;
	} 

	static public void testOrientationEcran(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);

		// on test l'orientation de l'ecran
		String ecran = preference.getString("style_orientation_ecran","0"); // "0" est la valeur par defaut si l'entree "style_orientation_ecran" n'existe pas
		// "0", "1" and "2" map to user, portrait and landscape. Any other number leaves the
		// orientation unchanged, and a non-numeric value throws NumberFormatException.
		switch (Integer.parseInt(ecran))	{
			case 0:
				((Activity) context).setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_USER);
				break;
			case 1:
				((Activity) context).setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 2:
				((Activity) context).setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
		}
	}

	static public void testSiEcranToujoursAllume(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// The flag is cleared in the else branch, so turning the preference off takes effect the
		// next time this is called, not only on a new window.
		if (preference.getBoolean("check_screen_on",false)) // la valeur false est la valeur par default si la prefenrece "check_screen_on" n'existe pas
		{
			((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}

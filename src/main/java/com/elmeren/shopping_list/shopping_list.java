/*
 * Runs the main screen of a shopping list app: it shows the current list from the local database,
 * adds articles, toggles their check mark, reorders rows by dragging, locks the add bar and opens
 * the list, online, sort, import/export, option and help menus. When the current list is an online
 * list, a static timer syncs it every 30 seconds, and each local add or check change is also sent
 * online through the list's phone id. The static timer methods reach the screen through the static
 * mContext, so onCreate must run before they are used. A MoPub banner and interstitial are chosen
 * by screen size in dp, and colours, lock state and reset are read from the default
 * SharedPreferences on every resume.
 */
package com.elmeren.shopping_list;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ironsource.mobilcore.MobileCore;
import com.elmeren.lib.Network;
import com.elmeren.lib.Update;
import com.elmeren.shopping_list.bluetooth.TransfertActivity;
import com.elmeren.shopping_list.fonctions.Database;
import com.elmeren.shopping_list.fonctions.DialogBox;
import com.elmeren.shopping_list.fonctions.tool;
import com.elmeren.shopping_list.online.OnlineDialogbox;
import com.elmeren.shopping_list.online.OnlineListDatabase;
import com.elmeren.shopping_list.online.OnlineTool;
import com.mopub.mobileads.MCMoPubPlugin;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.Timer;
import java.util.TimerTask;

public class shopping_list extends ListActivity implements View.OnClickListener,
		ShoppingConstants, MoPubInterstitial.InterstitialAdListener {

	/**
	 * Static reference to the most recently created instance, set in onCreate; startTimer,
	 * stopTimer and displayTick all go through it.
	 */
	static Context mContext;
	public Handler refreshHandler;

	private static final String TAG = "Shopping list";
	private TextView bt_iconeOnline;
	private TextView tv_listname;
	private Button ajouter;
	private Button ajouter_plus;
	private Button bt_lock;
	private Button bt_bluesync;

	private MoPubInterstitial mMoPubInterstitial;
	private volatile Looper mUpdateLooper;
	private MoPubView mAdView;
	private String CustomLayoutColor, CustomListnameColor;

	private boolean isFullScreenShow = false;
	private boolean isAlreadyShow = false;

	long elapsed;

	public static CountDown countDown;
	/**
	 * Non-null while a sync schedule has been created; stopTimer sets it back to null and
	 * isCountDownRunning only checks this field.
	 */
	static Timer timer;
	static TimerTask task;

	/**
	 * Any earlier timer is cancelled first, so calling this twice never leaves two sync schedules
	 * running side by side. A new schedule is created only when tool.isonline reports a
	 * connection.
	 */
	public static void startTimer() {
		Log.w(TAG, "startTimer");

		if (timer != null)
			timer.cancel();

		if (tool.isonline(mContext)) {
			Log.w(TAG, "startTimer online donc started");
			task = new TimerTask() {
				@Override
				public void run() {
					// Called every 30 seconds (the period parameter)
					Log.e(TAG, "TimerTask");
					OnlineTool.syncMyList(mContext);
				}
			};
			timer = new Timer();
			// A delay of 0 makes the first sync run at once, then every 1 * 1000 * 30 = 30000 ms,
			// counted from the planned start of each run and not from its end.
			timer.scheduleAtFixedRate(task, 0, 1 * 1000 * 30);
			OnlineTool.changeOnlineIconColor(mContext, true);
		} else {
			Log.w(TAG, "startTimer pas online donc pas started");
		}
	}

	/**
	 * The online icon is reset even when no timer exists, so this is also safe to call from
	 * onPause and onDestroy every time.
	 */
	public static void stopTimer() {
		Log.w(TAG, "stopTimer");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		OnlineTool.changeOnlineIconColor(mContext, false);
	}

	public static boolean isCountDownRunning() {
		Log.w(TAG, "isCountDownRunning");
		return (timer != null);
	}

	/**
	 * Casts mContext to Activity to reach the online text view, and Android only allows view
	 * changes on the thread that created the view.
	 */
	static void displayTick(int tick) {
		TextView imageviewOnline = (TextView) ((Activity) mContext)
				.findViewById(R.id.txtviewOnline);
		imageviewOnline.setText("" + tick);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "++ oncreate ++");
		// requestWindowFeature must come before setContentView, which is why this call and
		// check_full_screen both run before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		check_full_screen();
		setContentView(R.layout.main);
		Global gv = (Global) getApplicationContext();
		isFullScreenShow = gv.getFirstTime();

		MCMoPubPlugin.init(getApplicationContext(),
				"YOUR_MOBILECORE_DEV_HASH",
				MobileCore.LOG_TYPE.PRODUCTION,
				MobileCore.AD_UNITS.INTERSTITIAL);

		initMopub();
		// The listener is attached before load, so onInterstitialLoaded is called when loading
		// finishes.
		mMoPubInterstitial.setInterstitialAdListener(this);
		mMoPubInterstitial.load();
		mAdView.loadAd();

		mContext = this;
		Database.copyToSd();
		myMainList = (DragListView) findViewById(android.R.id.list);
		myMainList.setDropListener(onDrop);
		myMainList.setRemoveListener(onRemove);
		// A long press on a row opens it for editing; a tap stays the check toggle.
		myMainList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				DialogBox.alerte_pour_editer_article(shopping_list.this,
						Database.returnDisplayData(shopping_list.this), position);
				return true;
			}
		});

		// When tool.checkDataBase returns true, the data from the old database is copied over
		// before the list is first shown.
		if (tool.checkDataBase()) {
			Log.e(TAG, "checkDataBase()=true");
			tool.copie_ancienne_base(this);
		} else
			Log.e(TAG, "checkDataBase()=false pas de copie");

		tv_listname = (TextView) findViewById(R.id.tv_listmane);
		tv_listname.setOnClickListener(this);

		ajouter = (Button) findViewById(R.id.bt_ajouter);
		ajouter.setOnClickListener(this);
		ajouter_plus = (Button) findViewById(R.id.bt_ajouter_plus);
		ajouter_plus.setOnClickListener(this);

		bt_lock = (Button) findViewById(R.id.bt_lock);
		bt_lock.setOnClickListener(this);

		bt_bluesync = (Button) findViewById(R.id.bt_sync);
		bt_bluesync.setOnClickListener(this);

		bt_iconeOnline = (TextView) findViewById(R.id.txtviewOnline);
		bt_iconeOnline.setOnClickListener(this);

		// The Bluetooth transfer button is hidden on devices older than Eclair (API level 5).
		if (tool.returnSdkVersion() < Build.VERSION_CODES.ECLAIR)
			bt_bluesync.setVisibility(View.GONE);
		else
			bt_bluesync.setVisibility(View.VISIBLE);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		int largeur_ecran = metrics.widthPixels;
		int hauteur_ecran = metrics.heightPixels;

		int hauteur_bt = hauteur_ecran / 15;
		Log.d(TAG, "ecran largeur:" + largeur_ecran + " hauteur:"
				+ hauteur_ecran + " hauteur_bt:" + hauteur_bt);

		// The database is created before returnActualListName reads the list name from it.
		Database.createDB(this);

		tv_listname.setText(tool.returnActualListName(this));
	}

	/**
	 * Picks the interstitial ad unit and banner size from the screen size in dp. For example,
	 * 1280x800 px at density 1.0 gives 1280x800 dp: the first test fails because 800 < 1024, the
	 * second passes, so the landscape tablet unit is used. 480x800 px at density 1.5 gives 320x533
	 * dp, so the phone unit matching the current orientation is used.
	 */
	void initMopub() {

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		float density = getResources().getDisplayMetrics().density;
		// Integer casts truncate, so 533.3 dp becomes 533.
		int largeurEcran = (int) (metrics.widthPixels / density);
		int hauteurEcran = (int) (metrics.heightPixels / density);

		int orientation = getResources().getConfiguration().orientation;

		Log.d(TAG, "largeurEcran:" + largeurEcran + "(" + metrics.widthPixels
				+ "px)" + " hauteurEcran:" + hauteurEcran + " density:"
				+ density);

		// The portrait tablet test comes first, so a screen that is at least 1024 dp both ways
		// takes the portrait branch.
		if (largeurEcran >= 768 && hauteurEcran >= 1024) {
			// MopubTabletInterstitial_Portrait_768x1024_Key
			Log.d(TAG, "MopubTabletInterstitial_Portrait_768x1024_Key");
			mMoPubInterstitial = new MoPubInterstitial(this,
					"YOUR_MOPUB_TABLET_INTERSTITIAL_PORTRAIT_AD_UNIT_ID");
		} else if (largeurEcran >= 1024 && hauteurEcran >= 768) {
			// MopubTabletInterstitial_Landscape_1024x768_Key
			Log.d(TAG, "MopubTabletInterstitial_Landscape_1024x768_Key");
			mMoPubInterstitial = new MoPubInterstitial(this,
					"YOUR_MOPUB_TABLET_INTERSTITIAL_LANDSCAPE_AD_UNIT_ID");
		} else {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				// MopubInterstitial_Portrait_320x480_Key
				Log.d(TAG, "MopubInterstitial_Portrait_320x480_Key");
				mMoPubInterstitial = new MoPubInterstitial(this,
						"YOUR_MOPUB_INTERSTITIAL_PORTRAIT_AD_UNIT_ID");
			} else {
				// MopubInterstitial_Landscape_480x320_Key
				Log.d(TAG, "MopubInterstitial_Landscape_480x320_Key");
				mMoPubInterstitial = new MoPubInterstitial(this,
						"YOUR_MOPUB_INTERSTITIAL_LANDSCAPE_AD_UNIT_ID");
			}
		}

		mAdView = null;
		mAdView = (MoPubView) findViewById(R.id.adview);

		// Banner height is 90 dp on screens at least 728 dp wide, otherwise 50 dp; at density 2.0
		// that is 180 px or 100 px.
		if (largeurEcran >= 728) {
			mAdView.getLayoutParams().height = (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
							getResources().getDisplayMetrics());
			mAdView.setAdUnitId("YOUR_MOPUB_TABLET_BANNER_AD_UNIT_ID");
		} else {
			mAdView.getLayoutParams().height = (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
							getResources().getDisplayMetrics());
			mAdView.setAdUnitId("YOUR_MOPUB_PHONE_BANNER_AD_UNIT_ID");
		}

	}

	/**
	 * Runs initMopub again so the banner unit and height match the new screen size, then reloads
	 * the banner; the interstitial it replaces is destroyed and the new one loads as in onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		mMoPubInterstitial.destroy();
		initMopub();
		mMoPubInterstitial.setInterstitialAdListener(this);
		mMoPubInterstitial.load();
		mAdView.loadAd();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "++ onstart ++");
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("Shopping", true);
		Network network_flag = new Network();
		if (mUpdateLooper == null && network_flag.isOnline(getApplicationContext())) {

			// Looper.prepare gives the new thread a message queue and Looper.loop then keeps that
			// thread processing messages for the update check's dialogs. One check runs for each
			// screen, and onDestroy quits its loop.
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					mUpdateLooper = Looper.myLooper();
					Update update;
					update = new Update();
					update.startCheck(shopping_list.this, "shopping", "apk",
							"Shopping_list", "jdownloads/Applications");

					Looper.loop();

				}
			}).start();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the timed event and session that onStart opened.
		FlurryAgent.endTimedEvent("Shopping");
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onResume() {

		super.onResume();

		Log.d(TAG, "++ onresume ++");

		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(shopping_list.this);
		// A stored "reset" value of "1" triggers tool.doReset before anything else is drawn.
		if (preference.getString("reset", "0").equals(
				"1"))
			tool.doReset(this);

		tool.testSiEcranToujoursAllume(this);
		tool.testOrientationEcran(this);

		CustomLayoutColor = preference.getString(
				"CustomLayoutColorKey", "000000");
		LinearLayout layout_principal = (LinearLayout) findViewById(R.id.main_layout);
		// Colours are stored as hex RGB without the "#", so the default "000000" gives a black
		// background and "FFFFFF" white list name text; Color.parseColor throws
		// IllegalArgumentException on a malformed value.
		layout_principal.setBackgroundColor(Color.parseColor("#"
				+ CustomLayoutColor));

		CustomListnameColor = preference.getString(
				"CustomListnameColorKey", "FFFFFF");
		tv_listname.setTextColor(Color.parseColor("#" + CustomListnameColor));

		boolean lock = preference.getBoolean("lock", false);
		// The lock icon follows the stored preference, which onClick toggles.
		if (lock)
			bt_lock.setBackgroundResource(R.drawable.lock_close);
		else
			bt_lock.setBackgroundResource(R.drawable.lock_open);

		tool.affiche_liste(this);

		// Periodic sync starts only when the current list is an online list.
		if (OnlineTool.isActualListAOnlineList(this)) {
			Log.d(TAG, "On est sur une liste online donc Refresh Thread started");
			startTimer();
		}

	}

	@Override
	protected void onDestroy() {
		if (mUpdateLooper != null)
			mUpdateLooper.quit();
		mMoPubInterstitial.destroy();
		mAdView.destroy();
		super.onDestroy();
		Log.d(TAG, "Activity destroyed");
		stopTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "++ OnPause ++");

		// Sync stops on every pause; it is started again in onResume or by tapping the online icon.
		stopTimer();
	}

	void check_full_screen() {

		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Reads the check_fullscreen preference, false by default.
		Boolean full_screen = preference.getBoolean("check_fullscreen", false); // Defaut = false
		if (full_screen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		} else {
			requestWindowFeature(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

			// Force the status bar to stay visible
			getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		}
		return;
	}

	/**
	 * Reloads the display rows and uses position as their index. Column 5 holds the check flag and
	 * is toggled 0 to 1 or 1 to 0 together with its icon; any other value leaves the row as it is.
	 * Integer.parseInt throws NumberFormatException if the flag is not a number.
	 */
	@Override
	protected void onListItemClick(ListView listView, View v, int position,
			long id) {

		super.onListItemClick(listView, v, position, id);
		ImageView icon = (ImageView) v.findViewById(R.id.image);
		String[][] results = Database.returnDisplayData(this);
		Log.d(TAG, "onListclick view=" + v);

		Log.d(TAG, "onListclick position=" + position + " id=" + id);
		Log.d(TAG, "onListclick sur " + results[position][2]
				+ " coche:" + results[position][5] + " id:"
				+ results[position][0] + " q:"
				+ results[position][3]);
		String coche_valeur = "";
		switch (Integer.parseInt(results[position][5])) {
		case 0:
			coche_valeur = "1";
			icon.setImageResource(R.drawable.symbol_check);
			results[position][5] = "1";
			break;
		case 1:
			coche_valeur = "0";
			icon.setImageResource(R.drawable.caddy_vide5);
			results[position][5] = "0";
			break;
		}
		Log.d(TAG, "new coche_valeur=" + coche_valeur);
		// Writes the row back with the new flag in column 5, then redraws the list from the
		// database.
		Database.UpdateUnArticleSansId(this,
				results[position][2],
				results[position][3], results[position][4],
				results[position][5],
				results[position][6], "u",
				results[position][1]);

		tool.affiche_liste(this);

		// If an online list exists, push the change when the current list is the online one
		if (tool.doesOnlineListExist(this)) {
			Log.d(TAG,
					"On a une liste de synchronizé a voir si c'est celle en cours");
			// An empty phone id means the current list is not online, so nothing is sent.
			String phoneId = OnlineTool.returnPhoneIdFromListIfOnline(this);
			if (!phoneId.equals(""))
				OnlineListDatabase.updateUnArticleOnline(this, phoneId,
						results[position][1],
						results[position][2],
						results[position][3], results[position][4],
						results[position][5],
						results[position][6],
						results[position][2]);
		}
	}

	/**
	 * One listener serves every clickable view and branches on the view id.
	 */
	@Override
	public void onClick(View v) {

		EditText edit_article = (EditText) findViewById(R.id.edit_article);

		LinearLayout layout_edit_ajouterplusplus_main = (LinearLayout) findViewById(R.id.layout_edit_ajouterplusplus_main);

		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor preference_editor = preference.edit();

		switch (v.getId()) {
		case R.id.tv_listmane:
			Log.d(TAG, "onclicklistener click_listname");
			DialogBox.showSelectListeAndDisplay(this);

			break;
		case R.id.txtviewOnline:

			Log.d(TAG, "onclicklistener click_imageviewOnline");
			if (!isCountDownRunning())
				startTimer();

			break;
		case R.id.bt_sync:
			Log.d(TAG, "onclicklistener click_sync");

			Intent i = new Intent(shopping_list.this, TransfertActivity.class);
			startActivity(i);
			break;
		case R.id.bt_lock:

			// Locking hides the add bar and unlocking shows it again; the new state is saved so
			// onResume can restore the lock icon.
			boolean lock = preference.getBoolean("lock", false);
			Log.d(TAG, "onclicklistener click_lock:" + lock);
			if (lock) {
				layout_edit_ajouterplusplus_main.setVisibility(View.VISIBLE);

				bt_lock.setBackgroundResource(R.drawable.lock_open);
				lock = false;
			} else {
				layout_edit_ajouterplusplus_main.setVisibility(View.GONE);
				bt_lock.setBackgroundResource(R.drawable.lock_close);
				lock = true;
			}
			tool.hideSoftKeyboard(this, edit_article);
			preference_editor.putBoolean("lock", lock);
			preference_editor.commit();
			tool.affiche_liste(this);
			break;
		case R.id.bt_ajouter:

			Log.d(TAG, "onclicklistener ajouter_a_liste");
			// Only a completely empty field is rejected; text made of spaces is still added.
			if (edit_article.getText().toString().equals("")) {
				Toast.makeText(this, R.string.toast_article_vide,
						Toast.LENGTH_LONG).show();
			} else {
				tool.hideSoftKeyboard(this, edit_article);

				Log.d(TAG, "On veut ajouter un nouvel aricle");
				// A new article starts with check flag "0", meaning unchecked.
				Database.nouvelleLigne(this,
						tool.returnActualListName(this),
						edit_article.getText().toString(), "", "", "0", "",
						"");

				tool.affiche_liste(this);

				// Also add the article online when the current list is an online list
				String article = edit_article.getText().toString();
				String phoneId = OnlineTool
						.returnPhoneIdFromListIfOnline(this);
				if (!phoneId.equals(""))
					OnlineListDatabase.ajouteUnArticleOnline(this, phoneId,
							tool.returnActualListName(this), article, "", "",
							"0", "");

				edit_article.setText("");
			}
			break;
		case R.id.bt_ajouter_plus:

			Log.d(TAG, "onclicklistener ajouter_a_liste plus");
			// DialogBox.showAjouterArticle opens the detailed add dialog.
			DialogBox.showAjouterArticle(this);
		default:
			break;

		}

	}

	/**
	 * Moves a dragged row one step at a time by swapping neighbouring rows, reloading the display
	 * data before each swap because the previous swap changed the order. For example, from 2 to 5
	 * swaps (3,2), (4,3), (5,4) and stops when actu reaches 5.
	 */
	private DragListView.DropListener onDrop = new DragListView.DropListener() {
		@Override
		public void drop(int from, int to) {

			// Move the row step by step by swapping neighbouring rows
			int actu = from;
			int difference = to - from;

			// This guard is required: a do-while body always runs once, and with from equal to to,
			// actu would move away from to and the loop would not stop there.
			if (difference != 0) {
				do {
					if (difference > 0) {
						Database.echangeLignesDansBase(shopping_list.this,
								Database.returnDisplayData(shopping_list.this),
								actu + 1, actu);
						actu++;
					} else {
						Database.echangeLignesDansBase(shopping_list.this,
								Database.returnDisplayData(shopping_list.this),
								actu - 1, actu);
						actu--;
					}
				} while (actu != to);
			}

			// The adapter refresh is posted to the UI thread, then the list is redrawn from the
			// database.
			final ArrayAdapter adapter = (ArrayAdapter) getListAdapter();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
			tool.affiche_liste(shopping_list.this);
		}
	};

	private DragListView.RemoveListener onRemove = new DragListView.RemoveListener() {
		@Override
		public void remove(int which) {
			Log.d(TAG, "DragListView onRemove which:" + which);
		}
	};

	DragListView myMainList;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Each menu entry opens its own dialog or the preference screen; every item counts as
		// handled.
		switch (item.getItemId()) {
		case R.id.menu_list_operation:
			DialogBox.showListMenu(this);
			break;
		case R.id.menu_online:
			OnlineDialogbox.showOnlineMenu(this);
			break;
		case R.id.menu_order:
			DialogBox.showTrierParOrdre(this);
			break;
		case R.id.menu_import_export:
			DialogBox.showImportExportMenu(this);
			break;
		case R.id.menu_option:
			Intent i = new Intent(shopping_list.this, Preference.class);
			startActivity(i);

			break;
		case R.id.menu_help:
			DialogBox.showHelpMenu(this);
			break;
		}
		return true;
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {

	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {

	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial,
			MoPubErrorCode errorCode) {

	}

	/**
	 * The interstitial is shown as soon as it is ready, but only once per activity instance, since
	 * onInterstitialShown sets isAlreadyShow.
	 */
	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		Log.d(TAG, "Interstitial loaded successfully.");
		if (interstitial.isReady() && !isAlreadyShow)
			interstitial.show();

	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
		Log.d(TAG, "Interstitial shown.");
		isAlreadyShow = true;
	}

}

/*
 * Keeps a local shopping list in step with a remote server. It sends URL-encoded HTTP POST forms
 * to one endpoint, and an "action" field picks the operation. Each operation runs its network work
 * on a new background thread. Delete, update and add store their thread in the shared static t, so
 * saveListOnline and correctArticleNotSyncIfNeed can join it and send requests one after another.
 * Server replies are written back into the local Database as a per-row sync flag: "y" once
 * confirmed. After three rejected replies a row gets "n" (bulk save), "u" (update) or "" (add),
 * and correctArticleNotSyncIfNeed later resends rows by that flag.
 */
package com.elmeren.shopping_list.online;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.elmeren.shopping_list.R;
import com.elmeren.shopping_list.ShoppingConstants;
import com.elmeren.shopping_list.fonctions.Database;
import com.elmeren.shopping_list.fonctions.tool;
import com.elmeren.shopping_list.shopping_list;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineListDatabase implements ShoppingConstants {
	private static final String TAG = "OnlineListDatabase";

	/**
	 * Holds the thread most recently started by deleteListOnline, deleteUnArticleOnline,
	 * updateUnArticleOnline or ajouteUnArticleOnline. Each of them overwrites it before calling
	 * start(), so a join on t waits only for the latest of those requests.
	 */
	private static Thread t;

	/**
	 * Message codes sent from the save worker to the handler in saveListOnline. DISMISS follows a
	 * complete save, MESSAGE only changes the dialog text, and CANCEL ends the save with a toast.
	 */
	private static final int MSG_DISMISS = 0;
	private static final int MSG_MESSAGE = 1;
	private static final int MSG_CANCEL = 2;

	/**
	 * Text shown in the progress dialog after a rejected attempt, and as the toast when a save is
	 * abandoned.
	 */
	private static final String TRY_LATER = "Can't add this item Online now, try later !";

	/**
	 * Replaces this phone's whole online list with the local rows of ListName. It shows a progress
	 * dialog, then on a worker thread deletes the online list, waits for that, and posts each row
	 * one by one. The outcome reaches the dialog through the handler below.
	 */
	public static void saveListOnline(final Context context,
			final String ListName) {
		Log.d("TAG", "-saveDatabaseOnline:" + ListName + "-");

		// Each row is indexed as 0 _id, 1 listname, 2 article, 3 quantite, 4 prix, 5 coche, 6
		// magasin. The request fields below rely on this layout.
		final String[][] toSend = Database.readDatabase(context, ListName);
		Log.d("TAG", "toSend.length:" + toSend.length);

		// The dialog cannot be cancelled by the user; only a DISMISS or CANCEL message closes it.
		// Its maximum is set later to the row count, so each saved row moves the bar by one.
		final ProgressDialog p = new ProgressDialog(context);
		p.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		p.setCancelable(false);
		p.setMessage(context.getString(R.string.menu_online));
		p.setProgress(0);
		p.show();

		// Built with the no-argument constructor, so it is bound to the Looper of the thread
		// calling saveListOnline, and dialog updates run there rather than on the worker.
		final Handler handler = new Handler() {
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				case MSG_DISMISS:
					Log.d(TAG, "Handler message dismiss");
					if (p.isShowing()) {
						p.dismiss();
					}
					// A complete save marks that an online list exists, records ListName as the
					// shared list, makes sure a countdown runs, and redraws the list.
					tool.modifydoesOnlineListExist(context, true);
					tool.saveMySharedListName(context, ListName);
					// A timer is started only when none is running, so repeated saves never stack
					// countdowns.
					if (!shopping_list.isCountDownRunning()) {
						Log.d(TAG,
								"saveListOnline() va lancer un countDown car il n'y en a pas");
						shopping_list.startTimer();
					} else {
						Log.d(TAG,
								"saveListOnline() pas besoin de ancer un countDown, y en a deja un");
					}
					tool.affiche_liste(context);
					if (getLooper() != Looper.getMainLooper()) // the save's own thread (OnlineDialogbox) loops for this handler alone
						getLooper().quitSafely();
					break;

				case MSG_MESSAGE:
					Log.d(TAG, "Handler message dismiss");
					p.setMessage((CharSequence) msg.obj);
					break;

				case MSG_CANCEL:
					Log.d(TAG, "Handler message cancel");
					if (p.isShowing()) {
						p.dismiss();
					}
					Toast.makeText(context, (CharSequence) msg.obj, Toast.LENGTH_LONG).show();
					tool.affiche_liste(context);
					if (getLooper() != Looper.getMainLooper()) // the save's own thread (OnlineDialogbox) loops for this handler alone
						getLooper().quitSafely();
					break;

				default:
					break;
				}
			}
		};

		new Thread(new Runnable() {
			public void run() {

				// deleteListOnline assigns t before it returns, so the join below waits for the
				// server-side delete to finish before any row of the new list is posted.
				OnlineListDatabase
						.deleteListOnline(context, Device.getUniqueId(context));
				try {
					Log.d(TAG, "thread en attente de deleteListOnline");
					t.join();
				} catch (InterruptedException e) {
					Log.d(TAG, "InterruptedException");
					e.printStackTrace();
				}
				Log.d(TAG,
						"thread a fini de deleteListOnline, on va saveListOnline");

				// Progress max equals the row count; for an empty list the loop is skipped and
				// DISMISS follows at once.
				p.setMax(toSend.length);
				final String phoneID = Device.getUniqueId(context);
				int x = 0;
				while (x < toSend.length) {

					// Up to three attempts per row. Trace of replies "ERR", "ERR", "ERR": attempts
					// 0 and 1 send MESSAGE with TRY_LATER and increment. Attempt 2 flags the row
					// "n" locally, sends CANCEL and returns, so later rows are never sent. A
					// "SUCCESS" reply sets tryAgain to 3 and the row is done.
					int tryAgain = 0;
					while (tryAgain < 3) {

						try {
							ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("action",
									"saveNewArticleOnline"));
							nameValuePairs.add(new BasicNameValuePair(
									"phone_id", phoneID));
							nameValuePairs.add(new BasicNameValuePair(
									"listname", toSend[x][1]));
							nameValuePairs.add(new BasicNameValuePair(
									"article", toSend[x][2]));
							nameValuePairs.add(new BasicNameValuePair(
									"quantite", toSend[x][3]));
							nameValuePairs.add(new BasicNameValuePair("prix",
									toSend[x][4]));
							nameValuePairs.add(new BasicNameValuePair("coche",
									toSend[x][5]));
							nameValuePairs.add(new BasicNameValuePair(
									"magasin", toSend[x][6]));
							HttpClient httpclient = new DefaultHttpClient();
							HttpPost httppost = new HttpPost(
									"http://www.listsync.example/shop.php");
							httppost.setEntity(new UrlEncodedFormEntity(
									nameValuePairs, "UTF-8"));
							HttpResponse response = httpclient
									.execute(httppost);
							String temp = EntityUtils.toString(response
									.getEntity());
							if (temp.trim().equals("SUCCESS")) {
								Log.d("TAG", "toSend:" + toSend[x][2] + " OK");
								// The confirmed row is flagged "y", matched by its _id.
								Database.UpdateUnArticleParId(context,
										toSend[x][3], toSend[x][2],
										toSend[x][4], toSend[x][6], "y",
										toSend[x][0]);

								Message msg = handler.obtainMessage(MSG_MESSAGE, "OK");
								handler.sendMessage(msg);

								tryAgain = 3;
							} else {
								Log.d("TAG", "toSend:" + toSend[x][2]
										+ " pas OK(" + tryAgain + ") avec:"
										+ temp);
								if (tryAgain == 2) {
									// Matched by list name and article rather than by _id, and
									// flagged "n" to record that this row never reached the
									// server.
									Database.UpdateUnArticleSansId(context,
											toSend[x][2], toSend[x][3],
											toSend[x][4], toSend[x][5],
											toSend[x][6], "n", toSend[x][1]);

									Message msg = handler.obtainMessage(MSG_CANCEL, TRY_LATER);
									handler.sendMessage(msg);
									return;
								} else {

									Message msg = handler.obtainMessage(MSG_MESSAGE, TRY_LATER);
									handler.sendMessage(msg);
									tryAgain++;
								}
							}
							Log.d("TAG", "phoneid:" + Device.getUniqueId(context)
									+ " registered:" + ListName);
							// Only re-tests the loop condition. After success tryAgain is 3 and
							// the loop exits; after a rejection it holds the next attempt number.
							continue;

						} catch (Exception e) {
							Log.e("TAG", "Error in http connection "
									+ e.toString());
							handler.sendMessage(handler.obtainMessage(MSG_CANCEL, TRY_LATER));
							return;
						}
					}

					// Reached only after a row succeeded, because every failure path returns
					// first.
					p.incrementProgressBy(1);
					x++;
				}

				// Sent only when every row was accepted.
				Message msg = handler.obtainMessage(MSG_DISMISS, "ferme");
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Fetches the list named listname owned by phoneId and rebuilds the local copy of it. A reply
	 * body of "null" means there is nothing online. In both cases the online-list flag, current
	 * list name and timer are then updated and the display redrawn. Any exception skips all of
	 * that and is only logged.
	 */
	public static void downloadListOnline(final Context context,
			final String phoneId, final String listname) {
		Log.d(TAG, "-downloadListOnline() phoneid:" + phoneId + " listname:"
				+ listname + "-");

		new Thread(new Runnable() {
			public void run() {
				try {
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("action",
							"downloadListOnline"));
					nameValuePairs.add(new BasicNameValuePair(
							"downloadListPhoneId", phoneId));
					nameValuePairs.add(new BasicNameValuePair(
							"downloadListName", listname));

					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(
							"http://www.listsync.example/shop.php");
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
							"UTF-8"));

					HttpResponse response = httpclient.execute(httppost);

					InputStream inputStream = response.getEntity().getContent();

					// The body is read line by line with "\n" re-added after each line, so the
					// result ends with a newline; the trim calls below strip it.
					StringBuilder sb = new StringBuilder();
					try (BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream, "UTF8"), 8192)) {
						String line;
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
					}
					String result = sb.toString();

					// The server reports an empty or unknown list with the literal body null.
					if (!result.trim().equals("null")) {
						Log.d(TAG,
								"la liste online n'est pas vide, on va traiter les données reçu");
						// effacons la liste local avant de refaire le travail
						// avec les données online
						JSONArray jArray = new JSONArray(result);
						// The JSONArray is built before this call, so a body that is not a JSON
						// array throws before the local list is erased. A missing key in a later
						// object throws after the erase, leaving only the rows inserted so far.
						Database.EffaceUneListe(context, listname, true);
						// Unlike readDatabase rows, these carry no _id: 0 listname, 1 article, 2
						// quantite, 3 prix, 4 coche, 5 magasin.
						String[][] recup = new String[jArray.length()][6];
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject json_data = jArray.getJSONObject(i);
							recup[i][0] = json_data.getString("listname");
							recup[i][1] = json_data.getString("article");
							recup[i][2] = json_data.getString("quantite");
							recup[i][3] = json_data.getString("prix");
							recup[i][4] = json_data.getString("coche");
							recup[i][5] = json_data.getString("magasin");

							// A row already present locally (same list and article) is updated,
							// and any other row is inserted. Both are flagged "y" because they
							// came from the server.
							if (Database.returnArticleIfExist(context,
									recup[i][0], recup[i][1]) != null) {
								Database.UpdateUnArticleSansId(context,
										recup[i][1], recup[i][2], recup[i][3],
										recup[i][4], recup[i][5], "y",
										recup[i][0]);
							} else {
								// changer dans la db <sync> a true
								Database.nouvelleLigne(context, recup[i][0], // listname
										recup[i][1], // article
										recup[i][2], // quantite
										recup[i][3], // prix
										recup[i][4], // coche
										recup[i][5], // magasin
										"y");
							}

						}

						// The shared list name is saved only when the downloaded list belongs to
						// this device.
						if (phoneId.equals(Device.getUniqueId(context))) {
							tool.saveMySharedListName(context, listname);
						}
						Log.e(TAG, "downloadListOnline() on va mettre sync a true");

					} else {
						Log.d(TAG, "liste vide !");
					}
					// Runs for both the "null" reply and a filled list.
					tool.modifydoesOnlineListExist(context, true);
					tool.saveActualListName(context, listname);
					if (!shopping_list.isCountDownRunning()) {
						Log.d(TAG,
								"downloadListOnline() va lancer un countDown car il n'y en a pas");
						shopping_list.startTimer();
					} else {
						Log.d(TAG,
								"downloadListOnline() pas besoin de ancer un countDown, y en a deja un");
					}
					tool.affiche_liste(context);

				} catch (JSONException e) {
					Log.e(TAG,
							"JSONException, phone_id existe pas, Error parsing data "
									+ e.toString());
				} catch (IllegalStateException e) {
					Log.e(TAG, "IllegalStateException:" + e.toString());
					e.printStackTrace();
				} catch (IOException e) {
					Log.e(TAG, "IOException:" + e.toString());
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Asks the server to drop every row stored for phoneIdListToDelete. Nothing local is changed,
	 * and failure is only logged. The thread is stored in t before start(), which lets
	 * saveListOnline join it.
	 */
	public static void deleteListOnline(final Context context,
			final String phoneIdListToDelete) {
		Log.d(TAG, "-deleteListOnline() phoneIdListToDelete:"
				+ phoneIdListToDelete + "-");

		t = new Thread(new Runnable() {
			public void run() {

				int tryAgain = 0;
				// A non-"SUCCESS" reply on attempts 0 and 1 increments and continues. Attempt 2
				// breaks, so at most three requests go out.
				while (tryAgain < 3) {
					try {
						ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("action",
								"deleteListOnline"));
						nameValuePairs.add(new BasicNameValuePair("phone_id",
								phoneIdListToDelete));
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(
								"http://www.listsync.example/shop.php");
						httppost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs, "UTF-8"));
						HttpResponse response = httpclient.execute(httppost);

						String temp = EntityUtils
								.toString(response.getEntity());
						if (temp.trim().equals("SUCCESS")) {
							Log.d("TAG", "delete list from phoneId:"
									+ phoneIdListToDelete + " OK");

							tryAgain = 3;
							break;
						} else {
							Log.d("TAG", "delete list from phoneId:"
									+ phoneIdListToDelete + " PAS OK("
									+ tryAgain + ") avec:" + temp);
							if (tryAgain == 2) {
								break;
							} else {
								tryAgain++;
								continue;
							}
						}
					} catch (Exception e) {
						Log.e(TAG,
								"Error in http connection " + e.toString());
					}
					// Reached only after the catch block, so an exception ends the loop without
					// another attempt.
					break;
				}
			}
		});
		t.start();
	}

	/**
	 * Deletes one article on the server and, only on "SUCCESS", removes data[position] from the
	 * local database and makes sure a countdown runs. On rejection or exception the local row is
	 * left untouched.
	 */
	public static void deleteUnArticleOnline(final Context context,
			final String[][] data, final int position,
			final String phoneIdListToDelete, final String article,
			final String quantite, final String prix, final String magasin) {
		Log.d(TAG, "-deleteUnArticleOnline() phoneIdListToDelete:"
				+ phoneIdListToDelete + "-");

		t = new Thread(new Runnable() {
			public void run() {

				int tryAgain = 0;
				// Same three-attempt scheme as deleteListOnline: retries only on a rejected reply,
				// never after an exception.
				while (tryAgain < 3) {
					try {
						ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("action",
								"deleteUnArticleOnline"));
						nameValuePairs.add(new BasicNameValuePair("phone_id",
								phoneIdListToDelete));
						nameValuePairs.add(new BasicNameValuePair("article",
								article));
						nameValuePairs.add(new BasicNameValuePair("quantite",
								quantite));
						nameValuePairs.add(new BasicNameValuePair("prix", prix));
						nameValuePairs.add(new BasicNameValuePair("magasin",
								magasin));
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(
								"http://www.listsync.example/shop.php");
						httppost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs, "UTF-8"));
						HttpResponse response = httpclient.execute(httppost);

						String temp = EntityUtils
								.toString(response.getEntity());
						if (temp.trim().equals("SUCCESS")) {
							Log.d("TAG", "deleteUnArticleOnline:" + article
									+ " OK");
							Database.effaceUnArticleLocalParId(context, data,
									position);
							if (!shopping_list.isCountDownRunning()) {
								Log.d(TAG,
										"deleteUnArticleOnline() va lancer un countDown car il n'y en a pas");
								shopping_list.startTimer();
							} else {
								Log.d(TAG,
										"deleteUnArticleOnline() pas besoin de ancer un countDown, y en a deja un");
							}
							tryAgain = 3;
							break;
						} else {
							Log.d("TAG", "deleteUnArticleOnline:" + article
									+ " PAS OK(" + tryAgain + ") avec:" + temp);
							if (tryAgain == 2) {
								break;
							} else {
								tryAgain++;
								continue;
							}
						}
					} catch (Exception e) {
						Log.e(TAG,
								"Error in http connection " + e.toString());
					}
					break;
				}
			}
		});
		t.start();
	}

	/**
	 * Sends new values for an article; articleOld tells the server which row to change. On
	 * "SUCCESS" the local row is flagged "y" and the list redrawn. After the third rejection the
	 * flag becomes "u" only if it was "y", so a confirmed row is marked as having pending changes.
	 * Any other flag, such as "", is kept so the row is still treated as an add.
	 */
	public static void updateUnArticleOnline(final Context context,
			final String phoneId, final String listname, final String article,
			final String quantite, final String prix, final String coche,
			final String magasin, final String articleOld) {
		Log.d("TAG", "-updateListOnline() phoneId:" + phoneId + " listname:"
				+ listname + " articleOld:" + articleOld + "-");

		t = new Thread(new Runnable() {
			public void run() {

				int tryAgain = 0;
				while (tryAgain < 3) {
					try {
						ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("action",
								"updateUnArticle"));
						nameValuePairs.add(new BasicNameValuePair("phone_id",
								phoneId));
						nameValuePairs.add(new BasicNameValuePair("listname",
								listname));
						nameValuePairs.add(new BasicNameValuePair("article",
								article));
						nameValuePairs.add(new BasicNameValuePair("quantite",
								quantite));
						nameValuePairs.add(new BasicNameValuePair("prix", prix));
						nameValuePairs
								.add(new BasicNameValuePair("coche", coche));
						nameValuePairs.add(new BasicNameValuePair("magasin",
								magasin));
						nameValuePairs.add(new BasicNameValuePair("articleOld",
								articleOld));
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(
								"http://www.listsync.example/shop.php");
						httppost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs, "UTF-8"));
						HttpResponse response = httpclient.execute(httppost);

						String temp = EntityUtils
								.toString(response.getEntity());
						if (temp.trim().equals("SUCCESS")) {
							Log.d("TAG", "update article:" + article + " OK");
							Database.UpdateUnArticleSansId(context, article,
									quantite, prix, coche, magasin, "y",
									listname);
							if (!shopping_list.isCountDownRunning()) {
								Log.d(TAG,
										"updateUnArticleOnline() va lancer un countDown car il n'y en a pas");
								shopping_list.startTimer();
							} else {
								Log.d(TAG,
										"updateUnArticleOnline() pas besoin de ancer un countDown, y en a deja un");
							}
							tool.affiche_liste(context);

							tryAgain = 3;
							break;
						} else {
							Log.d("TAG", "update article:" + article
									+ " PAS OK(" + tryAgain + ") avec:" + temp);
							if (tryAgain == 2) {
								// The lookup matches on all of list, article, quantite, prix and
								// magasin, so it finds the row only if it already holds the new
								// values.
								if (Database.returnSyncValueFromOneArticle(context, listname, article, quantite, prix, magasin).equals("y")) {
									Database.UpdateUnArticleSansId(context,
											article, quantite, prix, coche,
											magasin, "u", listname);
									break;
								} else {
									break;
								}
							} else {
								tryAgain++;
								continue;
							}
						}
					} catch (Exception e) {
						Log.e("TAG", "Error in http connection " + e.toString());
					}
					break;
				}
			}
		});
		t.start();
	}

	/**
	 * Posts one new article with the same action as the bulk save. Success flags the local row
	 * "y", starts a countdown if needed and redraws. After three rejections the flag is set to "",
	 * which correctArticleNotSyncIfNeed treats as an add to resend. An exception leaves the flag
	 * unchanged.
	 */
	public static void ajouteUnArticleOnline(final Context context,
			final String phoneId, final String listname, final String article,
			final String quantite, final String prix, final String coche,
			final String magasin) {
		Log.d("TAG", "-ajouteUneArticleOnline()-");

		t = new Thread(new Runnable() {
			public void run() {

				int tryAgain = 0;
				while (tryAgain < 3) {
					try {
						ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("action",
								"saveNewArticleOnline"));
						nameValuePairs.add(new BasicNameValuePair("phone_id",
								phoneId));
						nameValuePairs.add(new BasicNameValuePair("listname",
								listname));
						nameValuePairs.add(new BasicNameValuePair("article",
								article));
						nameValuePairs.add(new BasicNameValuePair("quantite",
								quantite));
						nameValuePairs.add(new BasicNameValuePair("prix", prix));
						nameValuePairs
								.add(new BasicNameValuePair("coche", coche));
						nameValuePairs.add(new BasicNameValuePair("magasin",
								magasin));

						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(
								"http://www.listsync.example/shop.php");
						httppost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs, "UTF-8"));
						HttpResponse response = httpclient.execute(httppost);

						String temp = EntityUtils
								.toString(response.getEntity());
						if (temp.trim().equals("SUCCESS")) {
							Log.d("TAG", "new article:" + article + " OK");
							Database.UpdateUnArticleSansId(context, article,
									quantite, prix, coche, magasin, "y",
									listname);
							if (!shopping_list.isCountDownRunning()) {
								Log.d(TAG,
										"ajouteUnArticleOnline() va lancer un countDown car il n'y en a pas");
								shopping_list.startTimer();
							} else {
								Log.d(TAG,
										"ajouteUnArticleOnline() pas besoin de ancer un countDown, y en a deja un");
							}
							tool.affiche_liste(context);
							tryAgain = 3;
							break;
						} else {
							Log.d("TAG", "new article:" + article
									+ " PAS OK(" + tryAgain + ") avec:" + temp);
							if (tryAgain == 2) {
								Database.UpdateUnArticleSansId(context,
										article, quantite, prix, coche,
										magasin, "", listname);
								break;
							} else {
								tryAgain++;
								continue;
							}
						}
					} catch (Exception e) {
						Log.e("TAG", "Error in http connection " + e.toString());
					}
					break;
				}
			}
		});
		t.start();

	}

	/**
	 * Resends every row of the current list whose sync state is not confirmed. It works only when
	 * the list is online, which an empty phone id rules out. The flag picks the request: null or
	 * "" adds, "u" updates, "d" deletes, and any other flag, such as "n", starts none. After each
	 * row the caller joins t, so requests go out one at a time and this method blocks its calling
	 * thread until the last one ends.
	 */
	public static void correctArticleNotSyncIfNeed(Context context) {
		Log.d(TAG, "-correctArticleNotSyncIfNeed-");

		String[][] data = Database.returnArticleWitoutYesInSync(context,
				tool.returnActualListName(context));
		String phoneId = OnlineTool.returnPhoneIdFromListIfOnline(context);

		if (data != null && !phoneId.equals("")) {
			Log.d(TAG,
					"correctArticleNotSyncIfNeed on a des articles à synchronizer");

			/*
			 * array[x][0]=_id array[x][1]=listname array[x][2]=article
			 * array[x][3]=quantite array[x][4]=prix array[x][5]=coche
			 * array[x][6]=magasin array[x][7]=sync
			 */

			for (int x = 0; x < data.length; x++) {
				if (data[x][7] != null) {
					if (data[x][7].equals("")) { // d'office c'est un ajout
						Log.d(TAG, "correctArticleNotSyncIfNeed reserve=rien");
						ajouteUnArticleOnline(context, phoneId, data[x][1],
								data[x][2], data[x][3], data[x][4], data[x][5],
								data[x][6]);
						Log.d(TAG,
								"On attend que le tread qui ajouteUnArticleOnline rien a fini");
					}
					if (data[x][7].equals("u")) {
						Log.d(TAG, "correctArticleNotSyncIfNeed reserve=u");
						// The current list name is passed, and the article name serves as both new
						// and old name, so the server row is found by its unchanged name.
						updateUnArticleOnline(context, phoneId,
								tool.returnActualListName(context), data[x][2],
								data[x][3], data[x][4], data[x][5], data[x][6],
								data[x][2]);
						Log.d(TAG,
								"On attend que le tread qui updateUnArticleOnline u a fini");
					}
					if (data[x][7].equals("d")) {
						Log.d(TAG, "correctArticleNotSyncIfNeed reserve=d");
						// The whole array and index x are passed so a successful delete can remove
						// the local row through its _id.
						deleteUnArticleOnline(context, data, x, phoneId,
								data[x][2], data[x][3], data[x][4], data[x][6]);
						Log.d(TAG, "On attend que le tread qui efface a fini");
					}
				} else {
					Log.d(TAG, "correctArticleNotSyncIfNeed reserve=null");
					ajouteUnArticleOnline(context, phoneId, data[x][1],
							data[x][2], data[x][3], data[x][4], data[x][5],
							data[x][6]);
					Log.d(TAG,
							"On attend que le tread qui ajouteUnArticleOnline null a fini");
				}
				// For a row that started no request, this joins whichever thread t last held,
				// which may already be finished. t is null only if no request thread was ever
				// started.
				try {
					Log.d(TAG, "t en attente");
					if (t != null)
						t.join();
				} catch (InterruptedException e) {
					Log.d(TAG, "InterruptedException");
					e.printStackTrace();
				}
				Log.d(TAG, "le tread a fini");
			}
		}
	}

}

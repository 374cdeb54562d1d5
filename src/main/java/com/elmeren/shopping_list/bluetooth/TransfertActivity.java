package com.elmeren.shopping_list.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elmeren.shopping_list.R;
import com.elmeren.shopping_list.ShoppingConstants;
import com.elmeren.shopping_list.fonctions.Database;
import com.elmeren.shopping_list.fonctions.tool;

public class TransfertActivity extends Activity implements ShoppingConstants
{
	// Debugging
	private static final String TAG = "TransfertActivity";

	// Message types sent from the BlueShopService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	// Key names received from the BlueShopService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;

	// Layout Views
	private TextView txt_mon_titre;
	private TextView debug_tv;
	private Button button_send;
	private Button button_receive;
	private SpannableStringBuilder textencouleur;

	// Name of the connected device
	private String appareil_connected = null;
	// String buffer for outgoing messages
	private StringBuffer StingBuffer_outgoing_messages;
	// Local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the chat services
	private BlueShopService mShopService = null;
	private boolean sending = true;
	// SharedPreferences
	SharedPreferences preference;
	SharedPreferences.Editor editor;
	// fonction maison
	tool tool = new tool();
	// on declare deux constantes internes
	final String MY_DATABASE_NAME = "new_base_shopping";
	final String MY_DATABASE_TABLE = "new_table_shopping";
	private int ReponseAuDialog = 0;
	private final Handler mHandler;
	String SelectedListName = "";

	public TransfertActivity()
	{
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case MESSAGE_STATE_CHANGE:
						Log.d(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
						switch (msg.arg1)
						{
							case BlueShopService.STATE_CONNECTED:
								Log.d(TAG, "STATE_CONNECTED");
								txt_mon_titre.setText(R.string.title_connected_to);
								txt_mon_titre.append(" " + appareil_connected);
								if (sending)
								{
									SendListViaBlueTooth();
								}
								break;
							case BlueShopService.STATE_CONNECTING:
								Log.d(TAG, "STATE_CONNECTING");
								txt_mon_titre.setText(R.string.title_connecting);
								break;
							case BlueShopService.STATE_LISTEN:
								Log.d(TAG, "STATE_LISTEN");
								txt_mon_titre.setText(R.string.title_not_connected);
								break;
							case BlueShopService.STATE_NONE:
								Log.d(TAG, "STATE_NONE");
								txt_mon_titre.setText(R.string.title_not_connected);
								break;
						}
						break;
					case MESSAGE_WRITE:
						Log.d(TAG, "handler MESSAGE_WRITE");
						byte[] writeBuf = (byte[]) msg.obj;
						// construct a string from the buffer
						String writeMessage = new String(writeBuf);
						debug_tv.setText("Envoyé:" + "\n" + writeMessage);
						Toast.makeText(TransfertActivity.this, R.string.list_send_successfully, Toast.LENGTH_SHORT).show();
						finish();
						break;
					case MESSAGE_READ:
						Log.d(TAG, "handler MESSAGE_READ");
						byte[] readBuf = (byte[]) msg.obj;
						// construct a string from the valid bytes in the buffer
						String readMessage = new String(readBuf, 0, msg.arg1);
						debug_tv.setText("Recu:" + "\n" + readMessage);
						ReceptionViaBlueTooth(readMessage);
						break;
					case MESSAGE_DEVICE_NAME:
						// save the connected device's name
						appareil_connected = msg.getData().getString(DEVICE_NAME);
						Toast.makeText(getApplicationContext(), getString(R.string.connected_to) + " " + appareil_connected, Toast.LENGTH_SHORT).show();
						break;
					case MESSAGE_TOAST:
						Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
						break;
				}
			}
		};
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "+++ ON CREATE +++");

		// Set up the window layout
		setContentView(R.layout.blue_transfert);

		// On recupere les SharedPreferences
		preference = PreferenceManager.getDefaultSharedPreferences(this);
		String listname = preference.getString("last_list", "Ma liste");
		// on garde l'écran allumé
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		txt_mon_titre = (TextView) findViewById(R.id.BlueTransfertTitle);
		txt_mon_titre.setText(R.string.title_not_connected);
		((TextView) findViewById(R.id.BlueTransfertDisplayListame)).setText("");
		debug_tv = (TextView) findViewById(R.id.BlueTransfertDebug);
		debug_tv.setText("Send:" + listname);

		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null)
		{
			Toast.makeText(this, R.string.bt_not_available, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Log.d(TAG, "++ ON START ++");
		// If BT is not on, request that it be enabled.
		// setupChat() will then be called during onActivityResult
		if (!mBluetoothAdapter.isEnabled())
		{
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}
		else
		{
			if (mShopService == null)
				setupChat();
		}
	}

	@Override
	public synchronized void onResume()
	{
		super.onResume();
		Log.d(TAG, "+ ON RESUME +");
		// Performing this check in onResume() covers the case in which BT was not enabled during onStart(), so we
		// were paused to enable it... onResume() will be called when ACTION_REQUEST_ENABLE activity returns.
		if (mShopService != null)
		{
			// Only if the state is STATE_NONE, do we know that we haven't started already
			if (mShopService.getState() == BlueShopService.STATE_NONE)
			{
				// Start the Bluetooth chat services
				mShopService.start();
			}
		}
	}

	private void setupChat()
	{
		Log.d(TAG, "setupChat()");

		// Initialize the send button with a listener that for click events
		button_send = (Button) findViewById(R.id.button_send);
		button_send.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Log.d(TAG, "setupChat() On clicl sur send");
				sending = true;
				ChoisitUneListe();
			}
		});

		button_receive = (Button) findViewById(R.id.button_receive);
		button_receive.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				sending = false;
				TextView txt_listname = (TextView) findViewById(R.id.BlueTransfertDisplayListame);
				txt_listname.setText(getString(R.string.waiting_for_list));
				ensureDiscoverable();
			}
		});

		// Initialize the BlueShopService to perform bluetooth connections
		mShopService = new BlueShopService(this, mHandler);

		// Initialize the buffer for outgoing messages
		StingBuffer_outgoing_messages = new StringBuffer("");
	}

	@Override
	public synchronized void onPause()
	{
		super.onPause();
		Log.d(TAG, "- ON PAUSE -");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Log.d(TAG, "-- ON STOP --");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stop the Bluetooth chat services
		if (mShopService != null)
			mShopService.stop();
		Log.d(TAG, "--- ON DESTROY ---");
	}

	private void ensureDiscoverable()
	{
		Log.d(TAG, "ensure discoverable");
		if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
		{
			Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivity(discoverableIntent);
		}
	}

	private void sendMessage(String message)
	{
		Log.d(TAG, "sendMessage:" + message);
		// Check that we're actually connected before trying anything
		if (mShopService.getState() != BlueShopService.STATE_CONNECTED)
		{
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
			return;
		}
		// Check that there's actually something to send
		if (message.length() > 0)
		{
			byte[] send = message.getBytes();
			mShopService.write(send);
		}
	}

	/**
	 * 
	 * @param read
	 *        message récu rangé dans un String contenant une ligne de fichier par ligne séparée par '\n',
	 *        la premiere ligne etant le nom de la liste
	 */

	void ReceptionViaBlueTooth(String read)
	{
		// etape un on caste la chaine de caractere alphanumerique
		// issue de la reception des donnée par bluetooth
		Log.d(TAG, "ReceptionViaBlueTooth du message:" + read);
		String ligne[] = read.split("\n");
		String nom_liste = ligne[0];
		int nombre_lignes = ligne.length;
		Log.d(TAG, "ReceptionViaBlueTooth nom_liste:" + nom_liste);
		Log.d(TAG, "ReceptionViaBlueTooth nombre_lignes:" + nombre_lignes);
		// on cherche à savoir si la liste ciblée existe déjà
		if (!NomListeExistant(nom_liste))
		{
			Log.d(TAG, "la liste " + nom_liste + " n'existe pas encore, on copie tout");
			// la liste ciblee n'existe pas son nom n'est pas deja pris,
			// on cree toutes les lignes sans poser de question
			for (int e = 1; e < nombre_lignes; e++)
			{
				String p[] = ligne[e].split(";");
				String quoi = p[1];
				String combien = p[0];
				String leprix = p[2];
				String cocheoupas = p[3];
				String maga = p[4];
				Database.nouvelleLigne(this, nom_liste, quoi, combien, leprix, cocheoupas, maga, "");
			}
			// on met en preference que la dernier liste utilisee est
			// celle qu'on vient de copier
			this.editor = preference.edit();
			this.editor.putString("last_list", nom_liste);
			this.editor.commit();
			// on informe l'utilisateur que tout c'est bien passé
			Toast.makeText(this, R.string.list_received_successfully, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		else
		{
			Log.d(TAG, "la liste " + nom_liste + " existe deja,on va demander que faire");
			// on pose une question à laquelle l'utilisateur doit repondre: on ecrase tout OU on garde et on
			// ajoute/update les articles
			String question = nom_liste + " " + getResources().getText(R.string.already_exists).toString();
			String Choices[] =
			{ getResources().getText(R.string.question_delete_and_import).toString(), getResources().getText(R.string.question_keep_and_update).toString(), getResources()
					.getText(R.string.question_keep_and_skip).toString() };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setIcon(R.drawable.ico);
			builder.setTitle(question);
			builder.setInverseBackgroundForced(true);
			builder.setSingleChoiceItems(Choices, 0, new DialogInterface.OnClickListener()
			{
				// methode en cas de choix entre les actions
				public void onClick(DialogInterface dialog, int which)
				{
					// cette methode ne fait que memoriser le choix
					ReponseAuDialog = which;
					Log.d(TAG, "ReponseAuDialog:" + ReponseAuDialog);
				}
			});
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					Log.d(TAG, "On valide le choix:" + ReponseAuDialog);
					dialog.dismiss();
					switch (ReponseAuDialog)
					{
						case 0:
							// delete and import
							// on commence par effacer toute la liste
							Database.EffaceUneListe(TransfertActivity.this, nom_liste, true);
							// et on importe tout
							for (int e = 1; e < nombre_lignes; e++)
							{
								String p[] = ligne[e].split(";");
								String quoi = p[1];
								String combien = p[0];
								String leprix = p[2];
								String cocheoupas = p[3];
								String maga = p[4];
								Database.nouvelleLigne(TransfertActivity.this, nom_liste, quoi, combien, leprix, cocheoupas, maga, "");
							}
							break;
						case 1:
							// keep and update
							for (int e = 1; e < nombre_lignes; e++)
							{
								String p[] = ligne[e].split(";");
								String quoi = p[1];
								String combien = p[0];
								String leprix = p[2];
								String cocheoupas = p[3];
								String maga = p[4];
								if (RechercheArticleSurListe(quoi, nom_liste))
								{
									Log.d(TAG, "article:" + quoi + " sur liste:" + nom_liste + " existe deja et on veut l'updater");
									Database.UpdateUnArticleSansId(TransfertActivity.this, quoi, combien, leprix, cocheoupas, maga, "", nom_liste);
								}
								else
								{
									Log.d(TAG, "article:" + quoi + " sur liste:" + nom_liste + " n'existe pas encore");
									Database.nouvelleLigne(TransfertActivity.this, nom_liste, quoi, combien, leprix, cocheoupas, maga, "");
								}
							}
							break;
						case 2:
							// keep and skip
							for (int e = 1; e < nombre_lignes; e++)
							{
								String p[] = ligne[e].split(";");
								String quoi = p[1];
								String combien = p[0];
								String leprix = p[2];
								String cocheoupas = p[3];
								String maga = p[4];
								if (RechercheArticleSurListe(quoi, nom_liste))
								{
									Log.d(TAG, "article:" + quoi + " sur liste:" + nom_liste + " existe deja mais on veut pas l'updater");
								}
								else
								{
									Log.d(TAG, "article:" + quoi + " sur liste:" + nom_liste + " n'existe pas encore");
									Database.nouvelleLigne(TransfertActivity.this, nom_liste, quoi, combien, leprix, cocheoupas, maga, "");
								}
							}
							break;
					}
					// et hop on memorise le nouveau nom de liste
					editor = preference.edit();
					editor.putString("last_list", nom_liste);
					editor.commit();
					// affiche un petit message a l'utilisateur
					Toast.makeText(TransfertActivity.this, R.string.list_received_successfully, Toast.LENGTH_SHORT).show();
					finish();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.dismiss();
					Toast.makeText(TransfertActivity.this, R.string.action_canceled_by_user, Toast.LENGTH_SHORT).show();
					finish();
				}
			});
			// on affiche le dialog d'alerte dans l'ecran
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * 
	 * On affiche les listes existantes, puis on lance le choix de l'appareil
	 * 
	 */

	void ChoisitUneListe()
	{
		SQLiteDatabase myDB = null;
		Cursor c = null;
		try
		{
			// on commence par ouvrir la base de donnee
			myDB = this.openOrCreateDatabase(MY_DATABASE_NAME, MODE_PRIVATE, null);
			Log.d(TAG, "base ouverte pour ChoisitUneListe()");
			c = myDB.rawQuery("SELECT DISTINCT listname FROM " + MY_DATABASE_TABLE + " WHERE listname != '' ;", null);
			int i = 0;
			c.moveToPosition(0);
			// on a fini de pondre le requette on lance la boucle de lecture si il y a de quoi lire bien sur
			String ListeExistantes[] = new String[c.getCount()];
			if (c.getCount() > 0)
			{
				int listColumn = c.getColumnIndex("listname");
				String maliste;
				do
				{
					maliste = c.getString(listColumn);
					ListeExistantes[i] = maliste;
					Log.d(TAG, "nom de liste:" + maliste);
					i++;
				}
				while (c.moveToNext());
			}
			// on construit le dialog d'alerte
			AlertDialog.Builder alert_choisit_liste = new AlertDialog.Builder(this);
			alert_choisit_liste.setTitle(R.string.alert_titre_choix_liste);
			alert_choisit_liste.setCancelable(ListeExistantes.length == 0);
			alert_choisit_liste.setItems(ListeExistantes, new DialogInterface.OnClickListener()
			{
				// methode en cas de choix entre les listes
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					// un click sur l'un des items envoi entre en memoire le nom de la liste
					SelectedListName = ListeExistantes[which];
					// on affiche le nom de la liste a l'ecran
					TextView txt_listname = (TextView) findViewById(R.id.BlueTransfertDisplayListame);
					txt_listname.setText(SelectedListName + " " + getString(R.string.waiting_be_send));
					// on met le nom de la liste dans la page de préférence
					editor = preference.edit();
					editor.putString("SelectedListName", SelectedListName);
					editor.commit();
					// on lance l'activite Phones pour choisir l'appareil
					Intent serverIntent = new Intent(TransfertActivity.this, Phones.class);
					startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
					Log.d(TAG, "setupChat() Après startactivityforresult");
				}
			});
			AlertDialog alert = alert_choisit_liste.create();
			alert.show();
		}
		finally
		{
			// si un des deux objets est instancié on le ferme,ca nous evite un plantage tout bete
			if (myDB != null)
			{
				if (c != null)
					c.close();
				myDB.close();
				Log.d(TAG, "base ferme pour ChoisitUneListe()");
			}
		}
	}

	boolean NomListeExistant(String NomListe)
	{
		/**
		 * cette methode renvoi true si le nom de liste existe déjà
		 * Si la requete genere au moins une ligne résult le nom de liste est déjà pris
		 */
		SQLiteDatabase myDB = null;
		Cursor c = null;
		// on ouvre la base
		try
		{
			myDB = this.openOrCreateDatabase(MY_DATABASE_NAME, MODE_PRIVATE, null);
			Log.d(TAG, "base ouverte pour NomListeExistant:" + NomListe);
			// on cherche le nomliste dans la table, si resultat>0 le nom existe déjà
			// donc on revoi true
			String requette = "SELECT * FROM " + MY_DATABASE_TABLE + " WHERE listname == ?;";
			c = myDB.rawQuery(requette, new String[]
						{ NomListe });
			if (c == null)
				return false;
			else
			{
				if (c.getCount() > 0)
					return true;
				else
					return false;
			}
		}
		finally
		{
			// si un des deux objets est instancié on le ferme,ca nous evite un plantage tout bete
			if (myDB != null)
			{
				if (c != null)
					c.close();
				myDB.close();
				Log.d(TAG, "base ferme pour NomListeExistant");
			}
		}
	}

	boolean RechercheArticleSurListe(String article, String liste)
	{
		/**
		 * cette methode renvoi true si on trouve le nomdelarticle correspondant dans nomdelaliste
		 * Si la requete genere au moins une ligne résult le nom de l'article existe deja dans la liste
		 */
		Cursor c = null;
		SQLiteDatabase myDB = null;
		try
		{
			// on commence par ouvrir la base de donnee
			myDB = this.openOrCreateDatabase(MY_DATABASE_NAME, MODE_PRIVATE, null);
			Log.d(TAG, "base ouverte pour RechercheArticleSurListe article:" + article + " liste:" + liste);
			// la requete genere des lignes si l'article est dans la liste.
			String requette = "SELECT * FROM " + MY_DATABASE_TABLE + " WHERE listname == ? AND article == ?";
			c = myDB.rawQuery(requette, new String[]
					{ liste, article });
			if (c == null)
				return false;
			else
			{
				if (c.getCount() > 0)
					return true;
				else
					return false;
			}
		}
		finally
		{
			// si un des deux objets est instancié on le ferme,ca nous evite un plantage tout bete
			if (myDB != null)
			{
				if (c != null)
					c.close();
				myDB.close();
				Log.d(TAG, "base ferme pour RechercheArticleSurListe");
			}
		}
	}

	void SendListViaBlueTooth()
	{
		/**
		 * La premiere ligne contient le nom de la liste à envoyer
		 * Les lignes suivantes les articles de la liste
		 */
		SQLiteDatabase myDB = null;
		Cursor c = null;
		// on recupere le nom de la liste choisie
		String listname = preference.getString("SelectedListName", "");
		String MaBase = listname + "\n";
		/**
		 * Chaque ligne d'article est sous la forme
		 * Quantite;Quoi;Prix;Coché ou non;magasin;s
		 */
		try
		{
			// on commence par ouvrir la base de donnee
			myDB = this.openOrCreateDatabase(MY_DATABASE_NAME, MODE_PRIVATE, null);
			Log.d(TAG, "base ouverte pour SendListViaBlueTooth()");
			String requette = "SELECT * FROM " + MY_DATABASE_TABLE + " WHERE listname == ?;";
			c = myDB.rawQuery(requette, new String[]
					{ listname });
			int nombre_articles_a_exporter, i = 0;
			if (c != null)
			{
				/**
				 * si la liste n'existe pas on ne fait rien
				 */
				c.moveToPosition(0);
				nombre_articles_a_exporter = c.getCount();
				String tableau[][] = new String[c.getCount()][8];
				if (nombre_articles_a_exporter > 0)
				{
					int idColumn = c.getColumnIndex("id");
					int quantiteColumn = c.getColumnIndex("quantite");
					int articleColumn = c.getColumnIndex("article");
					int prixColumn = c.getColumnIndex("prix");
					int cocheColumn = c.getColumnIndex("coche");
					int magasinColumn = c.getColumnIndex("magasin");
					String id;
					String article;
					String quantite;
					String prix;
					String coche;
					String mag;
					String LigneBase = "";
					String results[][] = new String[nombre_articles_a_exporter][8];
					Log.d(TAG, "c conntient " + nombre_articles_a_exporter + " row");
					do
					{
						id = "" + c.getString(idColumn);
						article = c.getString(articleColumn);
						quantite = c.getString(quantiteColumn);
						prix = c.getString(prixColumn);
						coche = c.getString(cocheColumn);
						mag = c.getString(magasinColumn);
						results[i][0] = listname;
						results[i][1] = quantite;
						results[i][2] = article;
						results[i][3] = prix;
						results[i][4] = coche;
						results[i][5] = mag;
						results[i][6] = id;
						LigneBase = quantite + ";" + article + ";" + prix + ";" + coche + ";" + mag + ";s" + "\n";
						MaBase += LigneBase;
						i++;
					}
					while (c.moveToNext());
				}
			}
		}
		finally
		{
			// si un des deux objets est instancié on le ferme,ca nous evite un plantage tout bete
			if (myDB != null)
			{
				if (c != null)
					c.close();
				myDB.close();
				Log.d(TAG, "base ferme pour SendListViaBlueTooth()");
			}
		}
		// popur finir on appel la methode sendmessage
		sendMessage(MaBase);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "onActivityResult " + resultCode);
		switch (requestCode)
		{
			case REQUEST_CONNECT_DEVICE:
				// When Phones returns with a device to connect
				if (resultCode == Activity.RESULT_OK)
				{
					// Get the device MAC address
					String address = data.getExtras().getString(Phones.EXTRA_DEVICE_ADDRESS);
					// Get the BLuetoothDevice object
					BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
					// Attempt to connect to the device
					mShopService.connect(device);
				}
				break;
			case REQUEST_ENABLE_BT:
				// When the request to enable Bluetooth returns
				if (resultCode == Activity.RESULT_OK)
				{
					// Bluetooth is now enabled, so set up a chat session
					setupChat();
				}
				else
				{
					// User did not enable Bluetooth or an error occurred
					Log.d(TAG, "BT not enabled");
					Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
					finish();
				}
		}
	}
}

/*
 * Builds the dialogs for sharing a shopping list online. A top-level menu leads either to saving
 * the list or to a form for fetching another device's list. A manage dialog uploads this device's
 * list or downloads it again. A chooser reads list names from the local SQLite table and uploads
 * the chosen list on a worker thread. The download form checks an id and list name pair before
 * downloading it. The dialogs dismiss themselves before handing work to OnlineTool,
 * OnlineListDatabase or OnlineUserDatabase.
 */
package com.elmeren.shopping_list.online;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elmeren.shopping_list.R;
import com.elmeren.shopping_list.ShoppingConstants;
import com.elmeren.shopping_list.fonctions.Database;
import com.elmeren.shopping_list.fonctions.tool;
import com.elmeren.shopping_list.shopping_list;

public class OnlineDialogbox implements ShoppingConstants
{
	private static final String TAG="OnlineDialogbox";
	
	/**
	 * Both menu entries need a connection. When tool.isonline reports none, the menu stays open
	 * and only a toast appears, so the user can retry without reopening it.
	 */
	public static void showOnlineMenu(final Context context) 
    { 
		Log.d(TAG,"-showOnlineMenu()-");
		final Dialog dialogOnlineMenu = new Dialog(context);
		dialogOnlineMenu.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialogOnlineMenu.setContentView(R.layout.dialogbox_online_menu); 
		dialogOnlineMenu.setCancelable(true);	
		TextView textviewMenuOnlineSave = (TextView) dialogOnlineMenu.findViewById(R.id.textviewMenuOnlineSave);
		textviewMenuOnlineSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (tool.isonline(context)==true)
				{
					dialogOnlineMenu.dismiss();
					OnlineTool.onclickSaveListOnline(context);
				}
				else
				{
					Toast.makeText(context,R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});
		TextView textviewMenuOnlineGet = (TextView) dialogOnlineMenu.findViewById(R.id.textviewMenuOnlineGet);
		textviewMenuOnlineGet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
				if (tool.isonline(context)==true)
				{
					dialogOnlineMenu.dismiss();
					// An empty string makes the download form open without its error line, because
					// showSelectListToDownload shows the error view only for non-empty text.
					showSelectListToDownload(context,"");
				}
				else
				{
					Toast.makeText(context,R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialogOnlineMenu.show();
    }
	
	/**
	 * The flag serves two purposes: it enables or disables the re-download button, and it is
	 * passed on as deleteOldlist to the save chooser.
	 */
	public static void showOnlineManageMyList(final Context context, final boolean doesListExistOnline) 
    { 
		Log.d(TAG,"-showOnlineManageMyList() doesListExistOnline:"+doesListExistOnline+"-");
		final Dialog dialogOnlineManageMyList = new Dialog(context);
		dialogOnlineManageMyList.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialogOnlineManageMyList.setContentView(R.layout.dialogbox_online_manage); 
		dialogOnlineManageMyList.setCancelable(true);	
		TextView textviewMenuOnlineDisplayId = (TextView) dialogOnlineManageMyList.findViewById(R.id.textviewMenuOnlineDisplayId);
		// This is the id that another device types into the download form, together with the list
		// name, to fetch this device's shared list.
		textviewMenuOnlineDisplayId.setText("ID:"+Device.getUniqueId(context));
		
		
		TextView buton_online_manage_save_online = (TextView) dialogOnlineManageMyList.findViewById(R.id.buton_online_manage_save_online);
		buton_online_manage_save_online.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (tool.isonline(context)==true)
				{
					dialogOnlineManageMyList.dismiss();
					showSelectListToSaveOnServer(context,doesListExistOnline);
				}
				else
				{
					Toast.makeText(context,R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		TextView buton_online_manage_recuperation_online = (TextView) dialogOnlineManageMyList.findViewById(R.id.buton_online_manage_recuperation_online);
		buton_online_manage_recuperation_online.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (tool.isonline(context)==true)
				{
					PreferenceManager.getDefaultSharedPreferences(context);
					dialogOnlineManageMyList.dismiss();
					// Downloads this device's own shared list, keyed by its own id and the list
					// name stored locally as the shared one.
					OnlineListDatabase.downloadListOnline(context,Device.getUniqueId(context),tool.returnMySharedListName(context));
				}
				else
				{
					Toast.makeText(context,R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Downloading again only makes sense once a list exists online, so without one the button
		// is disabled and greyed rather than hidden.
		if(doesListExistOnline==true)
		{
			buton_online_manage_recuperation_online.setEnabled(true);
			buton_online_manage_recuperation_online.setTextColor(Color.WHITE);
		}
		else
		{
			buton_online_manage_recuperation_online.setEnabled(false);
			buton_online_manage_recuperation_online.setTextColor(Color.GRAY);
		}
		
		dialogOnlineManageMyList.show();
    }
	
	/**
	 * Offers every distinct non-empty list name found in the local table. deleteOldlist being true
	 * means this device already has a list online, which changes which user-record call is made
	 * before uploading.
	 */
	public static void showSelectListToSaveOnServer(final Context context,final boolean deleteOldlist)
	{
		Log.d(TAG,"-showSelectListToSaveOnServer() deleteOldlist:"+deleteOldlist+"-");
		final String[] nom_de_liste;
		AlertDialog.Builder alert_choisit_liste = new AlertDialog.Builder(context);
		SQLiteDatabase myDB = null;
		Cursor c = null;
		try
		{
			myDB = context.openOrCreateDatabase("new_base_shopping", Context.MODE_PRIVATE, null);
			Log.d(TAG,"base ouverte pour choisir_liste()");
			String requete_sql = "SELECT DISTINCT listname FROM new_table_shopping WHERE listname != '' ;";
			c = myDB.rawQuery(requete_sql,null);
			int e=0;
			// The array is sized from the row count and filled only when that count is above zero.
			// An empty table therefore gives an empty chooser, and the do-while never reads from
			// the invalid position that moveToPosition(0) leaves on an empty cursor.
			c.moveToPosition(0);
			nom_de_liste = new String[c.getCount()];
			if (c.getCount()>0)
			{
				int listColumn=c.getColumnIndex("listname");
				do
				{
					String maliste=c.getString(listColumn);
					nom_de_liste[e]=maliste;
					Log.d(TAG,"nom de liste:"+maliste);
					e++;
				}while(c.moveToNext());
			}
			alert_choisit_liste.setTitle(R.string.alert_titre_choix_liste);
			alert_choisit_liste.setItems(nom_de_liste, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, final int which)
				{
					shopping_list.stopTimer();
					dialog.dismiss();
					Log.d(TAG,"On a choisit la liste:"+nom_de_liste[which]);
					// Only lists with fewer than 100 articles are uploaded. For example, 99
					// articles start the thread, while 100 only show the too-many-items toast and
					// the chooser is already dismissed.
					if (Database.returnNumberOfArticleInThisList(context, nom_de_liste[which])<100)
					{
						final Thread threadSaveListOnline = new Thread(new Runnable()
						{
							public void run()
							{
								// The network work runs off the UI thread. Looper.prepare gives
								// this worker a message loop so that toasts or handlers created by
								// the save code can run on it, and Looper.loop then keeps the
								// thread alive until that looper is quit.
								Looper.prepare();
								if (deleteOldlist==true)//on a deja une liste en ligne
								{
									Log.d(TAG,"On a deja une liste en ligne");
									// When the list already online has a different name from the
									// chosen one, the user record is updated first so the stored
									// shared name matches what is uploaded.
									if (tool.returnMySharedListName(context).equals(nom_de_liste[which])==false)//Si on a deja une liste, et qu'elle a pas le meme nom que celle qu'on veut uploader
									{
										Log.d(TAG,"La liste en ligne n'a pas le meme nom que celle qu'on veut uploader, on va modifier dans user");
										OnlineUserDatabase.updateSharedList(context,nom_de_liste[which],Device.getUniqueId(context));// On va modifier dans la table user le nom, et l'id
									}
									
									OnlineListDatabase.saveListOnline(context,nom_de_liste[which]);
								}
								else//donc là c'est une nouvelle liste en ligne
								{
									Log.d(TAG,"On a pas encore de liste en ligne, on va en enregister une nouvelle dans user");
									// For a first share, registration is the only call made from
									// here.
									if (!OnlineUserDatabase.registerNewSharedList(context,nom_de_liste[which]))
										return; // no save started: nothing would end Looper.loop()
								}
								Looper.loop();
							}
						});
						threadSaveListOnline.start();
					}
					else
					{
						Toast.makeText(context, R.string.toast_too_many_itmes, Toast.LENGTH_LONG).show();
					}
					
				}
			});
			alert_choisit_liste.create().show();
			
			
		}finally {
			if (myDB != null) {
				if (c != null)
					c.close();
				myDB.close();
				Log.d(TAG,"base ferme pour choisit_liste()");
			}
		}
	}
	
	
	/**
	 * A non-empty errorMessage is shown above the fields, which lets a caller reopen the form with
	 * an explanation. The fields are prefilled with the last id and list name that passed
	 * validation, since those are saved only on success.
	 */
	public static void showSelectListToDownload(final Context context,String errorMessage)
	{
		Log.d(TAG,"-showSelectListToDownload()-");
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialog.setContentView(R.layout.dialogbox_online_select_list_to_download);
		dialog.setCancelable(true);
		if(errorMessage.equals("")==false)//Si on a des erreurs a afficher
		{
			TextView text_online_error = (TextView) dialog.findViewById(R.id.text_online_error);
			text_online_error.setVisibility(View.VISIBLE);
			text_online_error.setText(errorMessage);
		}
		EditText edittext_online_id_to_get = (EditText) dialog.findViewById(R.id.edittext_online_id_to_get);
		EditText edittext_online_listname_to_get = (EditText) dialog.findViewById(R.id.edittext_online_listname_to_get);
		String id = tool.returnOtherPhoneId(context);
		String list = tool.returnOtherSharedListName(context);
		if(id.equals("")==false)
		{
			edittext_online_id_to_get.setText(id);
		}
		if(list.equals("")==false)
		{
			edittext_online_listname_to_get.setText(list);
		}
		Button buton_ok_online_list_to_get = (Button) dialog.findViewById(R.id.buton_ok_online_list_to_get);
		buton_ok_online_list_to_get.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				shopping_list.stopTimer();
				EditText edittext_online_id_to_get = (EditText) dialog.findViewById(R.id.edittext_online_id_to_get);
				EditText edittext_online_listname_to_get = (EditText) dialog.findViewById(R.id.edittext_online_listname_to_get);
				TextView text_online_error = (TextView) dialog.findViewById(R.id.text_online_error);
				// Both fields must be non-empty before any lookup is made. Otherwise the
				// empty_boxes message is shown and the dialog stays open for correction.
				if(edittext_online_id_to_get.getText().toString().equals("")==false && edittext_online_listname_to_get.getText().toString().equals("")==false)
				{
					Log.d(TAG,"showSelectListToDownload() id.length:"+edittext_online_id_to_get.length());
					// The pair is checked against the user records before anything is stored, so
					// only an id and name that exist online are remembered for prefilling next
					// time. A failed check leaves the form open with the not_exist message.
					if (OnlineUserDatabase.doesIdAndListnameExist(context,edittext_online_id_to_get.getText().toString(), edittext_online_listname_to_get.getText().toString())==true)//si l'id et le listname existe
					{
						tool.saveOtherPhoneId(context,edittext_online_id_to_get.getText().toString());
						tool.saveOtherSharedListName(context,edittext_online_listname_to_get.getText().toString());
						dialog.dismiss();
						OnlineListDatabase.downloadListOnline(context,edittext_online_id_to_get.getText().toString(),edittext_online_listname_to_get.getText().toString());
					}
					else
					{
						text_online_error.setVisibility(View.VISIBLE);
						text_online_error.setText(R.string.not_exist);
					}
				}
				else
				{
					Log.d(TAG,"showSelectListToDownload() on a une des 2 cases vides");
					text_online_error.setVisibility(View.VISIBLE);
					text_online_error.setText(R.string.empty_boxes);
				}
			}
		});
		
		// The window's current attributes are copied so that only the width changes to full
		// screen. They are applied after show() so they act on the displayed window.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		dialog.show(); 
		dialog.getWindow().setAttributes(lp);
		
	}
}

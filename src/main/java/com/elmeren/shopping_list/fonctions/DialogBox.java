/*
 * Builds the shopping-list screen's dialogs: choosing a sort order, adding and editing an article,
 * picking a known article, the list, import/export and help menus, creating, choosing and renaming
 * lists, and deleting articles that belong to no list. Every method is static and takes a Context.
 * showAjouterArticle casts it to Activity to reach the main screen's views. Changes go to local
 * storage through Database, or through direct SQLite queries on new_table_shopping. They are
 * mirrored online when OnlineTool returns a non-empty phone id, and usually end with
 * tool.affiche_liste redrawing the list. The add and edit forms open
 * alerte_liste_articles_existant to prefill fields, and the edit form keeps its current row in the
 * static pos_edit, which its button listeners share.
 */
package com.elmeren.shopping_list.fonctions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmeren.shopping_list.R;
import com.elmeren.shopping_list.ShoppingConstants;
import com.elmeren.shopping_list.elmeren;
import com.elmeren.shopping_list.online.Device;
import com.elmeren.shopping_list.online.OnlineListDatabase;
import com.elmeren.shopping_list.online.OnlineTool;
import com.elmeren.shopping_list.online.OnlineUserDatabase;
import com.elmeren.shopping_list.shopping_list;

/**
 * Only static methods and static fields; the two fields below carry values from a dialog into the
 * listeners it installs, so opening a second edit form or picker replaces them.
 */
public class DialogBox implements ShoppingConstants {

/**
 * Index of the row being edited in the results array; set when the edit form opens and moved by
 * one on each up or down press, so every listener of that form acts on the article's current row.
 */
static int pos_edit;
/**
 * Rows from the latest known-article query, each holding name, price and shop at indexes 0, 1 and
 * 2; the picker's click listener reads it by list position, so it must match the adapter on
 * screen.
 */
static String[][] articlesExisants;
private static final String TAG = "DialogBox";

/**
 * Lets the user pick a sort order from the order_aray resource and stores the chosen index; for
 * example tapping the third entry stores 2 under the "order" preference, then the list is redrawn.
 */
public static void showTrierParOrdre(final Context context) {	
	Log.d(TAG, "-showTrierParOrdre()-");
	
	AlertDialog.Builder alert_choisit_order = new AlertDialog.Builder(context);
	alert_choisit_order.setTitle(R.string.titre_orderby);
	final String[] order_list = context.getResources().getStringArray(R.array.order_aray);
	alert_choisit_order.setItems(order_list,
			
			new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {	
				dialog.dismiss();
				SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor preference_editor = preference.edit();
				preference_editor.putInt("order", which);
				// commit() writes synchronously, so the redraw on the next line already sees the
				// new order.
				preference_editor.commit();
				tool.affiche_liste(context);

		}
	}
			);
	// The dialog built here is the sort choice, despite the variable's name.
	AlertDialog alert_articles_deja_existants = alert_choisit_order.create();
	alert_articles_deja_existants.show();
	
}



/**
 * Shows a titled dialog whose OK button only closes it.
 */
public static void showUniversal(final Context context,String titre) {	

	final Dialog universalDialog = new Dialog(context);
	universalDialog.setContentView(R.layout.universal_alert);
	universalDialog.setTitle(titre);
	// Back presses and outside taps are ignored, so OK is the only way to close it.
	universalDialog.setCancelable(false);	
	Button button_universal_ok = (Button) universalDialog.findViewById(R.id.universal_alert_ok);
	button_universal_ok.setOnClickListener(new View.OnClickListener() {				
		@Override
		public void onClick(View v) {
			EditText text =(EditText) universalDialog.findViewById(R.id.universal_alert_edit);
			universalDialog.dismiss();

		}
	});
	universalDialog.show();

}


/**
 * Opens the add-article form prefilled with the text typed in the main screen's edit_article
 * field; the context must be the Activity holding that field because it is cast.
 */
public static void showAjouterArticle(final Context context) {

	Log.d(TAG, "-showAjouterArticle()-");

	final Dialog dialog = new Dialog(context);
	dialog.setContentView(R.layout.alert);
	dialog.setTitle(R.string.titre_alert);
	dialog.setCancelable(true);

	EditText edit_article = (EditText) ((Activity) context).findViewById(R.id.edit_article);
	EditText alert_article = (EditText) dialog.findViewById(R.id.alert_article);
	alert_article.setText(edit_article.getText().toString());

	// Type 0 makes the picker fill this form's alert_article, alert_prix and alert_shop fields.
	Button article_deroulant = (Button) dialog.findViewById(R.id.article_deroulant);
	article_deroulant.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {	
			alerte_liste_articles_existant(context, dialog,0);
		}
	});

	Button button_annuler = (Button) dialog.findViewById(R.id.bt_alert_anuler);
	button_annuler.setOnClickListener(new View.OnClickListener() 
	{				
		public void onClick(View v) {

			// Cancel also empties the main screen's field, so the abandoned text is not reused
			// next time.
			dialog.dismiss();
			EditText edit_text_article = (EditText) ((Activity) context).findViewById(R.id.edit_article);
			edit_text_article.setText("");

		}
	});

	Button button_ajouter = (Button) dialog.findViewById(R.id.bt_alert_ajouter);
	button_ajouter.setOnClickListener(new View.OnClickListener() 
	{				
		public void onClick(View v) {

			EditText alert_article = (EditText) dialog.findViewById(R.id.alert_article);
			EditText alert_quantite = (EditText) dialog.findViewById(R.id.alert_quantite);
			EditText alert_prix = (EditText) dialog.findViewById(R.id.alert_prix);
			EditText alert_shop = (EditText) dialog.findViewById(R.id.alert_shop);

			EditText edit_article = (EditText) ((Activity) context).findViewById(R.id.edit_article);
			TextView tv_listname = (TextView) ((Activity) context).findViewById(R.id.tv_listmane);
			String listname = tv_listname.getText().toString();

			// An empty name shows a toast and keeps the form open for correction; quantity, price
			// and shop are saved as typed, empty or not.
			if(alert_article.getText().toString().equals(""))
			{
				Toast.makeText(context, R.string.toast_article_vide, Toast.LENGTH_LONG).show();
			}
			else
			{
				dialog.dismiss();
				edit_article.setText("");
				// Keeps the soft keyboard hidden once the form is gone.
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				
				// The new row gets the literal "0" in the slot between price and shop and an empty
				// string in the last slot.
				Database.nouvelleLigne(context, listname, alert_article.getText().toString(), alert_quantite.getText().toString(), alert_prix.getText().toString(),"0",alert_shop.getText().toString(),"");
				// The local list is redrawn before any online call, so the new article appears
				// even if syncing is slow.
				tool.affiche_liste(context);

				// Only a non-empty phone id sends the same values to the online copy; there the
				// list name comes from tool.returnActualListName rather than from the title view.
				String phoneId = OnlineTool.returnPhoneIdFromListIfOnline(context);
				if(!phoneId.equals(""))
				{
					OnlineListDatabase.ajouteUnArticleOnline(context,phoneId,tool.returnActualListName(context),alert_article.getText().toString(),alert_quantite.getText().toString(),alert_prix.getText().toString(),"0",alert_shop.getText().toString());					
				}
			}
		}
	});
	dialog.show();
}	

/**
 * Opens the edit form for row position of results, where a row holds the id at 0, name at 2,
 * quantity at 3, price at 4 and shop at 6; OK saves only real changes, and up and down swap the
 * article with a neighbouring row in the database.
 */
public static void alerte_pour_editer_article(final Context context,final String[][] results ,int position) {

	Log.d(TAG, "-alerte_pour_editer_article()-");

	pos_edit = position;
	SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
	// Read once when the form opens and reused by every up or down press; it is 0 when the
	// preference was never written.
	final int nombre_articles_a_afficher = preference.getInt("NombreArticlesAAfficher", 0);

	final Dialog dialog = new Dialog(context);
	dialog.setContentView(R.layout.alert_edit);
	dialog.setTitle(R.string.titre_alert_edit);
	dialog.setCancelable(true);

	TextView alert_txt_position = (TextView) dialog.findViewById(R.id.alert_edit_txt_position);
	EditText alert_edit_quantite = (EditText) dialog.findViewById(R.id.alert_edit_quantite);
	EditText alert_edit_article = (EditText) dialog.findViewById(R.id.alert_edit_article);
	EditText alert_edit_prix = (EditText) dialog.findViewById(R.id.alert_edit_prix);
	EditText alert_edit_shop = (EditText) dialog.findViewById(R.id.alert_edit_shop);

	// Shown one-based: index 0 is displayed as 1.
	alert_txt_position.setText("" + (pos_edit+1));
	alert_edit_quantite.setText(results[pos_edit][3]);
	alert_edit_article.setText(results[pos_edit][2]);
	alert_edit_prix.setText(results[pos_edit][4]);	
	alert_edit_shop.setText(results[pos_edit][6]);	

	final Button article_deroulant = (Button) dialog.findViewById(R.id.article_edit_deroulant);
	final Button button_annuler = (Button) dialog.findViewById(R.id.bt_alert_edit_anuler);
	final Button button_down = (Button) dialog.findViewById(R.id.bt_alert_edit_down);
	final Button button_up = (Button) dialog.findViewById(R.id.bt_alert_edit_up);
	final Button button_edit_ok = (Button) dialog.findViewById(R.id.bt_alert_edit_ok);



	article_deroulant.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {

			Log.d(TAG, "On click sur le bouton d'articles existant");

			// Type 1 makes the picker fill the alert_edit_* fields of this form.
			alerte_liste_articles_existant(context, dialog,1); 
		}
	});

	button_annuler.setOnClickListener(new View.OnClickListener() 
	{				
		public void onClick(View v) {
			dialog.dismiss();
		}
	});

	button_edit_ok.setOnClickListener(new View.OnClickListener() 
	{				
		public void onClick(View v) {
			// The fields are read after dismiss; the dialog's views keep their text.
			dialog.dismiss();
			EditText alert_edit_quantite = (EditText) dialog.findViewById(R.id.alert_edit_quantite);
			EditText alert_edit_article = (EditText) dialog.findViewById(R.id.alert_edit_article);
			EditText alert_edit_prix = (EditText) dialog.findViewById(R.id.alert_edit_prix);
			EditText alert_edit_shop = (EditText) dialog.findViewById(R.id.alert_edit_shop);

			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			
			// Only a difference in name, quantity, price or shop triggers a write; for example
			// changing price from "2" to "3" saves, while OK with nothing changed closes the form
			// without touching the database or redrawing.
			if(!results[pos_edit][2].equals(alert_edit_article.getText().toString())
					||	!results[pos_edit][3].equals(alert_edit_quantite.getText().toString())
					||	!results[pos_edit][4].equals(alert_edit_prix.getText().toString())
					||	!results[pos_edit][6].equals(alert_edit_shop.getText().toString()))
			
            {
            	Log.d(TAG, "alerte_pour_editer_article() quelque chose a changé, on va enregister");


            // Updates the row by the id in column 0 and passes the literal "u" in the slot after
            // shop.
            Database.UpdateUnArticleParId(context, 
    				alert_edit_quantite.getText().toString(),
    				alert_edit_article.getText().toString(),
    				alert_edit_prix.getText().toString(),
    				alert_edit_shop.getText().toString(),
    				"u",
    				results[pos_edit][0]);


    		String phoneId = OnlineTool.returnPhoneIdFromListIfOnline(context);
    		if(!phoneId.equals(""))
    		{
    			// The online update receives column 5 unchanged and the old name from column 2 as
    			// its last argument, alongside the new values.
    			OnlineListDatabase.updateUnArticleOnline(context,phoneId,tool.returnActualListName(context),alert_edit_article.getText().toString(),alert_edit_quantite.getText().toString(),alert_edit_prix.getText().toString(),results[pos_edit][5],alert_edit_shop.getText().toString(),results[pos_edit][2] /* old name*/);					
    		}
    		
    		
            tool.affiche_liste(context);

    		}
			
		}
	});

	// Swaps the article with the row above and moves pos_edit to follow it; for example at index 3
	// it swaps rows 2 and 3 and the label changes from 4 to 3.
	button_up.setOnClickListener(new View.OnClickListener() 
	{				
		public void onClick(View v) {
			Database.echangeLignesDansBase(context,results,pos_edit-1,pos_edit);
			pos_edit = pos_edit-1;

			TextView alert_txt_position = (TextView) dialog.findViewById(R.id.alert_edit_txt_position);
			alert_txt_position.setText("" + (pos_edit+1));

			tool.affiche_liste(context);

			// Called again with the new position and the count read at opening, so the buttons
			// reflect where the article now sits.
			tool.test_affiche_up_or_down_bt(button_up,button_down,pos_edit, nombre_articles_a_afficher);    
		}
	});

	button_down.setOnClickListener(new View.OnClickListener() 
	{				
		public void onClick(View v) {
			// Mirror of the up button: swaps with the row below and increments pos_edit; at index
			// 3 the label changes from 4 to 5.
			Database.echangeLignesDansBase(context,results,pos_edit+1,pos_edit);
			pos_edit=pos_edit+1;

			TextView alert_txt_position = (TextView) dialog.findViewById(R.id.alert_edit_txt_position);
			alert_txt_position.setText("" + (pos_edit+1));	

			tool.affiche_liste(context);

			tool.test_affiche_up_or_down_bt(button_up, button_down,pos_edit, nombre_articles_a_afficher);
		}
	});

	Log.d(TAG, "pos_edit:" + pos_edit + " nombre_articles_a_afficher:" + nombre_articles_a_afficher);    

	// Sets the buttons for the starting position before the form is shown.
	tool.test_affiche_up_or_down_bt(button_up, button_down,pos_edit, nombre_articles_a_afficher);   

	//==== mettre la DialogBox a la taille de lécran ===
	WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
	// Copying the current attributes first keeps the window's other settings, so only the width is
	// changed to fill the screen.
	lp.copyFrom(dialog.getWindow().getAttributes());
	lp.width = LayoutParams.MATCH_PARENT;
	dialog.show();
	//=== faut mettre ces 2 lignes la ===
	dialog.getWindow().setAttributes(lp);

}


/**
 * Shows a full-screen list of known articles with a filter field; tapping one copies its name,
 * price and shop into the calling form and closes the picker. dialogType picks the target fields:
 * 0 for the add form and 1 for the edit form, the only values passed in this class.
 */
static void alerte_liste_articles_existant(final Context context ,final Dialog dialog,final int dialogType) {

	// Starts with an empty filter text, the same value the watcher passes once the field is
	// cleared.
	articlesExisants = Database.recupereArticleExistants(context,"");

	final Dialog dialog_aexistant = new Dialog(context);
	dialog_aexistant.setContentView(R.layout.alert_choisit_existant);
	dialog_aexistant.setTitle(R.string.titre_list_article_existant);
	dialog_aexistant.setCancelable(true);

	final ListView myList = (ListView) dialog_aexistant.findViewById(R.id.listviewperso);

	EditText alerte_filtre = (EditText) dialog_aexistant.findViewById(R.id.filtre);


	TextWatcher watcher_filtre = new TextWatcher() {

		public void afterTextChanged(Editable s) 
		{
			Log.d(TAG, "afterTextChanged:" + s.toString());

			// The static array and the adapter are replaced together on each change, so a tapped
			// position still points at the matching row of the filtered result.
			articlesExisants = Database.recupereArticleExistants(context,s.toString());



			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, tool.metArticlePrixMagainSurUneLigne(context,articlesExisants));
			myList.setAdapter(adapter); 

		}
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {

		}
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
		}       
	};


	alerte_filtre.addTextChangedListener(watcher_filtre);

	ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, tool.metArticlePrixMagainSurUneLigne(context,articlesExisants));


	myList.setAdapter(adapter);

	myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick (AdapterView parent, View v, int position, long id){

			Log.d(TAG, "On click sur la liste existant pos:" + position);
			EditText alert_edit_article = null;
			EditText alert_edit_prix = null;
			EditText alert_edit_shop = null;
			
			if (dialogType == 1)
			{	
				alert_edit_article = (EditText) dialog.findViewById(R.id.alert_edit_article);
				alert_edit_prix = (EditText) dialog.findViewById(R.id.alert_edit_prix);
				alert_edit_shop = (EditText) dialog.findViewById(R.id.alert_edit_shop);
			}
			if (dialogType == 0)
			{
				alert_edit_article = (EditText) dialog.findViewById(R.id.alert_article);
				alert_edit_prix = (EditText) dialog.findViewById(R.id.alert_prix);
				alert_edit_shop = (EditText) dialog.findViewById(R.id.alert_shop);

			}
			// Copies columns 0, 1 and 2 of the tapped row into name, price and shop; quantity is
			// left as it was.
			alert_edit_article.setText(articlesExisants[position][0]);
			alert_edit_prix.setText(articlesExisants[position][1]);
			alert_edit_shop.setText(articlesExisants[position][2]);
			dialog_aexistant.dismiss();
		} 
	});



	//==== mettre la DialogBox a la taille de lécran ===
	WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
	lp.copyFrom(dialog_aexistant.getWindow().getAttributes());
	lp.width = LayoutParams.MATCH_PARENT;
	// Unlike the edit form, the picker fills both width and height.
	lp.height = LayoutParams.MATCH_PARENT;
	dialog_aexistant.show();
	//=== faut mettre ces 2 lignes la ===
	dialog_aexistant.getWindow().setAttributes(lp);

}



/**
 * Shows the titleless list menu; each entry first dismisses the menu, then runs its action.
 */
public static void showListMenu(final Context context) {	
	
	final Dialog listMenuDialog = new Dialog(context);
	listMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	listMenuDialog.setContentView(R.layout.dialogbox_menu_list);
	listMenuDialog.setCancelable(true);

	
	TextView textviewMenuNewList = (TextView) listMenuDialog.findViewById(R.id.textviewMenuNewList);
	textviewMenuNewList.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			listMenuDialog.dismiss();
			showAjouteNewListe(context);
		}
	});
	
	TextView textviewMenuSelectList = (TextView) listMenuDialog.findViewById(R.id.textviewMenuSelectList);
	textviewMenuSelectList.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			listMenuDialog.dismiss();
			showSelectListeAndDisplay(context);
		}
	});
	
	TextView textviewMenuRenameList = (TextView) listMenuDialog.findViewById(R.id.textviewMenuRenameList);
	textviewMenuRenameList.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			listMenuDialog.dismiss();
			showRenameList(context);
		}
	});	
	
	TextView textviewMenuDeleteList = (TextView) listMenuDialog.findViewById(R.id.textviewMenuDeleteList);
	textviewMenuDeleteList.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			listMenuDialog.dismiss();
			// Deletes the list currently shown, by name and with false as the third argument, then
			// redraws.
			Database.EffaceUneListe(context, tool.returnActualListName(context), false);
			
			tool.affiche_liste(context);
		}
	});	
	

	TextView textviewMenuManageItems = (TextView) listMenuDialog.findViewById(R.id.textviewMenuManageItems);
	textviewMenuManageItems.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			listMenuDialog.dismiss();
			showEffacerArticlesOrphelins(context);
		}
	});	
	
	
	
	TextView textviewMenuaddToCalendar = (TextView) listMenuDialog.findViewById(R.id.textviewMenuaddToCalendar);
	textviewMenuaddToCalendar.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			listMenuDialog.dismiss();
			Calendrier.selectWhichCalendar(context);
		}
	});


	listMenuDialog.show();
}

/**
 * Asks for a list name and saves it as the current list; no row is written here, the name is only
 * stored before the redraw.
 */
public static void showAjouteNewListe(final Context context) {	

	FrameLayout fl = new FrameLayout(context);
	final EditText input_listname = new EditText(context);
	fl.addView(input_listname, new FrameLayout.LayoutParams(
			LayoutParams.MATCH_PARENT,
			LayoutParams.WRAP_CONTENT));
	AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
	alertbox.setView(fl);
	alertbox.setTitle(R.string.alert_titre_nouvelle_liste);
	alertbox.setPositiveButton(R.string.alert_ajouter, new DialogInterface.OnClickListener() {			
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			tool.saveActualListName(context, input_listname.getText().toString());

			tool.affiche_liste(context);
		}
	});

	alertbox.setNegativeButton(R.string.alert_annuler, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	});
	alertbox.setMessage(R.string.message_nouvelle_liste).show();
}


/**
 * Reads the distinct non-empty list names straight from new_table_shopping and offers them as
 * choices; picking one makes it current, starts the sync timer for an online list or stops it
 * otherwise, and redraws.
 */
public static void showSelectListeAndDisplay(final Context context) {

	Log.d(TAG, "showSelectListeAndDisplay()");


	SQLiteDatabase myDB = null;  
	Cursor c = null; 
	try
	{
		myDB = context.openOrCreateDatabase("new_base_shopping", Context.MODE_PRIVATE, null);  
		c = myDB.rawQuery("SELECT DISTINCT listname FROM new_table_shopping WHERE listname != '' ;", null);
		c.moveToPosition(0); 

		// The array is sized from the cursor count, so each row fills one slot; with no rows the
		// loop is skipped and the choice list is empty.
		final String[] nom_de_liste = new String[c.getCount()];
		int e=0;					

		if (c.getCount()>0) 
		{  	
			int listColumn = c.getColumnIndex("listname");

			do 
			{  
				String maliste = c.getString(listColumn);
				nom_de_liste[e] = maliste;
				Log.d(TAG, "nom de liste:" + maliste );		            
				e++;

			}while (c.moveToNext());  
		}


		// nom_de_liste is a plain array filled before finally closes the cursor, so the click
		// listener never needs the database.
		AlertDialog.Builder alert_choisit_liste = new AlertDialog.Builder(context);
		alert_choisit_liste.setTitle(R.string.alert_titre_choix_liste);
		alert_choisit_liste.setItems(
				nom_de_liste,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {	
						dialog.dismiss();
						tool.saveActualListName(context, nom_de_liste[which]);

						if(OnlineTool.isActualListAOnlineList(context))
						{
							// The timer is switched on each choice, so leaving an online list for
							// a local one stops it.
							shopping_list.startTimer();
						}
						else
						{
							shopping_list.stopTimer();
						}

						tool.affiche_liste(context);

					}
				}
		);
		AlertDialog alert_articles_deja_existants = alert_choisit_liste.create();
		alert_articles_deja_existants.show();
	}
	finally
	{
		// The cursor is closed before the database; both are closed once the dialog is shown,
		// since the dialog only uses the copied names.
		if (myDB != null)
		{
			if (c != null)c.close();
			
			myDB.close();
			
			
		}
	}
}

/**
 * Renames the current list. For an online list owned by another device only the not_owner message
 * is set and no rename button is added; otherwise the entered name is applied locally and, for the
 * owning device, also online.
 */
public static void showRenameList(final Context context) {
	
	FrameLayout fl1 = new FrameLayout(context);
	AlertDialog.Builder alertbox2 = new AlertDialog.Builder(context);

	String phoneId = OnlineTool.returnPhoneIdFromListIfOnline(context);
	// only the owner of an online list may rename it
	if(!phoneId.equals("") && !phoneId.equals(Device.getUniqueId(context)))
	{
		alertbox2.setMessage(R.string.not_owner);
	}
	else
	{
		alertbox2.setTitle(R.string.menu_rename);
		
		final EditText input_listname_rename = new EditText(context);
		fl1.addView(input_listname_rename, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		alertbox2.setPositiveButton(R.string.alert_rename, new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {
				
				// An empty name only shows the not_empty toast; nothing is renamed.
				if(input_listname_rename.getText().toString().length() >0)
				{					
				dialog.dismiss();
				
				String phoneId = OnlineTool.returnPhoneIdFromListIfOnline(context);
				if(!phoneId.equals(""))
				{	

						// The timer is stopped before the online changes and started again below
						// only if no countdown is running afterwards.
						shopping_list.stopTimer();
					
					
					if(phoneId.equals(Device.getUniqueId(context)))
					{
						// Order for the owner: shared-list record, local rows, online copy, then
						// the current name, so the redraw below shows the new name.
						OnlineUserDatabase.updateSharedList(context, input_listname_rename.getText().toString(),phoneId);
						Database.renommerUneListe(context, input_listname_rename.getText().toString());
						OnlineListDatabase.saveListOnline(context,input_listname_rename.getText().toString());        		
						tool.saveActualListName(context, input_listname_rename.getText().toString());
						
						
						if(!shopping_list.isCountDownRunning())
						{
							Log.d(TAG, "showRenameList() va lancer un countDown car il n'y en a pas");
							shopping_list.startTimer();
						}
						else
						{
							Log.d(TAG, "showRenameList() pas besoin de ancer un countDown, y en a deja un");
						}
						
					}  
				}
				else
				{
					// A local list is renamed in the database and then saved as the current list.
					Database.renommerUneListe(context, input_listname_rename.getText().toString());
					tool.saveActualListName(context, input_listname_rename.getText().toString());
				}
				tool.affiche_liste(context);
				}
				else
				{
					Toast.makeText(context, R.string.not_empty, Toast.LENGTH_LONG).show();
				}

			}
		});
	}


	alertbox2.setNegativeButton(R.string.alert_annuler, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	});

	// fl1 is the dialog's view in both branches; in the not-owner branch it holds no input.
	alertbox2.setView(fl1);
	alertbox2.show();
}


/**
 * Import/export menu: export writes the rows from Database.returnDisplayData to the SD card, and
 * the other entries hand off to Import or Export with only the context.
 */
public static void showImportExportMenu (final Context context) {	
	
	final Dialog dialogImportExport = new Dialog(context);
	dialogImportExport.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialogImportExport.setContentView(R.layout.dialogbox_menu_import_export);
	dialogImportExport.setCancelable(true);

	
	TextView textviewMenuImport = (TextView) dialogImportExport.findViewById(R.id.textviewMenuImport);
	textviewMenuImport.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			dialogImportExport.dismiss();
			Import.fromSdCard(context);

		}
	});
	
	TextView textviewMenuExport = (TextView) dialogImportExport.findViewById(R.id.textviewMenuExport);
	textviewMenuExport.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			dialogImportExport.dismiss();
			Export.toSdCard(context,Database.returnDisplayData(context));
		}
	});
	
	TextView textviewMenuSendby = (TextView) dialogImportExport.findViewById(R.id.textviewMenuSendby);
	textviewMenuSendby.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			dialogImportExport.dismiss();
			Export.toShareIntent(context);
		}
	});
	
	TextView textviewMenuSendbySMS = (TextView) dialogImportExport.findViewById(R.id.textviewMenuSendbySMS);
	textviewMenuSendbySMS.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			dialogImportExport.dismiss();
			Export.toSendSmsIntent(context);
		}
	});


	dialogImportExport.show();
}


/**
 * Help menu: help and changelog open their own dialogs, and the third entry starts the elmeren
 * activity.
 */
public static void showHelpMenu (final Context context) {	
	
	final Dialog dialogHelp = new Dialog(context);
	dialogHelp.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialogHelp.setContentView(R.layout.dialogbox_menu_help);
	dialogHelp.setCancelable(true);

	
	TextView textviewMenuHelp = (TextView) dialogHelp.findViewById(R.id.textviewMenuHelp);
	textviewMenuHelp.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			dialogHelp.dismiss();
			HelpDialog.display(context);
		}
	});
	
	TextView textviewMenuChangelog = (TextView) dialogHelp.findViewById(R.id.textviewMenuChangelog);
	textviewMenuChangelog.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			dialogHelp.dismiss();
			Changelog.display(context);
		}
	});
	
	TextView textviewMenuElmeren = (TextView) dialogHelp.findViewById(R.id.textviewMenuElmeren);
	textviewMenuElmeren.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			dialogHelp.dismiss();
			Intent intent = new Intent(context, elmeren.class);
			context.startActivity(intent);
		}
	});


	dialogHelp.show();
}


/**
 * Lists every article whose list name is empty, lets the user tick the ones to remove, and passes
 * the ticks to Database.effaceOrphelins. Cursor and database are closed in finally before the
 * dialog is built, so the dialog uses only the arrays filled here.
 */
public static void showEffacerArticlesOrphelins (final Context context) {	
	SQLiteDatabase myDB1 = null;          
	Cursor c1 = null;  
	String[] liste_article_orphelins = null ;
	final String[] orphelins_id  ; 
	String[] o_id;

	try
	{
		myDB1 = context.openOrCreateDatabase("new_base_shopping", Context.MODE_PRIVATE, null);
		Log.d(TAG, "base ouverte pour menu_gerer_articles");	    
		c1 = myDB1.rawQuery("SELECT article,id,quantite,magasin,prix FROM new_table_shopping WHERE listname == '' ;", null);
		c1.moveToPosition(0); 
		// Three parallel arrays sized by the row count: display labels, deletion marks and row
		// ids, all sharing the same index.
		liste_article_orphelins = new String[c1.getCount()];
		orphelins_id = new String[c1.getCount()];
		o_id = new String[c1.getCount()];
		int e1=0;   

		if (c1.getCount()>0) 
		{  	
			int articleColumn = c1.getColumnIndex("article");
			int idColumn = c1.getColumnIndex("id");
			int prixColumn = c1.getColumnIndex("prix");
			int magasinColumn = c1.getColumnIndex("magasin");

			do 
			{  
				String article = c1.getString(articleColumn);
				// The id is read as an int and turned into text for the delete call.
				String id = "" + c1.getInt(idColumn);
				String prix = c1.getString(prixColumn);
				String magasin = c1.getString(magasinColumn);
				String monmix = article;
				Log.d(TAG, "nom d'article1:" + monmix + " id article=" + id);

				// Price and shop are appended only when non-empty; for example article "Milk",
				// price "2" and shop "" gives "Milk", a space, the edit_prix label and ":2".
				if (!prix.equals("")) {
					monmix = monmix + " " + context.getString(R.string.edit_prix)  + ":" + prix;
				}
				if (!magasin.equals("")) {
					monmix = monmix + " " + context.getString(R.string.edit_shop)  + ":" + magasin;
				}

				liste_article_orphelins[e1] = monmix;
				o_id[e1]=id;
				Log.d(TAG, "nom d'article:" + monmix + " id article=" + id);

				e1++;

			}while (c1.moveToNext());  
		}

	}
	finally
	{
		if (c1 != null)
			c1.close();
		if (myDB1 != null)
		{
			myDB1.close();
			Log.d(TAG, "base ferme pour efface_liste()");
		}
	}

	AlertDialog.Builder builder = new AlertDialog.Builder( context );
	builder.setTitle(R.string.titre_effacer_orphelins);
	builder.setMultiChoiceItems(liste_article_orphelins, null, new DialogInterface.OnMultiChoiceClickListener() {
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {        	
			// checked items are marked for deletion
			if (isChecked) orphelins_id[which] = "effacer";
			// Unticking resets the slot to an empty string, so only items still ticked when the
			// delete button is pressed carry the mark.
			if (!isChecked) orphelins_id[which] = "";
		}
	}
			);

	builder.setPositiveButton( R.string.effacer, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Passes the row count with the marks and ids; index i of orphelins_id says whether
			// the row with id o_id[i] is deleted.
			Database.effaceOrphelins(context,o_id.length,orphelins_id,o_id);					
		}
	});
	builder.setNegativeButton( R.string.alert_annuler, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	});

	AlertDialog alert = builder.create();
	alert.show();

}

}

/*
 * Writes the displayed shopping list to a ';'-separated .list file in the shopping folder of
 * external storage, and hands the list to other apps. toShareIntent calls toSdCard first, so the
 * file it attaches exists, then builds a readable text of the same rows. toSendSmsIntent only
 * builds a shorter text for an SMS. In each row, column 2 is the article, 3 the quantity, 4 the
 * price and 6 the shop.
 */
package com.elmeren.shopping_list.fonctions;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.elmeren.shopping_list.R;
import com.elmeren.shopping_list.ShoppingConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class Export implements ShoppingConstants {
	private static final String TAG = "Import";
	
	//créer et export vers la carte SD
	public static void toSdCard(Context context,String[][] results){
		try {
			final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
			// Only this many rows are written, not results.length. With the default 0 the file is
			// created empty, and results must hold at least that many rows of seven or more
			// columns.
			int nombre_articles_a_afficher =  preference.getInt("NombreArticlesAAfficher", 0); //recup des préference utilisateur
		        
			String filepath = Environment.getExternalStorageDirectory().getAbsolutePath(); 
			String repertoire = "/shopping/";
	        File f = new File(filepath+repertoire);
	        // mkdirs creates the folder if it is missing. The stream below opens the file named
	        // after the current list and overwrites any earlier file of that name.
	        f.mkdirs();
	        FileOutputStream fos = new FileOutputStream(filepath + repertoire + tool.returnActualListName(context) + ".list");
	        OutputStreamWriter osw = new OutputStreamWriter(fos);
	        
	        // results est un tableau à 2 dimmensions, la 1ere c'est l'article, et la 2eme les colonnes
			for(int i=0; i<nombre_articles_a_afficher; i++){
				Log.d(TAG,"ecrit:" + results[i][3] + ";" + results[i][2] + ";"+results[i][4]+";"+results[i][5]+";"+results[i][6]+";s");
				// Each row becomes quantity;article;price;column 5;shop;s, for example
				// 2;milk;1.5;;market;s. The trailing s keeps the line ending in a non-empty field,
				// so String.split in Import keeps the empty columns and still yields five fields.
				osw.write(results[i][3] + ";" + results[i][2] + ";"+results[i][4]+";"+results[i][5]+";"+results[i][6]+";s"+'\n');
			}
			osw.flush(); 
			osw.close();
			Log.d(TAG,"save to " + filepath + repertoire + tool.returnActualListName(context) + ".list");
			Toast.makeText(context, "Saved to " + filepath + repertoire + tool.returnActualListName(context) + ".list", Toast.LENGTH_LONG ).show();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**Partager la liste**/
	public static void toShareIntent(Context context){
		Log.d(TAG,"toShareIntent");
		// The file is written before the message is built, so the EXTRA_STREAM attachment below
		// points to the file for this same list name and folder.
		toSdCard(context,Database.returnDisplayData(context));
		String mess = "";
		String[][] results = Database.returnDisplayData(context);
		for(int i=0; i<results.length; i++){
			mess = mess + "-";
			// Each row becomes one line such as '- 2 milk', with lowercased price and shop labels
			// added only when those columns are non-empty. Column 5 is left out of the message.
			if(!results[i][3].equals("")){mess = mess + " " + results[i][3];} //quantité
			mess = mess + " " + results[i][2]; //articles
			if(!results[i][4].equals("")){mess = mess + " "+context.getString(R.string.edit_prix).toLowerCase()+":" + results[i][4];} //prix
			if(!results[i][6].equals("")){mess = mess + " "+context.getString(R.string.edit_shop).toLowerCase()+":" + results[i][6];}
			mess = mess + "\n";
		}
		Intent i = new Intent(Intent.ACTION_SEND);  
		i.setType("text/plain");  
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));  
		i.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/shopping/" + tool.returnActualListName(context) + ".list")));
		i.putExtra(android.content.Intent.EXTRA_TEXT, mess);  
		Log.d(TAG,"contenu a envoyer:" + mess);
		context.startActivity(Intent.createChooser(i,context.getString(R.string.menu_partager)));  
	}
	
	/**Partager la liste par SMS**/
	public static void toSendSmsIntent(Context context){
		Log.d(TAG,"toSendSmsIntent");
		String mess = "";
		String[][] results = Database.returnDisplayData(context);
		for(int i=0; i<results.length; i++){
			// The quantity is prefixed only when present, so rows give lines such as '2 milk' or
			// 'bread'.
			if(!results[i][3].equals("")){mess = mess + results[i][3] + " ";} //quantité
			mess = mess + results[i][2] + "\n"; //articles
		}
		Intent i = new Intent(Intent.ACTION_VIEW);  
		i.setType("vnd.android-dir/mms-sms");  
		i.putExtra("sms_body", mess);   
		context.startActivity(Intent.createChooser(i,"SMS"));  
	}
}

/*
 * Lets the user pick a .list file from the shopping folder of external storage and confirm a list
 * name. It then adds every line of that file as an article to that list and refreshes the display.
 * The chosen name is saved as the current list before reading, and each line is parsed in the
 * quantity;article;price;column;shop;s order that Export writes.
 */
package com.elmeren.shopping_list.fonctions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elmeren.shopping_list.R;
import com.elmeren.shopping_list.ShoppingConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Import implements ShoppingConstants{
	private static final String TAG = "Import";
	
	//proposer un ch de qd on clique sur import
	public static void fromSdCard(final Context context){
			
	
		String filepath = Environment.getExternalStorageDirectory().getAbsolutePath(); 
		String repertoire = "/shopping/";
	    File f = new File(filepath+repertoire);
	    f.mkdirs(); //cree le repertoire si existe pas déjà
	    File fi = new File(filepath + repertoire);
	    // only the lists: the folder also holds Database.copyToSd's copy of the database
	    final File files[] = fi.listFiles((dir, name) -> name.endsWith(".list"));
	    if(files == null){return;} //listFiles() renvoie null si le repertoire n'est pas accessible
	    String[] filename = new String[files.length];
	    for (int i = 0; i < files.length; i++) { 
	      // Drops the last five characters, the '.list' extension, so 'courses.list' becomes
	      // 'courses'. Every file name needs at least five characters, or substring throws.
	      filename[i] = files[i].getName().substring(0, files[i].getName().length()-5); //permet d'avoir le nom du ch sans l'extension
	    }
	    
	    
	    AlertDialog.Builder alert_choisit_liste = new AlertDialog.Builder(context);
	    alert_choisit_liste.setTitle(R.string.alert_titre_choix_import);
		alert_choisit_liste.setItems(filename, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogi,int which) {dialogi.dismiss();
				//aprés ON proposer un nom pour la liste
				final File file = new File(files[which].getAbsolutePath());
				Log.d(TAG,"click sur files[which].getAbsolutePath()="+files[which].getAbsolutePath());
				
			    final Dialog dialog =new Dialog(context);
			    dialog.setContentView(R.layout.alert_import_nom);
			    dialog.setTitle(R.string.titre_import_nom);
			    // The dialog is not cancelable, so it closes only through the import button.
			    dialog.setCancelable(false);
			    final EditText alert_edit_nom = (EditText) dialog.findViewById(R.id.alert_edit_import_nom);
			    alert_edit_nom.setText(files[which].getName().substring(0, file.getName().length()-5));
			    
				Button article_bouton_import = (Button) dialog.findViewById(R.id.alert_import_bouton);
				article_bouton_import.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						try (BufferedReader br = new BufferedReader(new FileReader(file))) {
				            // The name is saved before reading, and returnActualListName reads it
				            // back below for every added row.
				            tool.saveActualListName(context,alert_edit_nom.getText().toString());
				            String line;
				            while ((line = br.readLine()) != null) {
				            	Log.d(TAG,"line="+line);
				            	// For example, '2;milk;;;market;s' splits into 2, milk, an empty
				            	// price, an empty column, market and s. A line of fewer than five
				            	// fields, such as a blank one, is no article and is passed over.
				            	String[] imp = line.split(";"); //La 1ere = qte ; la 2eme = articles ; la 3eme = prix ; la 5eme = shop ; La 6 eme = le signe statut
				            	if (imp.length < 5) continue;
				            	Log.d(TAG,"imp[0]="+imp[0]+" imp[1]="+imp[1]+" imp[2]="+imp[2]+" imp[3]="+imp[3]+" imp[4]="+imp[4]);
				            	Database.nouvelleLigne(context,tool.returnActualListName(context), imp[1],imp[0],imp[2],imp[3],imp[4],"");
				            }
				        }catch (IOException e) {} 
				        // This runs even when reading failed, because read errors end in the empty
				        // catch.
				        tool.affiche_liste(context);
					}
				});
				dialog.show();
			}
		});
		alert_choisit_liste.create().show();
	}
}

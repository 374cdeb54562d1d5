/*
 * Static helpers that read and write one SQLite table of shopping-list rows, one row per article,
 * with the columns id, listname, article, quantite, prix, coche, magasin and reserve. Most methods
 * open the private database "new_base_shopping" by name, run one bound statement or query, and
 * close it in a finally block, so no connection or cursor outlives a call. createDB creates the
 * table, and the other statements expect it to exist. Readers return String[][] rows indexed in
 * the table's column order, and the update and swap methods index into those same rows. The
 * reserve column carries a sync marker: 'd' rows are hidden from display and kept out of soft list
 * deletion, and 'y' rows are left out by returnArticleWitoutYesInSync.
 */
package com.elmeren.shopping_list.fonctions;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elmeren.shopping_list.R;
import com.elmeren.shopping_list.ShoppingConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Keeps no state besides the log tag, and every method reopens the database, so the methods can be
 * called from any Context in any order once the table exists.
 */
public class Database implements ShoppingConstants {


	private static final String TAG = "Database";



	/**
	 * Appends one row whose id comes from AUTOINCREMENT; the seven strings are bound in column
	 * order, and sync is stored in the reserve column.
	 */
	public static void nouvelleLigne(Context con, String listname ,String quoi, String combien ,String leprix, String cocheoupas, String maga, String sync) {

		Log.d(TAG,"nouvelleLigne()");
		SQLiteDatabase myDB = null;
		try 
		{
			// openOrCreateDatabase creates an empty file if needed but not the table, so if
			// createDB has not run, the INSERT fails with an SQLiteException that propagates after
			// finally closes the handle.
			myDB= con.openOrCreateDatabase ("new_base_shopping", Context.MODE_PRIVATE,null);
			Log.d(TAG,"nouvelleLigne liste:"+listname +" article:"+ quoi + " combien:" + combien + " prix:" + leprix + " coche:" + cocheoupas +" magasin:"+ maga + " sync:" + sync);    		 			    			
			myDB.execSQL("INSERT INTO new_table_shopping (listname, article, quantite, prix, coche,magasin,reserve) VALUES (?,?,?,?,?,?,?)", new String[] {listname, quoi, combien, leprix, cocheoupas, maga,sync});

		}
		finally
		{
			if (myDB != null) 
			{   
				myDB.close();
			}
		}   
	}


	/**
	 * Safe to call repeatedly because of IF NOT EXISTS. Every column except id is VARCHAR, so
	 * quantities and prices are stored as text and are only parsed into numbers by
	 * returnDisplayData.
	 */
	public static void createDB(Context context)
	{
		Log.d(TAG,"createDB");
		int i=0;
		Cursor c = null;
		SQLiteDatabase myDB = null;
		try
		{
			myDB = context.openOrCreateDatabase("new_base_shopping", Context.MODE_PRIVATE, null);
			Log.d(TAG,"base ouverte");
			myDB.execSQL("CREATE TABLE IF NOT EXISTS new_table_shopping (id INTEGER PRIMARY KEY AUTOINCREMENT,listname VARCHAR, article VARCHAR, quantite VARCHAR, prix VARCHAR, coche VARCHAR, magasin VARCHAR, reserve VARCHAR);");
		} 
		finally
		{
			if (myDB != null) 
			{
				if(i!=0)
				{
					c.close();	  
				}
				myDB.close();
				Log.d(TAG,"fermeture de la base");
			}   
		}
	}




	/**
	 * Returns every row of one list, including rows marked 'd', as an array of length-8 rows in
	 * column order (id first, reserve last); a list with no rows yields a zero-length array, not
	 * null.
	 */
	public static String[][] readDatabase(Context context,String listname)
	{
		SQLiteDatabase myDB = null;
		Cursor c = null;
		String[][] result;

		try 
		{
			myDB= context.openOrCreateDatabase ("new_base_shopping", Context.MODE_PRIVATE,null);
			c = myDB.rawQuery("SELECT * FROM new_table_shopping WHERE listname == ? ", new String[] {listname});
			// On an empty cursor this move fails, which is why the count check below guards the
			// do/while, since its body reads the current row before moveToNext is ever tested.
			c.moveToPosition(0);
			result=new String[c.getCount()][8];

			int x=0;

			if(c.getCount()>0)
			{
				// Columns are looked up by name, so the result does not depend on the position
				// SELECT * gives each column.
				int Column1 = c.getColumnIndex("id");
				int Column2 = c.getColumnIndex("listname");
				int Column3 = c.getColumnIndex("article");
				int Column4 = c.getColumnIndex("quantite");
				int Column5 = c.getColumnIndex("prix"); 
				int Column6 = c.getColumnIndex("coche");
				int Column7 = c.getColumnIndex("magasin");
				int Column8 = c.getColumnIndex("reserve");

				do 
				{
					result[x][0]=c.getString(Column1);
					result[x][1]=c.getString(Column2);
					result[x][2]=c.getString(Column3);
					result[x][3]=c.getString(Column4);
					result[x][4]=c.getString(Column5);
					result[x][5]=c.getString(Column6);
					result[x][6]=c.getString(Column7);
					result[x][7]=c.getString(Column8);
					x++;
				} while (c.moveToNext());

			}
		} 
		finally 
		{
			if (myDB != null) 
			{
				if(c!=null)
				{
					c.close();
				}
				myDB.close();
			}
		}
		return result;
	}






	/**
	 * Walks the first taille entries of two parallel arrays: where op_id holds the "effacer"
	 * marker, the row whose id is in liste_op at the same index is deleted. Both arrays must have
	 * at least taille entries. The database is opened and closed once per deleted row.
	 */
	public static void effaceOrphelins(Context context,int taille,String[]op_id,String[]liste_op)
	{
		for(int i=0;i<taille;i++)
		{
			if(op_id[i]=="effacer")
			{
				Log.d(TAG,"a effacer id de liste_article_orphelins["+i +"]="+ liste_op[i]);
				SQLiteDatabase myDB = null;
				try
				{
					myDB = context.openOrCreateDatabase("new_base_shopping", Context.MODE_PRIVATE, null);
					Log.d(TAG,"base ouverte pour menu_gerer_articles");
					myDB.execSQL("DELETE FROM new_table_shopping WHERE id == ? ;", new String[] {liste_op[i]});
				}
				finally
				{
					if (myDB != null) 
					{   
						myDB.close();
						Log.d(TAG,"base ferme pour efface_liste()");
					}   
				}
			}
		}

	}




	/**
	 * Does not delete the row: it blanks listname and reserve for the id in data[position][0], so
	 * the row leaves every named list but stays in the table, where recupereArticleExistants can
	 * still offer it as a suggestion.
	 */
	public static void effaceUnArticleLocalParId(Context context,String[][] data,int position)
	{
		Log.d(TAG,"effaceUnArticleLocalParId articleid:"+data[position][0]);
		SQLiteDatabase myDB = null;
		try
		{
			myDB = context.openOrCreateDatabase("new_base_shopping", Context.MODE_PRIVATE, null);
			// The id is parsed to an Integer and bound as a number; a non-numeric id throws
			// NumberFormatException after the database has opened, and finally still closes it.
			myDB.execSQL("UPDATE  new_table_shopping SET listname='', reserve='' WHERE id == ?",
					new Integer[] {Integer.parseInt(data[position][0])});
		}
		finally
		{
			if (myDB != null) 
			{   
				myDB.close();
			}   
		}

	}


	/**
	 * Marks the row with reserve 'd' instead of removing it. returnDisplayData then hides it,
	 * EffaceUneListe's soft path leaves its list name alone, and returnArticleWitoutYesInSync
	 * still returns it because 'd' is not 'y'.
	 */
	public static void effaceUnArticleLocalMaisEnAttenteDeConfirmationOnline(Context context,String[][] data,int position)
	{
		Log.d(TAG,"effaceUnArticleLocalMaisEnAttenteDeConfirmationOnline articleid:"+data[position][0]);	    	
		SQLiteDatabase myDB = null;
		try
		{
			myDB = context.openOrCreateDatabase("new_base_shopping", Context.MODE_PRIVATE, null);
			myDB.execSQL("UPDATE  new_table_shopping SET reserve='d'  WHERE id == ?",
					new Integer[] {Integer.parseInt(data[position][0])});
		}
		finally
		{
			if (myDB != null) 
			{   
				myDB.close();

			}   
		}

	}





	/**
	 * Matches by list name and article name rather than by id, so every row of that list with the
	 * same article name gets the new values. For example, two "milk" rows on one list both receive
	 * the new quantity and price.
	 */
	public static void UpdateUnArticleSansId(Context context,String article,String quantite,String prix,String coche,String magasin,String sync,String listname)
	{
		SQLiteDatabase myDB = null;
		try
		{
			myDB = context.openOrCreateDatabase("new_base_shopping", Context.MODE_PRIVATE, null);
			// The article is bound twice, first as the value written back and then as the match
			// key, so the statement cannot rename an article.
			myDB.execSQL("UPDATE  new_table_shopping SET article=?, quantite=?, prix=?,coche=?, magasin=?,reserve=?  WHERE listname == ? AND article == ?",
					new String[] {article,quantite,prix,coche,magasin,sync,listname,article});

			Log.d(TAG,"UpdateUnArticleSansId article:"+article +" sur liste:" + listname);
		}
		finally
		{
			if (myDB != null) 
			{   
				myDB.close();
			}   
		}
	}






	/**
	 * Updates one row by id and leaves coche unchanged. The parameters arrive as quantite then
	 * article, which is not the column order used by readDatabase rows, so callers must pass them
	 * in this order.
	 */
	public static void UpdateUnArticleParId(Context context,String quantite,String article,String prix,String magasin,String sync,String id)
	{
		SQLiteDatabase myDB = null;
		try
		{
			myDB = context.openOrCreateDatabase("new_base_shopping", Context.MODE_PRIVATE, null);
			Log.d(TAG,"base ouverte pour editer un article 2");
			myDB.execSQL("UPDATE  new_table_shopping SET quantite=? ,article=? , prix=? , magasin=?, reserve=?  WHERE id == ? ",new String[] 
							{quantite,article,prix,magasin,sync,id});

		}
		finally
		{
			if (myDB != null) 
			{   
				myDB.close();				
			}   
			Log.d(TAG,"base ferme pour editer un article 2");
		}
	}




	/**
	 * With completement true, every row of the list is deleted. Otherwise rows are only detached
	 * by blanking their list name, and rows marked 'd' keep it so their pending deletion still
	 * belongs to the list.
	 */
	public static void EffaceUneListe(Context context,String listname,boolean completement)
	{
		SQLiteDatabase myDB = null;
		int i=0;
		Cursor c = null;

		try {
			myDB= context.openOrCreateDatabase ("new_base_shopping", Context.MODE_PRIVATE,null);

			if(completement)
			{
				Log.d(TAG,"base ouverte pour efface_liste() completement");
				myDB.execSQL("DELETE FROM new_table_shopping WHERE listname == ? ;", new String[] {listname});
			}
			else
			{	Log.d(TAG,"base ouverte pour efface_liste() PAS completement");
			// In SQL, reserve != 'd' is NULL rather than true when reserve is NULL, so without the
			// IS NULL test, unsynced rows with no marker would not be detached.
			myDB.execSQL("UPDATE  new_table_shopping SET listname=''  WHERE listname == ? and (reserve IS NULL or reserve != 'd') ", new String[] {listname});
			}
			Log.d(TAG,"Efface la liste");
		}
		finally
		{
			if (myDB != null) 
			{
				if(i!=0)
				{
					c.close();	  
				}
				myDB.close();				
				Log.d(TAG,"base ferme pour efface_liste()");
			}   
		}
	}




	/**
	 * The old name is read from the "last_list" preference, falling back to the default list name
	 * resource, and every row carrying it is renamed. The preference is only read here, so it
	 * still holds the old name after this call.
	 */
	public static void renommerUneListe(Context context,String new_list_name)
	{
		SharedPreferences preference=PreferenceManager.getDefaultSharedPreferences(context);
		String old_list_name=preference.getString("last_list", context.getString(R.string.default_list_name));

		SQLiteDatabase myDB1 = null;
		try
		{
			myDB1 = context.openOrCreateDatabase("new_base_shopping", Context.MODE_PRIVATE, null);
			Log.d(TAG,"base ouverte pour renommer_liste:"+old_list_name +" en:"+new_list_name);
			myDB1.execSQL("UPDATE  new_table_shopping SET listname=? WHERE listname == ? ", new String[] {new_list_name,old_list_name});
		}
		finally
		{
			if (myDB1 != null) 
			{
				myDB1.close();				
			}   
			Log.d(TAG,"base ferme pour renommer_liste");
		}
	}





	/**
	 * Reports whether a read-only open of the database file at a fixed path succeeds. openDatabase
	 * throws SQLiteException when it cannot open the file; that is caught, checkDB stays null, and
	 * the method returns false.
	 */
	public static boolean doesNewDatabaseExist()
	{
		SQLiteDatabase checkDB = null;
		try{
			checkDB = SQLiteDatabase.openDatabase("data/data/com.elmeren.shopping_list/databases/new_base_shopping", null, SQLiteDatabase.OPEN_READONLY);
			checkDB.close(); 
		}
		catch(SQLiteException e)
		{
		}
		finally
		{
			if (checkDB != null) 
			{   
				checkDB.close();
			}
			Log.d(TAG,"base ferme pour doesNewDatabaseExist");
		}
		// True only when openDatabase returned a handle, which happens only if the open succeeded.
		return checkDB != null ? true : false;
	}


	/**
	 * Copies the raw database file byte for byte into a "shopping" folder on external storage,
	 * replacing any earlier backup of the same name. Nothing is returned and I/O errors are only
	 * printed, so the caller cannot tell whether a backup was written.
	 */
	public static void copyToSd()
	{

		Log.d(TAG,"DatabaseToSd() debut");
		if(doesNewDatabaseExist())
		{ 
			String fullSdPath=Environment.getExternalStorageDirectory().getAbsolutePath() +"/shopping/";
			File sd = new File(fullSdPath); 
			// mkdirs returns false when the folder already exists, so its result is ignored and
			// the canWrite check below decides whether to copy.
			sd.mkdirs();
			File data = Environment.getDataDirectory(); 
			if(sd.canWrite())
			{ 
				Log.d(TAG,"DatabaseToSd() on peut ecrire sur:"+sd); 
				// java.io.File collapses the repeated separators, so this resolves to
				// data/com.elmeren.shopping_list/databases/new_base_shopping under the data
				// directory.
				String currentDBPath = "//data//com.elmeren.shopping_list//databases//new_base_shopping"; 
				String backupDBPath = "new_base_shopping"; 
				File currentDB = new File(data, currentDBPath); 
				File backupDB = new File(sd, backupDBPath); 
				if (currentDB.exists())
				{ 
					// try-with-resources closes both channels even when the transfer throws, and
					// opening the FileOutputStream truncates any existing backup first.
					try (FileChannel src = new FileInputStream(currentDB).getChannel();
							FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
						dst.transferFrom(src, 0, src.size());
						Log.d(TAG,"DatabaseToSd() Sauvegardé");
					} 
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
				else
				{
					Log.d(TAG,"DatabaseToSd() elle n'existe pas a l'endroit:"+currentDB);
				}
			} 
			else
			{ 
				Log.d(TAG,"DatabaseToSd() on ne peut pas ecrire"); 
			}
		}
		else
		{
			Log.d(TAG,"DatabaseToSd() pas de base à sauvegarder");
		}

		Log.d(TAG,"DatabaseToSd() fin");
	}




	/**
	 * Sets the checked value of one row, with the id parsed and bound as an integer; a non-numeric
	 * id throws NumberFormatException. Any string is accepted, and the grouped orderings in
	 * returnDisplayData sort rows by this value as text.
	 */
	public static void changeValeurDeCoche(Context context , String id,String coche_valeur)
	{
		SQLiteDatabase myDB = null;
		try
		{
			myDB = context.openOrCreateDatabase("new_base_shopping", Context.MODE_PRIVATE, null);   			
			Log.d(TAG,"base ouverte pour changer coché");
			myDB.execSQL("UPDATE new_table_shopping SET coche=? WHERE id == ?;",
					new Object[] {coche_valeur, Integer.parseInt(id)});
		}
		finally
		{
			if (myDB != null) 
			{   
				myDB.close();

			}   
			Log.d(TAG,"base ferme pour changer coché");
		}
	}




	/**
	 * Suggests earlier articles from every list, including detached rows, whose name contains
	 * afiltre. For example, "mil" becomes "%mil%" and matches "Milk", since SQLite LIKE ignores
	 * ASCII case. An empty filter becomes "%%" and matches every non-null article.
	 */
	public static String[][] recupereArticleExistants(Context context,String afiltre)
	{
		String pattern='%' + afiltre+'%';
		SQLiteDatabase myDB = null;
		Cursor c = null;
		String[][] liste_de_tout_les_articles_separe;

		try 
		{
			myDB= context.openOrCreateDatabase ("new_base_shopping", Context.MODE_PRIVATE,null);
			Log.d(TAG,"base ouverte pour "+ "recupereArticleExistants()");
			// DISTINCT applies to the whole triple, so one article recorded with two different
			// prices or shops comes back as two rows.
			c = myDB.rawQuery("SELECT DISTINCT article,prix,magasin FROM new_table_shopping WHERE article LIKE ? ", new String[] {pattern});
			c.moveToPosition(0);
			// Each row has four slots, but only the first three are filled (article, price, shop),
			// so index 3 is always null.
			liste_de_tout_les_articles_separe =new String[c.getCount()][4];
			int z=0;

			if(c.getCount()>0)
			{
				int Column3 = c.getColumnIndex("article");
				int Column5 = c.getColumnIndex("prix"); 
				int Column7 = c.getColumnIndex("magasin");
				do 
				{
					String monarticle = c.getString(Column3);
					String monprix = c.getString(Column5);
					String monmagasin = c.getString(Column7);
					liste_de_tout_les_articles_separe[z][0]=monarticle;
					liste_de_tout_les_articles_separe[z][1]=monprix;
					liste_de_tout_les_articles_separe[z][2]=monmagasin;
					z++;
				}	while (c.moveToNext());
			}
		} 
		finally 
		{
			if (myDB != null) 
			{
				if(c!=null)
				{
					c.close();	  
				}
				myDB.close();
			}
		}
		return liste_de_tout_les_articles_separe;
	}


	/**
	 * Swaps the contents of two rows while each keeps its id, so orderings by id show the two
	 * items exchanged; listname is not swapped. The caller's results array is then updated to
	 * match, so it need not be reread. Example: results[2] is id 7 "bread" and results[0] is id 3
	 * "milk"; afterwards id 3 holds bread and id 7 holds milk, and results[0] shows bread under id
	 * 3.
	 */
	public static void echangeLignesDansBase(Context context,String[][]results,int pos_cible,int pos_actu)
	{
		Log.d(TAG,"position voulu:"+pos_cible );        		

		SQLiteDatabase myDB = null;
		try
		{
			myDB= context.openOrCreateDatabase ("new_base_shopping", Context.MODE_PRIVATE,null);
			Log.d(TAG,"base ouverte pour echange de ligne");


			// Both UPDATEs read their values from the array before it is modified, so the second
			// statement still sees the target's old data; the in-memory swap must stay after them.
			myDB.execSQL("UPDATE new_table_shopping SET article = ?, quantite=? , prix=? ,coche=?, magasin=?, reserve=? WHERE id == ?",
					new String[] {results[pos_actu][2],results[pos_actu][3],results[pos_actu][4],results[pos_actu][5],results[pos_actu][6],results[pos_actu][7],results[pos_cible][0]});


			myDB.execSQL("UPDATE new_table_shopping SET article = ?, quantite=? , prix=? ,coche=?, magasin=?, reserve=? WHERE id == ?",
					new String[] {results[pos_cible][2],results[pos_cible][3],results[pos_cible][4],results[pos_cible][5],results[pos_cible][6],results[pos_cible][7],results[pos_actu][0]});


			// Copies of the current row's values, kept before the slots below overwrite them.
			String article		= results[pos_actu][2];
			String quantite		= results[pos_actu][3];
			String prix 		= results[pos_actu][4];
			String coche 		= results[pos_actu][5];
			String magasin 		= results[pos_actu][6];
			String sync 		= results[pos_actu][7];


			results[pos_actu][2]=results[pos_cible][2];
			results[pos_actu][3]=results[pos_cible][3];
			results[pos_actu][4]=results[pos_cible][4];
			results[pos_actu][5]=results[pos_cible][5];
			results[pos_actu][6]=results[pos_cible][6];
			results[pos_actu][7]=results[pos_cible][7];

			results[pos_cible][2]=article;
			results[pos_cible][3]=quantite;
			results[pos_cible][4]=prix;
			results[pos_cible][5]=coche;
			results[pos_cible][6]=magasin;
			results[pos_cible][7]=sync;

		} 
		finally 
		{
			if (myDB != null) 
			{
				myDB.close();
			}
			Log.d(TAG,"base ferme pour echange de ligne");
		} 

	}




	/**
	 * Builds the rows to display for the list named by tool.returnActualListName, using the
	 * "order" preference (0 to 7) and the "check_group_coche" preference. Rows marked 'd' are
	 * skipped, the visible count is saved in preferences, and each row gets nine slots, the last
	 * being a subtotal. Order values outside 0 to 7 run no query and leave c null.
	 */
	public static String[][] returnDisplayData(Context context)
	{  
		Log.d(TAG,"returnDisplayData()");
		SharedPreferences preference=PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor preference_editor = preference.edit();


		int order =preference.getInt("order", 0);
		boolean group_check=preference.getBoolean("check_group_coche", false);
		String listname =tool.returnActualListName(context);


		Log.d(TAG,"returnDisplayData() on va recup la liste:"+listname);


		Cursor c = null;
		SQLiteDatabase myDB = null;

		String[][] results = null;

		try {
			myDB= context.openOrCreateDatabase ("new_base_shopping", Context.MODE_PRIVATE,null);


			// Even values sort ascending and odd values descending, by id for 0/1, by lowercased
			// article for 2/3, by price for 4/5 and by shop for 6/7. With grouping on, coche comes
			// first and stays ascending, and DESC applies only to the second key. Prices compare
			// as text, not as numbers.
			switch(order){
			case 0:
				Log.d(TAG,"returnDisplayData() case 0");
				if(group_check)
				{
					c = myDB.rawQuery("SELECT * FROM new_table_shopping WHERE listname == ? ORDER BY coche, id  " , new String[] {listname});
				}
				else
				{
					c = myDB.rawQuery("SELECT * FROM new_table_shopping WHERE  listname == ? ORDER BY id  " , new String[] {listname});
				}
				break;
			case 1:
				Log.d(TAG,"returnDisplayData() case 1");
				if(group_check)
				{
					c = myDB.rawQuery("SELECT * FROM new_table_shopping WHERE listname == ? ORDER BY coche, id DESC",new String[] {listname});
				}
				else
				{
					c = myDB.rawQuery("SELECT * FROM new_table_shopping WHERE listname == ? ORDER BY id DESC",new String[] {listname});
				}
				break;

			case 2:
				Log.d(TAG,"returnDisplayData() case 2");
				if(group_check)
				{
					c = myDB.rawQuery("SELECT * FROM new_table_shopping WHERE listname == ? ORDER BY coche, LOWER(article)  ",new String[] {listname});
				}
				else
				{
					c = myDB.rawQuery("SELECT * FROM new_table_shopping WHERE listname == ? ORDER BY LOWER(article)  ",new String[] {listname});
				}
				break;

			case 3:
				Log.d(TAG,"returnDisplayData() case 3");
				if(group_check)
				{
					c = myDB.rawQuery("SELECT * FROM new_table_shopping WHERE listname == ? ORDER BY coche, LOWER(article) DESC  " ,new String[] {listname});
				}
				else
				{
					c = myDB.rawQuery("SELECT * FROM new_table_shopping WHERE listname == ? ORDER BY LOWER(article) DESC  " ,new String[] {listname});
				}
				break;			

			case 4:
				if(group_check)
				{
					c = myDB.rawQuery("SELECT * FROM new_table_shopping WHERE listname == ? ORDER BY coche, LOWER(prix)  " ,new String[] {listname});
				}
				else
				{
					c = myDB.rawQuery("SELECT * FROM new_table_shopping WHERE listname == ? ORDER BY LOWER(prix)  " ,new String[] {listname});
				} 
				break;

			case 5:
				if(group_check)
				{
					c = myDB.rawQuery("SELECT * FROM new_table_shopping WHERE listname == ? ORDER BY coche, LOWER(prix) DESC",new String[] {listname});
				}
				else
				{
					c = myDB.rawQuery("SELECT * FROM new_table_shopping WHERE listname == ? ORDER BY LOWER(prix) DESC",new String[] {listname});
				}
				break;	

			case 6:
				if(group_check)
				{
					c = myDB.rawQuery("SELECT * FROM new_table_shopping WHERE listname == ? ORDER BY coche, LOWER(magasin)  " , new String[] {listname});
				}
				else
				{
					c = myDB.rawQuery("SELECT * FROM new_table_shopping WHERE listname == ? ORDER BY LOWER(magasin)  ", new String[] {listname});
				}
				break;

			case 7:
				if(group_check)
				{
					c = myDB.rawQuery("SELECT * FROM new_table_shopping WHERE listname == ? ORDER BY coche, LOWER(magasin) DESC", new String[] {listname});
				}
				else
				{
					c = myDB.rawQuery("SELECT * FROM new_table_shopping WHERE listname == ? ORDER BY LOWER(magasin) DESC", new String[] {listname});
				}
				break;
			}



			if(c!=null)
			{
				Log.d(TAG,"dataToDisplay pas null:" + c.getCount());

				// A first pass counts the visible rows so the result array can be sized exactly,
				// with no gaps where 'd' rows are skipped.
				int nombre_articles_a_afficher=0;
				c.moveToPosition(0);
				int reserveColumn=c.getColumnIndex("reserve");				
				if(c.getCount()>0)
				{
					do
					{
						String sync = c.getString(reserveColumn);
						if(sync == null)
						{
							nombre_articles_a_afficher++;
						}
						else if(sync.equals("d"))
						{
							// deleted locally, waiting for online confirmation: not shown
						}
						else
						{
							nombre_articles_a_afficher++;
						}

					}
					while (c.moveToNext());
				}
				Log.d(TAG,"nombre_articles_a_afficher:"+nombre_articles_a_afficher);
				// commit writes synchronously, so the stored count is in place before this method
				// returns its rows.
				preference_editor.putInt("NombreArticlesAAfficher", nombre_articles_a_afficher);
				preference_editor.commit();


				// Allocated even when the count is zero, so a list with no visible rows yields an
				// empty array rather than null.
				results=new String[nombre_articles_a_afficher][9];
				// Rewinds the cursor for the second pass, which fills the rows.
				c.moveToPosition(0);


				if(nombre_articles_a_afficher>0)
				{
					Log.d(TAG,"dataToDisplay contient "+ nombre_articles_a_afficher+	" row");  


					int z=0;

					int idColumn=c.getColumnIndex("id");  
					int quantiteColumn=c.getColumnIndex("quantite");  
					int articleColumn=c.getColumnIndex("article");
					int prixColumn=c.getColumnIndex("prix");
					int cocheColumn=c.getColumnIndex("coche");
					int magasinColumn=c.getColumnIndex("magasin");


					do 
					{
						float leprix;
						float laquantite_float;
						float sous_total;
						String myId_string=""+c.getString(idColumn);


						String les_articles = c.getString(articleColumn);		
						String laquantite_s = c.getString(quantiteColumn);
						String leprix_s = c.getString(prixColumn);
						String coche=c.getString(cocheColumn);
						String magasin=c.getString(magasinColumn);						
						String sync= c.getString(reserveColumn);


						if(sync == null)
						{
							results[z][0]=myId_string;
							// Uses the list name that was queried rather than the row's column;
							// the WHERE clause makes the two equal.
							results[z][1]=listname;
							results[z][2]=les_articles;
							results[z][3]=laquantite_s;
							results[z][4]=leprix_s;
							results[z][5]=coche;
							results[z][6]=magasin;
							results[z][7]=sync;
							Log.d(TAG,"dataToDisplay"+"  reserve null:" + les_articles);
							Log.d(TAG,"dataToDisplay"+"  coche:" + coche);
							// An empty price leaves slot 8 null, while an empty quantity counts as
							// 1. A price or quantity that is not a valid number makes
							// Float.parseFloat throw, and the exception leaves the method after
							// finally closes the database.
							if(leprix_s.equals(""))
							{
							}
							else
							{
								if(laquantite_s.equals(""))
								{
									leprix=Float.parseFloat(leprix_s);
									sous_total=leprix*1;								
								}
								else
								{									
									leprix=Float.parseFloat(leprix_s);
									laquantite_float=Float.parseFloat(laquantite_s);

									sous_total=leprix*laquantite_float;
								}
								// rounded to two decimals
								sous_total=Math.round(sous_total*100)/100f;
								// Example: price "1.333" and quantity "3" give 3.999;
								// Math.round(399.9) is 400, and 400/100f is 4.0, so the slot holds
								// "4.0".
								results[z][8]=""+sous_total;
							}
							z++;
						}
						else if(sync.equals("d"))
						{
							// deleted locally, waiting for online confirmation: not shown
						}
						else
						{
							// Rows whose marker is set but is not 'd' are filled exactly like
							// unmarked rows, including the same subtotal rule.
							results[z][0]=myId_string;
							results[z][1]=listname;
							results[z][2]=les_articles;
							results[z][3]=laquantite_s;
							results[z][4]=leprix_s;
							results[z][5]=coche;
							results[z][6]=magasin;
							results[z][7]=sync;
							Log.d(TAG,"dataToDisplay"+"  article PAS null:" + les_articles);
							if(leprix_s.equals(""))
							{
							}
							else
							{

								if(laquantite_s.equals(""))
								{
									leprix=Float.parseFloat(leprix_s);
									sous_total=leprix*1;								
								}
								else
								{									
									leprix=Float.parseFloat(leprix_s);
									laquantite_float=Float.parseFloat(laquantite_s);

									sous_total=leprix*laquantite_float;
								}

								// rounded to two decimals
								sous_total=Math.round(sous_total*100)/100f;
								results[z][8]=""+sous_total;
							}
							z++;
						}
					} 
					while (c.moveToNext());
				}
			}
			else
			{
				Log.d(TAG,"dataToDisplay EST NULL !!!!!!");
			}

		} 
		finally 
		{
			if (myDB != null) 
			{
				if(c!=null)
				{
					c.close();	  
				}
				myDB.close();
			}
		}

		Log.d(TAG,"on va return a affficher:"+results.toString());
		return results;
	}



	/**
	 * Returns null when the list has no such article. Otherwise it returns [article, quantite,
	 * prix, coche, magasin] from the last matching row the cursor yields, since each pass of the
	 * loop overwrites the array. This index order differs from the full rows returned by
	 * readDatabase.
	 */
	public static String[] returnArticleIfExist(Context context, String listname, String article)
	{
		String[] data=null;
		SQLiteDatabase myDB = null;
		Cursor c = null;
		try {
			myDB= context.openOrCreateDatabase ("new_base_shopping", Context.MODE_PRIVATE,null);
			c = myDB.rawQuery("SELECT * FROM new_table_shopping WHERE listname == ? and article == ? ",new String[] {listname,article});
			if(c!=null)
			{
				if(c.getCount()>0)
				{				  

					c.moveToPosition(0);
					data = new String[5];

					int quantitecolumn=c.getColumnIndex("quantite");
					int articlecolumn=c.getColumnIndex("article");
					int prixcolumn=c.getColumnIndex("prix");
					int cochecolumn=c.getColumnIndex("coche");
					int magasincolumn=c.getColumnIndex("magasin");


					do 
					{	  
						data[0] = c.getString(articlecolumn);
						data[1] = c.getString(quantitecolumn);
						data[2] = c.getString(prixcolumn);
						data[3] = c.getString(cochecolumn);		
						data[4] = c.getString(magasincolumn);  
					} 
					while (c.moveToNext());
				}
			}
		} 
		finally 
		{
			if (myDB != null) 
			{
				if(c!=null)
				{
					c.close();
				}
				myDB.close();
			}
		}
		return data;
	}





	/**
	 * Counts every row with this list name, including rows marked 'd', so the total can exceed the
	 * NombreArticlesAAfficher count stored by returnDisplayData; no rows gives 0.
	 */
	public static int returnNumberOfArticleInThisList(Context context, String listname)
	{
		int i=0;
		SQLiteDatabase myDB = null;
		Cursor c = null;

		try {
			myDB= context.openOrCreateDatabase ("new_base_shopping", Context.MODE_PRIVATE,null);
			c = myDB.rawQuery("SELECT * FROM new_table_shopping WHERE listname == ? ",new String[] {listname});
			if(c!=null)
			{
				if(c.getCount()>0)
				{			
					i = c.getCount();
				}
			}
		} 
		finally 
		{
			if (myDB != null) 
			{
				if(c!=null)
				{
					c.close();
				}
				myDB.close();
			}
		}
		return i;
	}

	/**
	 * Returns the list's rows whose reserve is anything but 'y', including NULL (through IS NULL)
	 * and 'd'. Rows have nine slots, with index 8 left null. When nothing matches the result is
	 * null, not an empty array.
	 */
	public static String[][] returnArticleWitoutYesInSync(Context context, String listname)
	{
		Log.e(TAG, "returnArticleWitoutYesInSync() dans liste:" + listname); 
		String y="y";
		String[][] articles_without_yes=null;
		SQLiteDatabase myDB = null;
		Cursor c = null;

		try {
			myDB= context.openOrCreateDatabase ("new_base_shopping", Context.MODE_PRIVATE,null);

			c = myDB.rawQuery("SELECT * FROM new_table_shopping WHERE listname == ? and (reserve IS NULL or reserve != ?)  ",new String[] {listname,y});
			if(c!= null)
			{
				Log.d(TAG, "returnArticleWitoutYesInSync() c n'est pas null"); 
				if(c.getCount()>0)
				{
					Log.d(TAG, "returnArticleWitoutYesInSync() c est supperieur à 0"); 
					c.moveToPosition(0);


					articles_without_yes=new String[c.getCount()][9];


					int i = 0;
					int idcolumn=c.getColumnIndex("id");
					int quantitecolumn=c.getColumnIndex("quantite");
					int articlecolumn=c.getColumnIndex("article");
					int prixcolumn=c.getColumnIndex("prix");
					int cochecolumn=c.getColumnIndex("coche");
					int magasincolumn=c.getColumnIndex("magasin");	
					int synccolumn=c.getColumnIndex("reserve");

					do 
					{
						String an_id="" + c.getString(idcolumn);
						String article = c.getString(articlecolumn);
						String quantite = c.getString(quantitecolumn);
						String prix = c.getString(prixcolumn);
						String coche =c.getString(cochecolumn);
						String magasin =c.getString(magasincolumn);
						String sync =c.getString(synccolumn);

						articles_without_yes[i][0]=an_id;
						articles_without_yes[i][1]=listname;
						articles_without_yes[i][2]=article;
						articles_without_yes[i][3]=quantite;
						articles_without_yes[i][4]=prix;
						articles_without_yes[i][5]=coche;
						articles_without_yes[i][6]=magasin;
						articles_without_yes[i][7]=sync;

						Log.d(TAG, "returnArticleWitoutYesInSync() trouve article:" + article); 
						i++;
					} 
					while (c.moveToNext());
				}
			}
		} 
		finally 
		{
			if (myDB != null) 
			{
				if(c!=null)
				{
					c.close();
				}
				myDB.close();
			}
		}
		return articles_without_yes;
	}





	/**
	 * Looks up the reserve value of a row matching all five strings exactly and returns the value
	 * from the last match. It returns "" when no row matches, but null when a matching row has a
	 * NULL reserve, so callers can tell the two cases apart.
	 */
	public static String returnSyncValueFromOneArticle(Context context,String listname, String article, String quantite, String prix,String magasin)
	{

		Log.d(TAG, "returnSyncValueFromOneArticle()");
		String sync_value="";
		SQLiteDatabase myDB = null;
		Cursor c = null;

		try {
			myDB= context.openOrCreateDatabase ("new_base_shopping", Context.MODE_PRIVATE,null);

			// Comparisons with == never match a NULL column, so rows with a NULL price or shop are
			// never found here.
			c = myDB.rawQuery("SELECT reserve FROM new_table_shopping WHERE listname == ? and article == ? and quantite == ? and prix == ? and magasin == ?  " ,new String[] {listname,article,quantite,prix,magasin});

			if(c!= null && c.getCount()>0)
			{
				c.moveToPosition(0);
				int synccolumn=c.getColumnIndex("reserve");
				do
				{
					sync_value=c.getString(synccolumn) ;
				} 
				while (c.moveToNext());

			}
		} 
		finally 
		{
			if (myDB != null) 
			{
				if(c!=null)
				{
					c.close();
				}
				myDB.close();
			}
		}
		return sync_value;
	}

}

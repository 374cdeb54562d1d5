package com.elmeren.shopping_list.online;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elmeren.shopping_list.R;
import com.elmeren.shopping_list.ShoppingConstants;
import com.elmeren.shopping_list.fonctions.tool;
import com.elmeren.shopping_list.shopping_list;

public class OnlineTool implements ShoppingConstants{
	private static final String TAG = "OnlineTool";
	private static final int MSG_DISMISS = 0;
	private static final int MSG_SHOW = 1;
	
	public static void onclickSaveListOnline(final Context context) {
		Log.d(TAG, "onclickOnline()");
		
		
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Patientez...");
		progressDialog.show();
		
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what){
				case MSG_SHOW:	
					Log.d(TAG,"Handler message show");
					if(progressDialog.isShowing())
						progressDialog.dismiss();
					
					OnlineDialogbox.showOnlineManageMyList(context,(Boolean) msg.obj);
					
					break;
				case MSG_DISMISS:
					break;
				}
			}
		};
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				final SharedPreferences preference =PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = preference.edit();
				//Si il n'y a pas de liste de notre coté (pas de liste share)
				if(tool.returnMySharedListName(context).equals("")){
					Log.d(TAG, "Pas de list partag\u00e9 enregistr\u00e9, on va verifier en ligne");
					//on vérifie en ligne
					if(OnlineUserDatabase.doesIdExist(context)){
						//Un liste partagé est deja enregistré en ligne
						Log.d(TAG, "On a trouv\u00e9 la liste:"+tool.returnMySharedListName(context));
						Message msg= handler.obtainMessage(MSG_SHOW,true);
						handler.sendMessage(msg);
					}else{
						//Aucune liste enregistré.
						Log.d(TAG, "On n'a pas trouv\u00e9 de liste partag\u00e9 non plus");
						Message msg= handler.obtainMessage(MSG_SHOW,false);
						handler.sendMessage(msg);
					}
				}else{
					//Il y a une liste enregistré dans le télphone
					Log.d(TAG, "On a deja une liste partag\u00e9 d'apr\u00e8s le ce que le phone dit");
					Message msg= handler.obtainMessage(MSG_SHOW,true);
					handler.sendMessage(msg);
				}
			}
		}).start();

	}
	
	public static void syncMyList(Context context){
		Log.d(TAG, "-syncMyList()-");
		String phoneId=returnPhoneIdFromListIfOnline(context);
		if(!phoneId.equals("")){
			if(! phoneId.equals(Device.getUniqueId(context)) ){
				//Alors il y a une liste partagé registrée à un autre télphone
				Log.d(TAG, "syncMyList() c'est la liste de l'autre ");
				//On va verifier que le phone_id lié à cette liste n'a pas été changer.
				if(!OnlineUserDatabase.doesIdAndListnameExist(context, phoneId, tool.returnActualListName(context))){

					//Alors ce n'est pas le phone_id stocker qui est enregistre en ligne avec cette liste.
					//On va la supprimer et prendre la liste enregistrée en ligne pour ce phone_id
					tool.saveOtherSharedListName(context, "");
					String newOtherList = OnlineUserDatabase.returnOtherListname(context, tool.returnOtherPhoneId(context));
					tool.saveOtherSharedListName(context, newOtherList);
					OnlineListDatabase.downloadListOnline(context, tool.returnOtherPhoneId(context), newOtherList);
				}else{
					// On va downloader la liste de l'autre télphone
					Log.d(TAG, "syncMyList() on va download/rafraichir la liste de l'autre");
					OnlineListDatabase.correctArticleNotSyncIfNeed(context);
					OnlineListDatabase.downloadListOnline(context, phoneId, tool.returnActualListName(context));
				}
			}else{
				//Alors c'est ma liste qui est registrée
				Log.d(TAG, "syncMyList() on va download/rafraichir ma liste");
				OnlineListDatabase.correctArticleNotSyncIfNeed(context);
				OnlineListDatabase.downloadListOnline(context, phoneId, tool.returnActualListName(context));
			}

			
		}else{
			Log.d(TAG, "syncMyList() pas de phoneId trouv\u00e9 !");
			shopping_list.stopTimer();
			
		}
	}
	
	//retourne l'id_phone du choix de liste qui est online (ma liste ou une liste ou je m'abonne)
	//retourne un String vide si aucune des 2 listes est affichée ou si pas online
	public static String returnPhoneIdFromListIfOnline(Context context){
		String phoneId="";
 		if(tool.isonline(context)){
 			//On vérifie qu'une liste online existe
 			if(tool.doesOnlineListExist(context)){
 				String actualList=tool.returnActualListName(context);
 				//on regarde laquelle des listes online est affichée
 				if(actualList.equals(tool.returnMySharedListName(context))){
 					Log.d(TAG, "returnPhoneIdFromListIfOnline C'est ma list online qui est affich\u00e9");
 					phoneId=Device.getUniqueId(context);
 				}else if(actualList.equals(tool.returnOtherSharedListName(context))){
 					Log.d(TAG, "returnPhoneIdFromListIfOnline C'est la list online de l'autre qui est affich\u00e9");
 					phoneId=tool.returnOtherPhoneId(context);
 				}
 			}
		}else{
			Log.d(TAG, "returnPhoneIdFromListIfOnline va stopper le refresh thread");
 		}
 		return phoneId;
	}
	
	public static boolean isActualListAOnlineList(Context context){
		String actualList=tool.returnActualListName(context);
		return (actualList.equals(tool.returnMySharedListName(context)) || actualList.equals(tool.returnOtherSharedListName(context)));
	}
	
	public static void changeOnlineIconColor(final Context context,final boolean isGreen){
		Log.d(TAG, "-changeOnlineIconColor() isGreen:"+isGreen+"-");
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				TextView imageviewOnline= ((TextView) ((Activity) context).findViewById(R.id.txtviewOnline));
				imageviewOnline.setBackgroundDrawable(null);
				if(isGreen)
					imageviewOnline.setBackgroundResource(R.drawable.syn_green);
				else
					imageviewOnline.setBackgroundResource(R.drawable.syn_red);
			}
		});
	}
	
	public static void changeOnlineIconVisibility(final Context context, final boolean isVisible){
		Log.d(TAG, "-changeOnlineIcon() isVisible:"+isVisible+"-");
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				TextView imageviewOnline= ((TextView) ((Activity) context).findViewById(R.id.txtviewOnline));
				if(isVisible)
					imageviewOnline.setVisibility(View.VISIBLE);
				else{
					imageviewOnline.setVisibility(View.GONE);
				}
			}
		});
	}
	
}

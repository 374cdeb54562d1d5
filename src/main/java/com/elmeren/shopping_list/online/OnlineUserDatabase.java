/*
 * Wraps a single PHP endpoint with blocking HTTP POST calls that wait for the server's answer,
 * which is why OnlineTool calls doesIdExist from a worker thread. Two methods send an action, a
 * phone id and a list name to register or rename a shared list, then record that name locally as
 * mine or as the other phone's. Three methods send a doesIdExist lookup, read the whole reply as
 * text and parse it as a JSON array of phone_id and listname rows, where a reply of null means no
 * row. Failures are logged and turned into false, an empty string or nothing, never thrown to the
 * caller.
 */
package com.elmeren.shopping_list.online;

import android.content.Context;
import android.util.Log;

import com.elmeren.shopping_list.ShoppingConstants;
import com.elmeren.shopping_list.fonctions.tool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineUserDatabase implements ShoppingConstants{
	private static final String TAG = "OnlineUserDatabase";

	/**
	 * Returns true only when the server answered 200 and both local steps after it finished; the
	 * name is saved locally only after that 200, so a failed request leaves the phone without a
	 * shared list name.
	 */
	public static boolean registerNewSharedList(Context context, String ListNameToRegister ){

		Log.d("TAG","-registerNewSharedList:"+ListNameToRegister+"-");

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("action","registerNewSharedList"));
		nameValuePairs.add(new BasicNameValuePair("phone_id",Device.getUniqueId(context)));
		nameValuePairs.add(new BasicNameValuePair("listname",ListNameToRegister));

		//http post
		try{

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://www.shoplist.example/shop.php");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			// The connection manager is shut down before the status check, which reads only the
			// status line already held in the response.
			httpclient.getConnectionManager().shutdown();
			if(response.getStatusLine().getStatusCode()!=HttpStatus.SC_OK)
				throw new IOException(response.getStatusLine().toString());

			// The local name is stored before the list contents are uploaded under it, and an
			// exception from either step also makes the method return false even though the server
			// already accepted the name.
			tool.saveMySharedListName(context, ListNameToRegister);
			OnlineListDatabase.saveListOnline(context, ListNameToRegister);
			Log.d("TAG","phoneid:"+Device.getUniqueId(context)+" registered:"+ListNameToRegister);

		}
		catch(Exception e)
		{
			Log.e("TAG","Error in http connection "+e.toString());
			return false;
		}
		return true;
	}
	/**
	 * Unlike registration, this returns nothing and only logs errors, so callers cannot tell
	 * whether the rename reached the server or whether the local name changed.
	 */
	public static void updateSharedList(Context context, String ListNameToRegister, String deviceId){
		Log.d("TAG","-updateSharedList:"+ListNameToRegister+"-");

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("action","updateSharedList"));
		nameValuePairs.add(new BasicNameValuePair("phone_id",deviceId));
		nameValuePairs.add(new BasicNameValuePair("listname",ListNameToRegister));

		//http post
		try{

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://www.shoplist.example/shop.php");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			httpclient.getConnectionManager().shutdown();
			if(response.getStatusLine().getStatusCode()!=HttpStatus.SC_OK)
				throw new IOException(response.getStatusLine().toString());
			// The id sent decides which local slot changes: this phone's own id updates my shared
			// list name, and any other id updates the name of the list we follow.
			if(deviceId.equals(Device.getUniqueId(context)))
				tool.saveMySharedListName(context, ListNameToRegister);
			else
				tool.saveOtherSharedListName(context, ListNameToRegister);
			Log.d("TAG","phoneid:"+Device.getUniqueId(context)+" registered:"+ListNameToRegister);

		}
		catch(Exception e)
		{
			Log.e("TAG","Error in http connection "+e.toString());
		}
	}
	/**
	 * Returns true when the server holds a row for this phone, and as a side effect stores that
	 * row's list name as my shared list name; onclickSaveListOnline reads the name back right
	 * after a true result.
	 */
	public static boolean doesIdExist(Context context){
		Log.d(TAG, "doesIdExist deviceid: "+Device.getUniqueId(context));

		InputStream is = null;
		boolean erreur=false;
		String result = "";
		String recup_listname ="";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The lookup key is the request parameter name itself, with this phone's id as its value.
		nameValuePairs.add(new BasicNameValuePair("doesIdExist",Device.getUniqueId(context)));

		//http post
		try{

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://www.shoplist.example/shop.php");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		}
		catch(Exception e)
		{
			erreur=true;
			Log.e(TAG,"Error in http connection "+e.toString());
		}

		//convert response to string
		if(!erreur){
			// The try-with-resources closes the reader and with it the response stream; each line
			// gets a newline back, so result ends with an extra newline that trim removes below.
			try(BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF8"),8192)){
				StringBuilder sb = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}

				result=sb.toString();
			}
			catch(Exception e){
				erreur=true;
				Log.e(TAG,"Error converting result "+e.toString());
			}
		}

		//on analyse la réponse du serveur
		if(!erreur){
			Log.d(TAG,"result:"+result);
			// A literal null body, once surrounding whitespace is trimmed, means the server found
			// no row for the id.
			if(result.trim().equals("null")){
				Log.d(TAG,"phone_id existe pas");
				return false;
			}else{

				try{
					JSONArray jArray = new JSONArray(result);
					JSONObject json_data=null;

					String recup_phone_id="";
					// Each pass overwrites the two values, so only the last row is kept; for rows
					// {A, L1} then {A, L2} the saved name is L2.
					for(int i=0;i<jArray.length();i++){
						json_data = jArray.getJSONObject(i);
						recup_phone_id = json_data.getString("phone_id");
						recup_listname = json_data.getString("listname");
					}
					// With an empty array both values stay empty, so nothing is saved and the
					// method still returns true.
					if(!recup_phone_id.equals("") && !recup_listname.equals("")){
						Log.d(TAG, "listname("+recup_listname+")existe d'apres l'id du phone");
						tool.saveMySharedListName(context, recup_listname);
					}
					return true;
				}
				//Si la reponse ne peut pas etre traduite, on renvoi false (c'est pas bon signe...).
				//FIXME:On devrait peut etre plutot faire un message d'erreur du type serveur ou connexion internet niveau bdd.
				catch(JSONException e1){
					// getString also throws when a row lacks phone_id or listname, so such a row
					// gives false as well.
					Log.e(TAG, "phone_id existe pas, Error parsing data "+e1.toString());
				}
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Asks the server about phoneId, which may be another phone's, and returns true only if some
	 * row pairs that id with exactly ListnameToGet; syncMyList treats false as a sign that the
	 * followed phone now shares a different list.
	 */
	public static boolean doesIdAndListnameExist(Context context,String phoneId,String ListnameToGet){
		Log.d(TAG, "doesIdAndListnameExist() va tester phoneid:"+phoneId+" ListnameToGet:"+ListnameToGet);

		InputStream is = null;
		boolean erreur=false;
		String result = "";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("doesIdExist",phoneId));

		//http post
		try{

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://www.shoplist.example/shop.php");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		}
		catch(Exception e)
		{
			erreur=true;
			Log.e(TAG,"Error in http connection "+e.toString());
		}

		//convert response to string
		if(!erreur){
			try(BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF8"),8192)){
				StringBuilder sb = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}

				result=sb.toString();
			}
			catch(Exception e){
				erreur=true;
				Log.e(TAG,"Error converting result "+e.toString());
			}
		}

		//on analyse la réponse du serveur
		if(!erreur){
			Log.d(TAG,"result:"+result);
			if(result.trim().equals("null")){
				Log.d(TAG,"phone_id existe pas");
				return false;
			}else{

				try{
					JSONArray jArray = new JSONArray(result);
					JSONObject json_data=null;
					String recup_listname ="";

					
					// Seeded with a space rather than an empty string, though the loop overwrites
					// it before any comparison.
					String recup_phone_id=" ";
					for(int i=0;i<jArray.length();i++){
						json_data = jArray.getJSONObject(i);
						recup_phone_id = json_data.getString("phone_id");
						recup_listname = json_data.getString("listname");
						Log.d(TAG,"recup_phone_id:"+recup_phone_id+" recup_listname"+recup_listname);
						// The phone id is compared ignoring case and the list name exactly: for
						// phoneId AB12 and ListnameToGet Courses, a row {ab12, Courses} matches
						// but {AB12, courses} does not.
						if(recup_phone_id.toLowerCase().equals(phoneId.toLowerCase()) && recup_listname.equals(ListnameToGet)){
							Log.d(TAG, "l'id("+phoneId+") et la liste("+ListnameToGet+") existent, on peut downloader");
							return true;
						}
					}
					// Reached when the array is empty or no row matched both values.
					return false;
				}
				//Si la reponse ne peut pas etre traduite, on renvoi false (c'est pas bon signe...).
				//FIXME:On devrait peut etre plutot faire un message d'erreur du type serveur ou connexion internet niveau bdd.
				catch(JSONException e1){
					Log.e(TAG, "phone_id existe pas, Error parsing data "+e1.toString());
				}
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Returns the list name of the first row whose phone_id equals phoneId ignoring case, or an
	 * empty string when no row matches, the reply is null, or the request or parsing fails;
	 * callers cannot tell these cases apart.
	 */
	public static String returnOtherListname(Context context,String phoneId){
		Log.d(TAG, "returnOtherListname() va tester phoneid:"+phoneId);

		InputStream is = null;
		boolean erreur=false;
		String result = "";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("doesIdExist",phoneId));

		//http post
		try{

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://www.shoplist.example/shop.php");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		}
		catch(Exception e)
		{
			erreur=true;
			Log.e(TAG,"Error in http connection "+e.toString());
		}

		//convert response to string
		if(!erreur){
			try(BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF8"),8192)){
				StringBuilder sb = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}

				result=sb.toString();
			}
			catch(Exception e){
				erreur=true;
				Log.e(TAG,"Error converting result "+e.toString());
			}
		}

		//on analyse la réponse du serveur
		if(!erreur){
			Log.d(TAG,"result:"+result);
			if(result.trim().equals("null")){
				Log.d(TAG,"phone_id existe pas");
				return "";
			}else{

				try{
					JSONArray jArray = new JSONArray(result);
					JSONObject json_data=null;
					String recup_listname ="";

					
					String recup_phone_id=" ";
					for(int i=0;i<jArray.length();i++){
						json_data = jArray.getJSONObject(i);
						recup_phone_id = json_data.getString("phone_id");
						recup_listname = json_data.getString("listname");
						Log.d(TAG,"recup_phone_id:"+recup_phone_id+" recup_listname"+recup_listname);
						// Only the id is matched here, so the first row for that phone wins even
						// when the reply holds several rows for it.
						if(recup_phone_id.toLowerCase().equals(phoneId.toLowerCase())){
							Log.d(TAG, "l'id("+phoneId+") a comme liste:"+recup_listname);
							return recup_listname;
						}
					}
					return "";
				}
				//Si la reponse ne peut pas etre traduite, on renvoie une chaine vide (c'est pas bon signe...).
				//FIXME:On devrait peut etre plutot faire un message d'erreur du type serveur ou connexion internet niveau bdd.
				catch(JSONException e1){
					Log.e(TAG, "phone_id existe pas, Error parsing data "+e1.toString());
				}
				// A row missing either key also throws JSONException, so it ends here with an
				// empty string.
				return "";
			}
		}
		return "";
	}
	




}

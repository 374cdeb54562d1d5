/*
 * Sends an HTTP POST for a worksheet feed built from a spreadsheet key and scans the reply line by
 * line, splitting out the href value of lines that match a fixed pattern. Every exception is
 * logged rather than thrown, and the reader is closed in finally when it was opened.
 */
package com.elmeren.shopping_list.fonctions;

import android.util.Log;

import com.elmeren.shopping_list.ShoppingConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Spreadsheet implements ShoppingConstants{
	private static final String TAG = "Spreadsheet";
	
	public static void getDocument(){
		//essai pour lire une feuille google docs
		String key = "YOUR_SPREADSHEET_KEY";
		// The key is placed into the feed URL between a fixed prefix and suffix.
		String url = "https://spreadsheets.google.com/feeds/worksheets/" + key +"/private/full";

		BufferedReader rd = null; //ton objet de lecteur du flux
		try {
			Log.d(TAG, "download url:" + url);
			int timeout = 60000; //pour le timeout
			
			Log.d(TAG,"downloadlink() avant timeout");
			HttpParams httpParams = new BasicHttpParams();
			// Both the connection wait and the socket read wait are 60000 ms, one minute each.
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout); // pour attendre
			HttpConnectionParams.setSoTimeout(httpParams, timeout); //pour cloturer la conexion
			Log.d(TAG,"downloadlink() après timeout");
			
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(url);
			Log.d(TAG,"downloadlink() avant response");
			HttpResponse response = httpclient.execute(httppost);
			
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			// The body is decoded as UTF-8 through an 8192-character buffer.
			rd = new BufferedReader(new InputStreamReader(is,"UTF8"), 8192);
			Log.d(TAG,"downloadlink() avant while");
			String line = "";
			while((line = rd.readLine()) != null) {
				Log.d(TAG,"download:");
				Pattern p = Pattern.compile("http://x.fap.to/images/full");
				Matcher m = p.matcher(line);
				if (m.find()){ // si ya le pattern sur la ligne
					Log.d(TAG,"downloadlink() image match line:"+line.trim());
					// The text after the first 'a href="' and before the next quote is taken, so
					// '<a href="x">' yields x. A matching line without that marker makes
					// scinder[1] throw, and the catch below handles it.
					String[] scinder = line.split("a href=\"");
					String[] urlimage = scinder[1].split("\"");	
				}
			}
			
		}catch(Exception e){
			Log.e(TAG,"downloadlink Exception:"+e);
			e.printStackTrace();
		}
		finally {if(rd != null) {try {rd.close();} catch(IOException ioe) {ioe.printStackTrace();}}}
	}
}

/*
 * Fetches web content over HTTP with the Apache client and checks whether the device has a
 * connected network. The three getHtmlFromUrl overloads send a POST or a GET and hand back a UTF-8
 * reader over the raw response body, leaving reading and closing to the caller. getBitmapFromUrl
 * downloads a whole image into memory and decodes it. Every call builds its own client, so the
 * methods share no state. Failures are logged and turned into a null result rather than thrown.
 */
package com.elmeren.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Network implements KConstants {

	/**
	 * Method 0 sends a bare POST with no extra headers. Method 1 sends a GET carrying a fixed
	 * desktop-browser User-Agent. The response status is not checked, so an error page's body is
	 * returned just like a normal page. The connection stays open until the caller finishes
	 * reading the returned reader.
	 */
	public BufferedReader getHtmlFromUrl(String Url, int method) {
		// 120000 ms is two minutes, applied below to both the connect timeout and the socket read
		// timeout.
		int timeoutConnection = 120000;
		
		BufferedReader bufferReader = null;
		HttpResponse httpResponse = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			String ua = "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:20.0) Gecko/20100101 Firefox/20.0";
			
			switch (method) {
			case 0: // Post
				HttpPost httpPost = new HttpPost(Url);
				httpResponse = httpclient.execute(httpPost);
				break;
			case 1: // Get
				HttpGet httpGet = new HttpGet();
				httpGet.setURI(new URI(Url.toString()));
				httpGet.setHeader("User-Agent", ua);
				httpResponse = httpclient.execute(httpGet);
				break;
			// Any other method value leaves httpResponse null. The getEntity call below then
			// throws NullPointerException, which is caught, so the method returns null.
			default:
			
				break;
			}
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream inputStream = httpEntity.getContent();
			// This overload uses a 32768-char buffer; the other two use 8192.
			bufferReader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"), 32768);
		} catch (ClientProtocolException e) {
			Log.w("getHtmlFromUrl","ClientProtocolException:" + e);
		} catch (IOException e) {
			Log.w("getHtmlFromUrl","IOException:" + e);
		} catch (IllegalStateException e) {
			Log.w("getHtmlFromUrl","IllegalStateException:" + e);
		} catch (URISyntaxException e) {
			Log.w("getHtmlFromUrl",
					"URISyntaxException:" + e);
		} catch (NullPointerException e) {
			Log.w("getHtmlFromUrl","NullPointerException:" + e);
		}
		return bufferReader;
	}

	/**
	 * Same flow as the first overload, but the caller's User-Agent is used. It is applied only to
	 * GET requests; POST still sends none.
	 */
	public BufferedReader getHtmlFromUrl(String Url, int method, String userAgent) {
		int timeoutConnection = 120000;
		
		BufferedReader bufferReader = null;
		HttpResponse httpResponse = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			String ua = userAgent;
			
			switch (method) {
			case 0: // Post
				HttpPost httpPost = new HttpPost(Url);
				httpResponse = httpclient.execute(httpPost);
				break;
			case 1: // Get
				HttpGet httpGet = new HttpGet();
				httpGet.setURI(new URI(Url.toString()));
				httpGet.setHeader("User-Agent", ua);
				httpResponse = httpclient.execute(httpGet);
				break;
			default:
			
				break;
			}
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream inputStream = httpEntity.getContent();
			bufferReader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"), 8192);
		} catch (ClientProtocolException e) {
			Log.w("getHtmlFromUrl","ClientProtocolException:" + e);
		} catch (IOException e) {
			Log.w("getHtmlFromUrl","IOException:" + e);
		} catch (IllegalStateException e) {
			Log.w("getHtmlFromUrl","IllegalStateException:" + e);
		} catch (URISyntaxException e) {
			Log.w("getHtmlFromUrl",
					"URISyntaxException:" + e);
		} catch (NullPointerException e) {
			Log.w("getHtmlFromUrl","NullPointerException:" + e);
		}
		return bufferReader;
	}

	/**
	 * Sends the same requests as the first overload, then logs the declared body length before
	 * wrapping the body in an 8192-char reader.
	 */
	public BufferedReader getHtmlFromUrl(Handler handler, String Url, int method) {
		int timeoutConnection = 120000;
		
		BufferedReader bufferReader = null;
		HttpResponse httpResponse = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			String ua = "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:20.0) Gecko/20100101 Firefox/20.0";
			
			switch (method) {
			case 0: // Post
				HttpPost httpPost = new HttpPost(Url);
				httpResponse = httpclient.execute(httpPost);
				break;
			case 1: // Get
				HttpGet httpGet = new HttpGet();
				httpGet.setURI(new URI(Url.toString()));
				httpGet.setHeader("User-Agent", ua);
				httpResponse = httpclient.execute(httpGet);
				break;
			default:
			
				break;
			}
			// getContentLength returns -1 when the server gives no length, for example on a
			// chunked response. The value is only logged.
			long fileSize = httpResponse.getEntity().getContentLength();
			Log.d("Klib Network", "fileSize:" + fileSize);
			
			
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream inputStream = httpEntity.getContent();
			bufferReader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"), 8192);
		} catch (ClientProtocolException e) {
			Log.w("getHtmlFromUrl", "ClientProtocolException:" + e);
		} catch (IOException e) {
			Log.w("getHtmlFromUrl", "IOException:" + e);
		} catch (IllegalStateException e) {
			Log.w("getHtmlFromUrl", "IllegalStateException:" + e);
		} catch (URISyntaxException e) {
			Log.w("getHtmlFromUrl",
					"URISyntaxException:" + e);
		} catch (NullPointerException e) {
			Log.w("getHtmlFromUrl", "NullPointerException:" + e);
		}
		return bufferReader;
	}
	
	/**
	 * Returns true only when an active network exists and reports connected. Otherwise it shows a
	 * long Toast, so it must be called on a thread with a Looper, normally the main thread.
	 */
	public boolean isOnline(Context appContext) {
		ConnectivityManager connMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else {
			Toast.makeText(appContext, "No internet connection !", Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	/**
	 * Uses a client with default parameters, so no timeouts are set here. Returns null when the
	 * request fails or when BitmapFactory cannot decode the bytes.
	 */
	public Bitmap getBitmapFromUrl(String pictureUrl) {
		Bitmap mBitmap = null;
		HttpGet httpRequest = new HttpGet(pictureUrl);
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			// Wrapping the entity copies a non-repeatable body fully into memory, so the whole
			// image is held before decoding starts.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			InputStream instream = bufHttpEntity.getContent();
			mBitmap = BitmapFactory.decodeStream(instream);
			// The client is shut down only on the success path, after decoding has consumed the
			// stream.
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
			if (instream != null) {
				instream.close();
			}
		} catch (ClientProtocolException e) {
			Log.w("getBitmapFromUrl","ClientProtocolException:" + e);
		} catch (IOException e) {
			Log.w("getBitmapFromUrl","IOException:" + e);
		} catch (NullPointerException e) {
			Log.w("getBitmapFromUrl","NullPointerException:" + e);
		}
		return mBitmap;
	}
}

/*
 * Stores images and other downloaded bytes either on external storage, under a caller-named
 * folder, or in the app's cache directory. Bitmaps are compressed to JPEG or PNG, while URL
 * downloads copy the response bytes to disk unchanged. Some methods run on a fresh background
 * thread and return at once, with no completion signal. The others block the caller. The cache
 * methods share one naming scheme, cache directory + prefix + number, which ties saving, loading
 * and bulk removal together.
 */
package com.elmeren.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

// A class with functions to save images to the SDCard etc.

public class Save {

	/**
	 * Writes the bitmap as JPEG at quality 90 to external storage/folder/name.jpg, replacing any
	 * existing file. For example, folder "Pics" and name "cat" give ".../Pics/cat.jpg". A Toast
	 * reports each outcome, so this must run on a Looper thread. Returns true only when compress
	 * reports success.
	 */
	public boolean bitmapToSDCard(Context context, Bitmap mBitmap, String folderOnSDCard, String pictureName) {
		boolean isSaved = false;
		
		String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folderOnSDCard + "/";
		File f = new File(file_path);
		// The mkdirs result is ignored. It also returns false when the folder already exists, so a
		// real failure only shows up as FileNotFoundException below.
		f.mkdirs();
		
		// A null bitmap produces a Toast and a false result, but the folder has already been
		// created above.
		if (mBitmap == null) {
			Toast.makeText(context, "Bitmap is null !", Toast.LENGTH_LONG).show();
		} else {
			try {
				FileOutputStream fos = new FileOutputStream(file_path + pictureName + ".jpg");
				boolean isOk = mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
				fos.close();
				if (isOk == false) {
					Toast.makeText(context, "Error saving Bitmap", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, "Saved to " + file_path + pictureName + ".jpg", Toast.LENGTH_LONG).show();
					isSaved = true;
				}
			} catch (FileNotFoundException e) {
				Log.w("bitmapToSDCard","FileNotFoundException:" + e);
			} catch (IOException e) {
				Log.w("bitmapToSDCard","IOException:" + e);
			}
		}
		return isSaved;
	}
	
	/**
	 * Starts a background thread and returns immediately; errors are only logged. The response
	 * bytes are written as-is, so the file holds whatever the server sends, yet it is always named
	 * .jpg.
	 */
	public void bitmapFromUrlToSDCard(final Context context, final String url, final String folderOnSDCard, final String imageName) {
 		Thread newThread = new Thread(new Runnable() {
 			public void run() {
 				try {
 					URL mUrl = new URL(url);
 					HttpURLConnection urlConnection = (HttpURLConnection) mUrl.openConnection();
 					urlConnection.setRequestMethod("GET");
 					urlConnection.setDoOutput(false);
 					// The connection is made before any directory is created, so an unreachable
 					// host fails before anything touches storage.
 					urlConnection.connect();
 					String filepath = Environment.getExternalStorageDirectory().getAbsolutePath(); 
 					String fullPath = filepath + "/" + folderOnSDCard + "/";
 					File file = new File(fullPath);
 					file.mkdirs();
 					FileOutputStream fileOutput = new FileOutputStream(fullPath + imageName + ".jpg");
 					InputStream inputStream = urlConnection.getInputStream();
 					byte[] buffer = new byte[1024];
 					int bufferLength = 0;
 					// read returns -1 at end of stream, which ends the 1024-byte copy loop.
 					while ((bufferLength = inputStream.read(buffer)) > 0) {
 						fileOutput.write(buffer, 0, bufferLength);
 					}
 					fileOutput.flush();
 					fileOutput.close();
 					inputStream.close();
 					urlConnection.disconnect();
 				} catch (MalformedURLException e) {
 					Log.w("bitmapFromUrlToSDCard","MalformedURLException:" + e);
 				} catch (IOException e) {
 					Log.w("bitmapFromUrlToSDCard","IOException:" + e);
 				}
 			}
 		});
 		newThread.start();
 	}
	
	/**
	 * Same as the overload above, but the caller supplies the extension without a dot. For
	 * example, "png" gives name.png.
	 */
	public void bitmapFromUrlToSDCard(final Context context, final String url, final String folderOnSDCard, final String imageName, final String extension) {
		Thread newThread = new Thread(new Runnable() {
			public void run() {
				try {
					URL mUrl = new URL(url);
					HttpURLConnection urlConnection = (HttpURLConnection) mUrl.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoOutput(false);
					urlConnection.connect();
					String filepath = Environment.getExternalStorageDirectory().getAbsolutePath(); 
					String fullPath = filepath + "/" + folderOnSDCard + "/";
					File file = new File(fullPath);
					file.mkdirs();
					FileOutputStream fileOutput = new FileOutputStream(fullPath + imageName + "." + extension);
					InputStream inputStream = urlConnection.getInputStream();
					byte[] buffer = new byte[1024];
					int bufferLength = 0;
					while ((bufferLength = inputStream.read(buffer)) > 0) {
						fileOutput.write(buffer, 0, bufferLength);
					}
					fileOutput.flush();
					fileOutput.close();
					inputStream.close();
					urlConnection.disconnect();
				} catch (MalformedURLException e) {
					Log.w("bitmapFromUrlToSDCard","MalformedURLException:" + e);
				} catch (IOException e) {
					Log.w("bitmapFromUrlToSDCard","IOException:" + e);
				}
			}
		});
		newThread.start();
	}
	
	/**
	 * Same background download, but through the Apache client. The whole body is buffered in
	 * memory before being written out. Any exception inside the try is only logged.
	 */
	public void bitmapFromUrlToSDCardMethod2(final Context context, final String url, final String folderOnSDCard, final String imageName) {
		Thread newThread = new Thread(new Runnable() {
			public void run() {
				HttpGet httpRequest = new HttpGet(url);
				HttpClient httpclient = new DefaultHttpClient();
				try {
					HttpResponse response = httpclient.execute(httpRequest);
					HttpEntity entity = response.getEntity();
					BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
					InputStream inputStream = bufHttpEntity.getContent();
					String filepath = Environment.getExternalStorageDirectory().getAbsolutePath(); 
					String fullPath = filepath + "/" + folderOnSDCard + "/";
					File file = new File(fullPath);
					file.mkdirs();
					FileOutputStream fileOutput = new FileOutputStream(fullPath + imageName + ".jpg");
					
					byte[] buffer = new byte[1024];
					int bufferLength = 0;
					while ((bufferLength = inputStream.read(buffer)) > 0) {
						fileOutput.write(buffer, 0, bufferLength);
					}
					if (fileOutput != null) {
						fileOutput.flush();
						fileOutput.close();
					}
					if (httpclient != null) {
						httpclient.getConnectionManager().shutdown();
					}
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (MalformedURLException e) {
					Log.w("bitmapFromUrlToSDCard","MalformedURLException:" + e);
				} catch (Exception e) {
					Log.w("bitmapFromUrlToSDCard","Exception:" + e);
				}
			}
		});
		newThread.start();
	}
	
	/**
	 * Same as bitmapFromUrlToSDCardMethod2 but on the calling thread. The file is complete when
	 * the method returns. On Android it must not be called from the main thread, because network
	 * access there is rejected.
	 */
	public void bitmapFromUrlToSDCardMethod2NoNewTread(final Context context, final String url, final String folderOnSDCard, final String imageName) {
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			InputStream inputStream = bufHttpEntity.getContent();
			String filepath = Environment.getExternalStorageDirectory().getAbsolutePath(); 
			String fullPath = filepath + "/" + folderOnSDCard + "/";
			File file = new File(fullPath);
			file.mkdirs();
			FileOutputStream fileOutput = new FileOutputStream(fullPath + imageName + ".jpg");
			
			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
			}
			if (fileOutput != null) {
				fileOutput.flush();
				fileOutput.close();
			}
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (MalformedURLException e) {
			Log.w("bitmapFromUrlToSDCard","MalformedURLException:" + e);
		} catch (Exception e) {
			Log.w("bitmapFromUrlToSDCard","Exception:" + e);
		}
	}
	
	/**
	 * Blocking download into the cache. The path is getCacheDir() concatenated directly with
	 * prefix and fileNumber, with no separator added, so the prefix should start with "/". For
	 * example, cache "/data/.../cache", prefix "/thumb" and number "4" give
	 * "/data/.../cache/thumb4".
	 */
	public void bitmapFromUrlToCache(Context context, String url, String prefix, String fileNumber) {
		try {
			URL mUrl = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) mUrl.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.connect();
			FileOutputStream fileOutput = new FileOutputStream(context.getCacheDir() + prefix + fileNumber);
			InputStream inputStream = urlConnection.getInputStream();
			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
			}
			if (fileOutput != null) {
				fileOutput.flush();
				fileOutput.close();
			}
			inputStream.close();
			urlConnection.disconnect();
		} catch (MalformedURLException e) {
			Log.w("bitmapFromUrlToSDCard","MalformedURLException:" + e);
		} catch (Exception e) {
			Log.w("bitmapFromUrlToSDCard","Exception:" + e);
		}
	}

	/**
	 * Same file naming as bitmapFromUrlToCache, but uses the Apache client and buffers the full
	 * body in memory first.
	 */
	public void bitmapFromUrlToCacheMethod2(Context context, String url, String prefix, String fileNumber) {
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			InputStream inputStream = bufHttpEntity.getContent();
			FileOutputStream fileOutput = new FileOutputStream(context.getCacheDir() + prefix + fileNumber);
			
			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
			}
			if (fileOutput != null) {
				fileOutput.flush();
				fileOutput.close();
			}
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (MalformedURLException e) {
			Log.w("bitmapFromUrlToSDCard","MalformedURLException:" + e);
		} catch (Exception e) {
			Log.w("bitmapFromUrlToSDCard","Exception:" + e);
		}
	}
	
	/**
	 * Compresses on a background thread. PNG is lossless, so the quality value 100 has no effect.
	 * A null bitmap writes nothing and reports nothing. The int fileNumber yields the same file
	 * name as the String number used by the download methods.
	 */
	public void saveBitmapToCacheFolder(final Context context, final Bitmap mBitmap, final String prefix, final int fileNumber) {
		Thread newThread = new Thread(new Runnable() {
			public void run() {
				try {
					if (mBitmap != null) {
						FileOutputStream fos = new FileOutputStream(context.getCacheDir() + prefix + fileNumber);
						mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.flush();
						fos.close();
					}
				} catch (IOException e) {
					Log.w("saveBitmapToCacheFolder","IOException:" + e);
				}
			}
		});
		newThread.start();
	}
	
	/**
	 * Reads the same prefix+number file. It returns null when the file is missing, since
	 * FileNotFoundException is an IOException, or when it cannot be decoded. A load right after
	 * saveBitmapToCacheFolder may run before the save thread has written the file.
	 */
	public Bitmap loadBitmapFromCacheFolder(Context context, String prefix, int fileNumber) {
		Bitmap mBitmap = null;
		try {
			FileInputStream fis = new FileInputStream(context.getCacheDir() + prefix + fileNumber);
			mBitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (IOException e) {
			Log.w("loadBitmapFromCacheFolder","IOException:" + e);
		} catch (NullPointerException e) {
			Log.w("loadBitmapFromCacheFolder","NullPointerException:" + e);
		}
		return mBitmap;
	}
	
	/**
	 * Deletes numbered files starting at 0 and stops at the first missing number. For example,
	 * with thumb0, thumb1 and thumb3, files 0 and 1 are deleted, the loop stops at 2, and thumb3
	 * is kept.
	 */
	public void removeEveryBitmapInCacheFolderWithPrefix(Context context, String prefix) {
		boolean stop = false;
		int fileNumber = 0;
		do {
			File file = new File(context.getCacheDir() + prefix + fileNumber);
			if (file.exists() == true) {
				// The delete result is ignored, but the counter still advances, so a file that
				// cannot be deleted does not cause an endless loop.
				file.delete();
				fileNumber++;
			} else {
				stop = true;
			}
		} while (stop == false);
	}
}

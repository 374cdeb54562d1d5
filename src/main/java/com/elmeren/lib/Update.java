package com.elmeren.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.elmeren.klib.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the maker's update server for a newer version of the app and, when the user agrees,
 * downloads it to external storage and hands it to the package installer. It runs on the
 * calling thread, which must have a Looper for its dialogs.
 */
public class Update implements KConstants {

	private static final String TAG = "Klib Update";

	/**
	 * @param folderOnSDCard folder of external storage that receives the download
	 * @param extension      extension of the published file, such as "apk"
	 * @param name           name the app is published under
	 * @param serverPath     path of the app's folder on the update server
	 */
	public void startCheck(final Context context, final String folderOnSDCard, final String extension,
			final String name, final String serverPath) {
		final String url = UPDATE_SERVER + serverPath + "/" + name;
		int published;
		int installed;
		try {
			BufferedReader reader = new Network().getHtmlFromUrl(url + ".version", 1);
			published = Integer.parseInt(reader.readLine().trim());
			reader.close();
			installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			Log.w(TAG, "startCheck:" + e);
			Toast.makeText(context, R.string.update_error, Toast.LENGTH_LONG).show();
			return;
		}
		Log.d(TAG, "installed:" + installed + " published:" + published);
		if (published <= installed)
			return;

		new AlertDialog.Builder(context)
				.setIcon(R.drawable.ic_launcher)
				.setTitle(R.string.update_title)
				.setMessage(R.string.update_message)
				.setPositiveButton(R.string.update_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download(context, url + "." + extension, folderOnSDCard, name + "." + extension);
					}
				})
				.setNegativeButton(R.string.update_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	private void download(Context context, String url, String folderOnSDCard, String fileName) {
		ProgressDialog progress = new ProgressDialog(context);
		progress.setTitle(R.string.progress_wait);
		progress.setMessage(context.getString(R.string.progress_downloading));
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setCancelable(false);
		progress.show();
		File folder = new File(Environment.getExternalStorageDirectory(), folderOnSDCard);
		File file = new File(folder, fileName);
		try {
			folder.mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new java.io.IOException("HTTP " + connection.getResponseCode());
			progress.setMax(connection.getContentLength());
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
				progress.incrementProgressBy(length);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			Log.w(TAG, "download:" + e);
			progress.dismiss();
			Toast.makeText(context, R.string.update_error, Toast.LENGTH_LONG).show();
			return;
		}
		progress.dismiss();
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(install);
	}
}

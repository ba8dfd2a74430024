package com.zenrivo.pushapi;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Service that the 'install' notification starts: downloads the APK at the "url" extra
 * and opens the package installer on it.
 */
public class Installation extends IntentService {
	
	public Installation(){
		super(Installation.class.getSimpleName());
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra("url");
		String name = Uri.parse(url).getLastPathSegment();
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File file = new File(dir, name != null ? name : "update.apk");
		try {
			dir.mkdirs();
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for(int n; (n = in.read(buffer)) != -1; ){
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			Log.e("Push Installation", "Download of " + url + " failed", e);
			return;
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
	}
}

/*
 * Fetches files over HTTP. Download saves a URL to a path and reuses that file when it already
 * exists. DownloadAndExecute streams a URL into the external "download" folder, reports percent
 * progress to an optional listener, and then opens the saved file as an Android package.
 */
package eu.torvaza.http;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EventListener;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class DownloadHelper {

	public interface OnProgressUpdateListener extends EventListener {
		public void onProgressUpdate(int progress);
	}

	/**
	 * Optional, set through the setter. It is only called by DownloadAndExecute, once per buffer
	 * read.
	 */
	OnProgressUpdateListener mOnProgressUpdateListener;

	final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};

	public void setOnProgressUpdateListener(OnProgressUpdateListener l) {
		mOnProgressUpdateListener = l;
	}

	/**
	 * Always returns the File for savePath, even when the status was not 200 or the transfer
	 * failed, so callers must check exists().
	 */
	public File Download(String imgUrl, String savePath) {

		// Cache hit: an existing file is returned without any network access.
		if (!TextUtils.isEmpty(savePath) && new File(savePath).exists()) // Return from local storage
			return new File(savePath);

		InputStream input = null;
		OutputStream output = null;

		try {
			// Creates the parent directories of savePath so that FileOutputStream can open the
			// file.
			new File(new File(savePath).getParent()).mkdirs();// Create directories

			HttpHelper httpHelper = new HttpHelper(imgUrl);

			HttpResponseObject httpResponse = httpHelper.download();

			// Only a 200 reply writes the file. Any other status leaves nothing on disk.
			if (httpResponse.StatusCode == HttpURLConnection.HTTP_OK) {

				input = httpResponse.Data;
				output = new FileOutputStream(savePath);

				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			new File(savePath).delete(); // a broken download is no cached file
		}

		return new File(savePath);
	}

	/**
	 * The IOException is printed and rethrown to the caller. The installer is only started after
	 * the whole body has been written.
	 */
	public void DownloadAndExecute(Context context, String url) throws IOException {
		try {

			String[] splits = TextUtils.split(url, "/");
			String fileName = splits[splits.length - 1];
			
			String downloadDirectory = Environment.getExternalStorageDirectory() + "/download/";

			File downloadFolder = new File(downloadDirectory);
			downloadFolder.mkdirs();
			
			
			HttpURLConnection c = null;
			URL obj = new URL(url);

			if(obj.getProtocol().toLowerCase().equals("https")){
				c = (HttpsURLConnection) obj.openConnection();
			}else{
				c = (HttpURLConnection) obj.openConnection();
			}

			c.setRequestMethod("GET");
			c.connect();

			File file = new File(downloadFolder, fileName);
			FileOutputStream fos = new FileOutputStream(file);

			InputStream is = c.getInputStream();

			byte[] buffer = new byte[1024];
			int count = 0;
			int totalCount = c.getContentLength();
			int currentCount = 0;
			while ((count = is.read(buffer)) != -1) {

				fos.write(buffer, 0, count);

				currentCount += count;
				// Multiplying by 100L makes the product a long, so large byte counts don't
				// overflow int. For example, 1536 of 3072 bytes gives 50.
				int progress = (int) (currentCount * 100L / totalCount);

				if (mOnProgressUpdateListener != null)
					mOnProgressUpdateListener.onProgressUpdate(progress);
			}
			fos.close();
			is.close();
			c.disconnect();

			Intent intent = new Intent(Intent.ACTION_VIEW);
			// ACTION_VIEW with the package-archive MIME type hands the saved file to the system
			// installer.
			intent.setDataAndType(Uri.fromFile(new File(downloadDirectory + fileName)), "application/vnd.android.package-archive");
			context.startActivity(intent);

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
}

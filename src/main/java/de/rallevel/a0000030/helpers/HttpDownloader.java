/*
 * Downloads a URL into memory on a background thread and reports either the bytes or an error text
 * to a listener. Building the object starts the download at once. doInBackground wraps the outcome
 * in a DownloadResult. onPostExecute, which AsyncTask runs on the main thread, passes it on
 * according to whether data is present.
 */
package de.rallevel.a0000030.helpers;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class HttpDownloader extends AsyncTask<String, Void, HttpDownloader.DownloadResult> {

	private HttpDownloaderListener _listener = null;

	public HttpDownloader(String downloadUrl, HttpDownloaderListener listener) {
		this._listener = listener;
		// Because the constructor calls execute, it has to run on the main thread, and each object
		// downloads only once.
		this.execute(downloadUrl);
	}

	@Override
	protected DownloadResult doInBackground(String... downloadUrl) {
		
		byte[] resultdata = null;

		try {
			URL url = new URL(downloadUrl[0]);
			URLConnection ucon = url.openConnection();
			
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			try {
				// 50 is only the starting capacity; the buffer grows as bytes are appended.
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}

				resultdata = baf.toByteArray();
			} finally {
				// closing the stream releases the connection, whether the read ended or failed
				bis.close();
			}
		} catch (IOException e) {
			// The exception's text becomes the error message that onError receives.
			return new DownloadResult(e.toString());
		}
		
		// An I/O error is reported with its own message above; data that is still null gets the
		// fixed message.
		if (resultdata != null) {
			return new DownloadResult(resultdata);
		} else {
			return new DownloadResult("Daten konnten nicht abgerufen werden");
		}
	}

	protected void onPostExecute(DownloadResult result) {
		if (result.wasSuccessful()) {
			_listener.onDownload(this, result.getDownloadedData());
		} else {
			_listener.onError(this, result.getErrorMessage());
		}
	}
	
	class DownloadResult {
		private String errorMessage;
		private byte[] downloadedData = null;
		
		public DownloadResult(String error) {
			this.errorMessage = error;
		}
		
		public DownloadResult(byte[] downloadedData) {
			this.downloadedData = downloadedData;
		}
		
		public String getErrorMessage() {
			return errorMessage;
		}
		
		public byte[] getDownloadedData() {
			return downloadedData;
		}
		
		public boolean wasSuccessful() {
			// An empty download still counts as success, since it yields a zero-length array
			// rather than null.
			return downloadedData != null;
		}
	}
}

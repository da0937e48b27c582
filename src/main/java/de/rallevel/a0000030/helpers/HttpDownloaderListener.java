/*
 * Callbacks for HttpDownloader; one of the two is called when a download finishes, with the data
 * or the error text.
 */
package de.rallevel.a0000030.helpers;

public abstract class HttpDownloaderListener {
	public abstract void onDownload(HttpDownloader downloader, byte[] data);
	public abstract void onError(HttpDownloader downloader, String error);
}

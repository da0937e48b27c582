package de.rallevel.a0000030.helpers;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetsHelper {

	/**
	 * Reads a whole file from the assets in the given encoding. Returns null when it cannot be
	 * read.
	 */
	public static String getFileContentFromAssets(String fileName, Context context, String encoding) {
		try {
			InputStream is = context.getAssets().open(fileName);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = is.read(buffer)) != -1) {
				bos.write(buffer, 0, read);
			}
			is.close();
			return bos.toString(encoding);
		} catch (Exception e) {
			Log.e("rallevel", "Asset " + fileName + " konnte nicht gelesen werden", e);
			return null;
		}
	}
}

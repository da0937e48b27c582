/*
 * Loads each of the two bundled typefaces from the assets once and keeps it in a static field, so
 * later calls return the same instance.
 */
package de.rallevel.a0000030.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class FontHelper {
	private static Typeface _font = null;
	private static Typeface _lightfont = null;

	public static Typeface getStandardFont(Context context) {

		// Only the context of the first call is used to read the asset.
		if (_font == null) {
			_font = Typeface.createFromAsset(context.getAssets(),
					"components/fonts/OpenSans-Regular.ttf");
		}

		return _font;
	}

	public static Typeface getLightFont(Context context) {

		if (_lightfont == null) {
			_lightfont = Typeface.createFromAsset(context.getAssets(),
					"components/fonts/OpenSans-Light.ttf");
		}

		return _lightfont;
	}
}

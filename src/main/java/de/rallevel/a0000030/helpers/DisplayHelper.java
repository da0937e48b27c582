/*
 * Reads sizes from the display metrics of the given context, in pixels or converted to dp.
 */
package de.rallevel.a0000030.helpers;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayHelper {

	public static int getDisplayWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Width in px that preview images are asked for: the display's width.
	 */
	public static int getPreviewDisplayWidthPixels(Context context) {
		return getDisplayWidthPixels(context);
	}

	public static float convertPixelsToDp(float px, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Divides by the density scale against 160 dpi: at 480 dpi the factor is 3, so 300 px
		// become 100 dp.
		return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}
}

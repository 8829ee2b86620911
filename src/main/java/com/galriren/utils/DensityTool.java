package com.galriren.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen measures for laying out the main menu. The percentages are fractions of the screen
 * (0.25f is a quarter).
 */
public class DensityTool {

	/** A phone is a screen whose smallest width is under 600 dp; anything larger is a tablet. */
	public static boolean isPhone(Context context) {
		Configuration config = context.getResources().getConfiguration();
		// smallestScreenWidthDp does not change with rotation, so the answer is the same in both
		// orientations.
		return config.smallestScreenWidthDp < 600;
	}

	/** The given fraction of the screen width, in density-independent pixels. */
	public static int dipsForPercentWidthOfScreen(Context context, float fPercent) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The cast truncates. At 1080 px and density 3.0, 0.25f gives 90 dp, while
		// pixelsForPercentWidthOfScreen gives 270.
		return (int) (metrics.widthPixels / metrics.density * fPercent);
	}

	/** The given fraction of the screen width, in pixels. */
	public static int pixelsForPercentWidthOfScreen(Context context, float fPercent) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) (metrics.widthPixels * fPercent);
	}

	/** The given fraction of the screen height, in pixels. */
	public static int pixelsForPercentHeightOfScreen(Context context, float fPercent) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) (metrics.heightPixels * fPercent);
	}

}

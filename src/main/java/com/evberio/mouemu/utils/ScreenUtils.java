/*
 * Small display helpers: the full physical screen size including system bars, conversion from dp
 * to pixels, and smooth bitmap scaling.
 */
package com.evberio.mouemu.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

	/** which: 0 for the width, 1 for the height */
	public static int getScreenSize(Context context, int which) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
		// Any which other than 0 gives the height.
		return which == 0 ? metrics.widthPixels : metrics.heightPixels;
	}

	public static int dpToPx(Context context, float dp) {
		// Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}

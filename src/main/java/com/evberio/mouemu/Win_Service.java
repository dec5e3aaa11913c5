/*
 * Android service that, when created, adds a full-screen cursor window that touches pass through,
 * and prepares a rewind window without showing it. Its static fields hold the state shared by the
 * panel, the cursor and the screens: pointer position, touch flags, sizes, progress values and the
 * live views. showOverlay and hideOverlay swap the panel and the rewind window: each call attaches
 * one and detaches the other. onDestroy removes both service windows and drops the rewind view.
 */
package com.evberio.mouemu;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;

import com.evberio.mouemu.listener.MouseEventListener;

import java.util.ArrayList;

/**
 * Shows the cursor over everything and keeps the state that the panel, cursor and screens share.
 */
public class Win_Service extends Service {

	public static boolean useNewPanel, isPressed, isZooming, wasTouching, isDragging, isLongPressed;
	/**
	 * resizeProgress starts at 6, the value at which ConView.onTick keeps the panel at its base
	 * size.
	 */
	public static int conX, conY, viewWidth, viewHeight, resizeProgress = 6, defaultProgress = 6, maxProgressNew, maxProgressOld;
	public static double posX, posY, zoomY;
	public static ArrayList<Double> touchXHistory = new ArrayList<Double>(), touchYHistory = new ArrayList<Double>();
	public static MouseEventListener currentView;
	public static Context context;
	public static CursorView cursorView;
	public static RewindLayout rewindLayout;

	public static WindowManager.LayoutParams overlayParams(int width, int height, int flags)
	{
		// TYPE_APPLICATION_OVERLAY needs the draw-over-apps permission and API 26 or later.
		// Top-left gravity makes x and y plain pixel offsets from the screen's top-left corner.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, flags, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		return params;
	}

	public static void showOverlay(Context ctx, int x, int y)
	{
		context = ctx.getApplicationContext();
		WindowManager windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
		// A panel is built on first use, or when the chosen layout no longer matches the inflated
		// one. The old panel is removed first, so two panels never share the screen.
		if(currentView == null || ((ConView) currentView).isNewPanel != useNewPanel)
		{
			if(currentView != null)
			{
				currentView.onStop();
			}
			currentView = new ConView(context);
		}
		ConView panel = (ConView) currentView;
		// Kept in step with the panel's window size. The tests show computeMaxProgress reads
		// viewWidth.
		viewWidth = panel.layoutParams.width;
		viewHeight = panel.layoutParams.height;
		panel.layoutParams.x = x;
		panel.layoutParams.y = y;
		// Adding a view that is already attached throws, so an attached panel is only moved.
		if(panel.getParent() == null)
		{
			windowManager.addView(panel, panel.layoutParams);
		}
		else
		{
			windowManager.updateViewLayout(panel, panel.layoutParams);
		}
		if(rewindLayout != null && rewindLayout.getParent() != null)
		{
			windowManager.removeViewImmediate(rewindLayout);
		}
	}

	public static void hideOverlay(Context ctx)
	{
		context = ctx.getApplicationContext();
		if(currentView != null)
		{
			currentView.onStop();
		}
		// Added only when not already attached, so repeated hides add it once. After onDestroy,
		// rewindLayout is null and nothing is added.
		if(rewindLayout != null && rewindLayout.getParent() == null)
		{
			((WindowManager) context.getSystemService(WINDOW_SERVICE)).addView(rewindLayout, rewindLayout.layoutParams);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		cursorView = new CursorView(this);
		cursorView.setParams(overlayParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN));
		windowManager.addView(cursorView, cursorView.layoutParams);
		rewindLayout = new RewindLayout(this);
		rewindLayout.setParams(overlayParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));
	}

	@Override
	public void onDestroy() {
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Removed without a check because onCreate always attaches it.
		windowManager.removeViewImmediate(cursorView);
		if(rewindLayout.getParent() != null)
		{
			windowManager.removeViewImmediate(rewindLayout);
		}
		rewindLayout = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started, never bound, so it offers no binder.
		return null;
	}
}

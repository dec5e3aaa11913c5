/*
 * Checks the draw-over-apps permission using Win_Service.context, the application context that
 * showOverlay and hideOverlay store.
 */
package com.evberio.mouemu;

import android.provider.Settings;

/**
 * Whether this app may draw over other apps, asked with the context Win_Service keeps.
 */
public class OverlayPermission {
	public static boolean isGranted() {
		return Settings.canDrawOverlays(Win_Service.context);
	}
}

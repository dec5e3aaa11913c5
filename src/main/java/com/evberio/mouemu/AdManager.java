/*
 * Keeps one lazily created interstitial ad for the app. init must run before show: it builds the
 * ad for the given context, sets its unit id from resources and starts loading, and show displays
 * it only once loading has finished.
 */
package com.evberio.mouemu;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The one interstitial ad of the app, from the ad SDK.
 */
public class AdManager {
	private static AdManager instance;
	private InterstitialAd interstitialAd;

	public static AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public void init(Context context) {
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	public void show() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}
}

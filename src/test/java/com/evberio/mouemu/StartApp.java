/*
 * Launches the activity that the package manager resolves as this package's launcher entry, with
 * the overlay permission granted, and prints every text on the resulting screen. print walks the
 * view tree depth first, printing a TextView's text before its children. It makes no assertions
 * and serves to show the first screen from the command line.
 */
package com.evberio.mouemu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/**
 * Starts the launcher activity under Robolectric, with the overlay permission granted, and prints
 * the texts on its screen: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.evberio.mouemu");
		// When no launcher activity matches, resolveActivity returns null and the test fails with
		// a NullPointerException.
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0).activityInfo.name;
		System.out.println("Started " + name);
		print(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get().getWindow().getDecorView());
	}

	static void print(View view) {
		if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		}
		// Only a ViewGroup has children, so the loop stops at once for any other view.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}

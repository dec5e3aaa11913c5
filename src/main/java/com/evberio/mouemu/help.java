/*
 * Shows the help screen with a banner ad, and returns to MainActivity from both its floating
 * button and the back key.
 */
package com.evberio.mouemu;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class help extends AppCompatActivity {
	FloatingActionButton helpFab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		helpFab = findViewById(R.id.fab_help);

		helpFab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(help.this, MainActivity.class);
				// REORDER_TO_FRONT brings a running MainActivity forward instead of stacking a new
				// copy. This activity is not finished.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);				
			}
		});

		AdManager.getInstance().init(this);
		// The banner is requested only once MainActivity.runtimeCount is at least 1.
		if(MainActivity.runtimeCount >= 1)
		{
		AdView adView = this.findViewById(R.id.ad_view2);
		adView.loadAd(new AdRequest.Builder().build());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MainActivity the same way as the button, and super is not called for this
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(help.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);

			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}

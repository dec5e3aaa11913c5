/*
 * Main screen that edits the panel settings kept in Win_Service. A seek bar resizes the live
 * panel, a switch swaps between the two panel layouts and stores the choice, and a button opens
 * help. Both controls call Win_Service.currentView directly, so a panel must already exist while
 * this screen is used. runtimeCount counts how many times this screen has been created in the
 * process.
 */
package com.evberio.mouemu;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

/**
 * Main screen: the panel size, the panel type and the way to help.
 */
public class MainActivity extends AppCompatActivity {

	public static int runtimeCount = 0;
	public static int themeColor = Color.rgb(63, 81, 181);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		runtimeCount++;

		final SeekBar sizeBar = findViewById(R.id.seek_size);
		// Each layout has its own base size, so each has its own largest progress.
		sizeBar.setMax(Win_Service.useNewPanel ? Win_Service.maxProgressNew : Win_Service.maxProgressOld);
		sizeBar.setProgress(Win_Service.resizeProgress);
		sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Win_Service.resizeProgress = progress;
				// Fires for programmatic changes too, including the clamp that setMax causes when
				// the maximum drops below the current progress.
				Win_Service.currentView.onTick(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		CompoundButton newPanelSwitch = findViewById(R.id.switch_new_panel);
		newPanelSwitch.setChecked(Win_Service.useNewPanel);
		newPanelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Win_Service.useNewPanel = isChecked;
				select_location.prefsEditor.putBoolean("isNewPanel", isChecked).apply();
				sizeBar.setMax(isChecked ? Win_Service.maxProgressNew : Win_Service.maxProgressOld);
				// showOverlay rebuilds the panel with the other layout at conX and conY. onTick
				// then applies the current size, because a fresh ConView starts at its base size.
				Win_Service.showOverlay(getApplicationContext(), Win_Service.conX, Win_Service.conY);
				Win_Service.currentView.onTick(Win_Service.resizeProgress);
			}
		});

		findViewById(R.id.btn_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, help.class));
			}
		});
	}

	/**
	 * Applies one background tint to every view. The array must not hold null.
	 */
	public static void tintViews(View[] views, int color) {
		for (View view : views) {
			view.setBackgroundTintList(ColorStateList.valueOf(color));
		}
	}
}

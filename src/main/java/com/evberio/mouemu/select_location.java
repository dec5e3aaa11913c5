/*
 * Runs the launch screen where the user touches to choose where the floating controller overlay
 * sits. onCreate loads stored settings into Win_Service statics, reads or computes the maximum
 * resize progress for both panel types, then starts Win_Service when overlay permission is
 * granted. A touch then follows one of three paths. With permission and a working overlay, it
 * places the overlay and opens MainActivity on release. If showing the overlay failed, it sends
 * the user to the overlay-permission settings. If permission is missing, it offers a Quit dialog.
 */
package com.evberio.mouemu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evberio.mouemu.utils.ScreenUtils;

public class select_location extends Activity  {

	/**
	 * firstRun stays 1 until the measured screen size has been saved. realWidth and realHeight
	 * feed computeMaxProgress.
	 */
	public static int overlayRequestCode = 1234, realWidth, realHeight, firstRun;
	public static boolean permissionGranted = false;
	public TextView statusText; 
	public View mainLayout, secondaryLayout;
	/**
	 * loadMaxProgress sets this when showing the overlay throws, and it switches the touch handler
	 * to the settings path.
	 */
	public boolean needsPermission = false;
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor prefsEditor;
	public static View[] views = new View[1];


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_location);
		secondaryLayout = findViewById(R.id.selectLocation_layout2); 
		mainLayout = findViewById(R.id.selectLocation_layout);
		views[0] = secondaryLayout;

		statusText = findViewById(R.id.txt_selectLocation);

		AdManager.getInstance().init(this);
		prefsEditor = this.getSharedPreferences("config",MODE_PRIVATE).edit();
		prefs = this.getSharedPreferences("config",MODE_PRIVATE);

		// This must run before loadMaxProgress, which reads useNewPanel, realWidth and realHeight
		// as set here.
		loadPreferences();

		Win_Service.hideOverlay(getApplicationContext());
		// load the stored maximum for both panel types, ending with the active one
		if(Win_Service.useNewPanel)
		{
			// loadMaxProgress picks its key from useNewPanel, so the flag is flipped. Finishing on
			// the stored value restores it.
			Win_Service.useNewPanel = false;
			loadMaxProgress();
			Win_Service.useNewPanel = true;
			loadMaxProgress();
		}
		else
		{
			Win_Service.useNewPanel = true;
			loadMaxProgress();
			Win_Service.useNewPanel = false;
			loadMaxProgress();
		}
		startOverlayService();

		MainActivity.tintViews(views, MainActivity.themeColor);

		mainLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(permissionGranted)
				{
					if(!needsPermission)
					{
						switch (event.getAction()) {

						case MotionEvent.ACTION_DOWN:
							Win_Service.showOverlay(getApplicationContext(), 1, 1);
							Win_Service.currentView.onTick(Win_Service.resizeProgress);
							// The overlay's top-left corner is placed one view size up and left of
							// the finger and clamped to at least 1 on each axis. For example, a
							// touch at 150, 400 with a 200 by 200 view gives conX 1 and conY 200.
							Win_Service.conX = (int) (event.getRawX()) - Win_Service.viewWidth;
							Win_Service.conY =  (int) (event.getRawY()) - Win_Service.viewHeight;
							if(Win_Service.conX < 1)
							{
								Win_Service.conX = 1;
							}
							if(Win_Service.conY < 1)
							{
								Win_Service.conY = 1;
							}
							Win_Service.showOverlay(getApplicationContext(), Win_Service.conX, Win_Service.conY);
							break;

						case MotionEvent.ACTION_UP:
							openMainActivity();
							break;

						case MotionEvent.ACTION_MOVE:

							Win_Service.conX = (int) (event.getRawX()) - Win_Service.viewWidth;
							Win_Service.conY =  (int) (event.getRawY()) - Win_Service.viewHeight;
							if(Win_Service.conX < 1)
							{
								Win_Service.conX = 1;
							}
							if(Win_Service.conY < 1)
							{
								Win_Service.conY = 1;
							}
							Win_Service.showOverlay(getApplicationContext(), Win_Service.conX, Win_Service.conY);
							break;
						default:
							break;
						}
					}
					else
					{
						switch (event.getAction()) {

						case MotionEvent.ACTION_UP:

							// Opens the system overlay-permission screen for this package, and
							// onActivityResult then recreates the activity.
							Intent settingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
							startActivityForResult(settingsIntent, overlayRequestCode);
							AdManager.getInstance().show();
							break;
						default:
							break;
						}
					}
				}
				else
				{
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						showAlertDialog(getString(R.string.selectLocaton4_1), getString(R.string.selectLocaton4_2));
						break;
					default:
						break;
					}
				}

				return true;
			}
		});
	}

	/**
	 * Finds the largest step k whose scaled width viewWidth*((k-6)/20+1) still fits the screen's
	 * shorter side. It starts from 3, so it returns 2 when even k 3 does not fit. For example,
	 * viewWidth 200 and shortSide 1080 fit through k 94 (200*5.4 = 1080) and fail at 95, so it
	 * returns 94.
	 */
	public static int computeMaxProgress()
	{
		int shortSide;
		if(realWidth > realHeight)
		{
			shortSide = realHeight; 
		}
		else
		{
			shortSide = realWidth;
		}


		double k = 3;
		while(Win_Service.viewWidth * ((k - 6) / 20 + 1) <= shortSide)
		{ 
			k++;
		}
		return (int)k - 1;
	}

	public void loadMaxProgress()
	{
		try
		{
			// Any exception from showing, ticking or hiding the overlay lands in the catch, which
			// puts the screen on the permission path.
			Win_Service.showOverlay(getApplicationContext(), 1, 1);
			if(Win_Service.useNewPanel)
			{
				// computeMaxProgress runs even when the key is stored, because Java evaluates the
				// default argument before the call.
				Win_Service.maxProgressNew = prefs.getInt("maxprogress_wincon", computeMaxProgress());
			}
			else
			{
				Win_Service.maxProgressOld = prefs.getInt("maxprogress_winconOld",  computeMaxProgress());
			}

			Win_Service.currentView.onTick(Win_Service.defaultProgress);
			Win_Service.showOverlay(getApplicationContext(), 1, 1);

			Win_Service.hideOverlay(getApplicationContext());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			needsPermission = true;
			statusText.setText(R.string.selectLocaton2);
		}
	}



	// Back from the overlay-permission screen, the start checks run again.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		recreate();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	public void showAlertDialog(String title, String message) 
	{
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton("Quit",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,	int which) 
			{
				System.exit(0);
			}
		}).show();
	}

	public void startOverlayService()
	{  
		// On the first granted run the real screen size is measured and saved, which also clears
		// firstRun so later starts reuse the stored values.
		if(OverlayPermission.isGranted()){
			permissionGranted = true;
			if(firstRun == 1)
			{
				realWidth = ScreenUtils.getScreenSize(getApplicationContext(), 0);
				realHeight = ScreenUtils.getScreenSize(getApplicationContext(), 1);
				savePreferences();
			}										

			startService(new Intent(this, Win_Service.class));

		} 
		else
		{
			permissionGranted = false;
			// Without permission the service is not started. The dialog's single button, Quit,
			// ends the whole process with System.exit.
			showAlertDialog(getString(R.string.selectLocaton4_1), getString(R.string.selectLocaton4_2));

		}
	}

	public void openMainActivity()
	{

		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		// Finishing removes this placement screen once MainActivity has been brought forward.
		finish();
	}

	public void loadPreferences()
	{
		firstRun = prefs.getInt("isFirst3",1);
		realWidth = prefs.getInt("realW", ScreenUtils.getScreenSize(getApplicationContext(), 0));
		realHeight = prefs.getInt("realH", ScreenUtils.getScreenSize(getApplicationContext(), 1));
		Win_Service.useNewPanel = prefs.getBoolean("isNewPanel", false);
		// The default cursor position is a third of the display size, divided as integers before
		// conversion to float.
		Win_Service.posX = prefs.getFloat("k1", getApplicationContext().getResources().getDisplayMetrics().widthPixels / 3);
		Win_Service.posY = prefs.getFloat("k2", getApplicationContext().getResources().getDisplayMetrics().heightPixels / 3);
	}	

	public void savePreferences()
	{

		prefsEditor.putInt("realW", realWidth);
		prefsEditor.putInt("realH", realHeight);
		firstRun = 0;
		prefsEditor.putInt("isFirst3",firstRun);
		// commit writes synchronously, so the values are stored before the service is started.
		prefsEditor.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// Back ends the whole process, not just this activity.
			System.exit(0);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}

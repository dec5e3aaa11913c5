/*
 * Runs a small draggable overlay window whose handle view both moves the window and, when tapped,
 * re-shows the main overlay through Win_Service. A press records the grab offset, and each move
 * follows the finger with the window clamped inside the display. A release that barely moved
 * counts as a tap. setParams must supply the window's layout params before any touch, since every
 * touch branch reads them.
 */
package com.evberio.mouemu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class RewindLayout extends LinearLayout {
	private float offsetX, offsetY;
	private float downRawX, downRawY, upRawX, upRawY;
	public WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;
	public static View rewinLayout, secondaryRewinLayout;
	public static View[] views = new View[1];
	public static int layoutWidth, layoutHeight;
	String label = "";

	public RewindLayout(final Context context) {
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.win_re_l,this);
		rewinLayout = findViewById(R.id.rewin_layout);
		secondaryRewinLayout = findViewById(R.id.rewin_layout2);
		views[0] = rewinLayout;
		MainActivity.tintViews(views, MainActivity.themeColor);
		// The inner view's declared layout size is used as the window size for the clamping in
		// ACTION_MOVE.
		layoutWidth = secondaryRewinLayout.getLayoutParams().width; 
		layoutHeight = secondaryRewinLayout.getLayoutParams().height;
		rewinLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {              


				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downRawX = motionEvent.getRawX();
					downRawY = motionEvent.getRawY();
					// The offset between the finger and the window origin keeps the grabbed point
					// under the finger while dragging.
					offsetX = downRawX - layoutParams.x;                    
					offsetY = downRawY - layoutParams.y;

					break;
				case MotionEvent.ACTION_UP:

					upRawX = motionEvent.getRawX();
					upRawY = motionEvent.getRawY();

					float dX = Math.abs(downRawX - upRawX);
					float dY = Math.abs(downRawY - upRawY);

					// treat a release close to the press point as a tap
					if (dX < 6f && dY < 6f) {
						// Shows the overlay at the stored conX, conY, applies resizeProgress to
						// the current view, then shows the overlay again at the same spot.
						Win_Service.showOverlay(context, Win_Service.conX, Win_Service.conY);
						Win_Service.currentView.onTick(Win_Service.resizeProgress);
						Win_Service.showOverlay(context, Win_Service.conX, Win_Service.conY);

					}

					break;

				case MotionEvent.ACTION_MOVE:

					upRawX = motionEvent.getRawX();
					upRawY = motionEvent.getRawY();

					layoutParams.x = (int) (upRawX - offsetX);
					layoutParams.y = (int) (upRawY - offsetY);

					if (layoutParams.x < 1) {
						layoutParams.x = 1;
					}
					// Keeps the window fully on screen. With a 1080 px wide display and
					// layoutWidth 200, x stays between 1 and 880.
					if (layoutParams.x > getResources().getDisplayMetrics().widthPixels - layoutWidth) {
						layoutParams.x = getResources().getDisplayMetrics().widthPixels - layoutWidth;
					}
					if (layoutParams.y < 1) {
						layoutParams.y = 1;
					}
					if (layoutParams.y > getResources().getDisplayMetrics().heightPixels - layoutHeight) {
						layoutParams.y = getResources().getDisplayMetrics().heightPixels - layoutHeight;
					}
					updatePosition(layoutParams.x, layoutParams.y);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	public void updatePosition(int x, int y) {
		layoutParams.x = x;
		layoutParams.y = y;
		// This view must already be added through windowManager, because updateViewLayout rejects
		// a view that is not attached.
		windowManager.updateViewLayout(this, layoutParams);
	}

	public void setParams(WindowManager.LayoutParams params) {
		this.layoutParams = params;
	}
}

/*
 * Builds the floating control panel as its own window and turns touches on its pad into cursor
 * state in Win_Service's statics, which cursorView reads when it redraws. The constructor inflates
 * win_con or win_con_old according to Win_Service.useNewPanel, keeps that layout's own pixel size
 * as the base size, and sizes the window from it. onTick rescales the window and onStop removes
 * it. One finger moves posX and posY, a second finger sets zoomY, a long press records the path,
 * and a release saves the position.
 */
package com.evberio.mouemu;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.evberio.mouemu.listener.MouseEventListener;

/**
 * The panel overlay: a pad that moves the cursor and a hide button, laid out as win_con or win_con_old.
 */
public class ConView extends LinearLayout implements MouseEventListener {
	/**
	 * Records which layout was inflated, so Win_Service.showOverlay can tell when the panel must
	 * be rebuilt.
	 */
	public boolean isNewPanel;
	public WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;
	private int baseWidth, baseHeight;
	private float lastX, lastY, secondDownY;

	public ConView(final Context context) {
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		isNewPanel = Win_Service.useNewPanel;
		LayoutInflater.from(context).inflate(isNewPanel ? R.layout.win_con : R.layout.win_con_old, this);
		View panel = getChildAt(0);
		// The layout's declared size becomes the base that onTick scales. The child is then
		// stretched to fill this view, so only the window's size decides how large it appears.
		baseWidth = panel.getLayoutParams().width;
		baseHeight = panel.getLayoutParams().height;
		panel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layoutParams = Win_Service.overlayParams(baseWidth, baseHeight, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

		findViewById(R.id.con_hide).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Win_Service.hideOverlay(context);
			}
		});

		final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				Win_Service.isLongPressed = true;
			}
		});

		findViewById(R.id.con_pad).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every event goes to the detector first, so it sees the DOWN that starts its
				// long-press timer.
				gestureDetector.onTouchEvent(event);
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					Win_Service.isPressed = true;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					Win_Service.isZooming = true;
					// The Y where the second pointer lands. Later moves measure zoomY from here,
					// starting at posY.
					secondDownY = event.getY(1);
					Win_Service.zoomY = Win_Service.posY;
					break;
				case MotionEvent.ACTION_MOVE:
					if(event.getPointerCount() > 1)
					{
						// While two pointers are down the cursor stays put, and zoomY follows the
						// second finger's vertical travel.
						Win_Service.zoomY = Win_Service.posY + event.getY(1) - secondDownY;
					}
					else
					{
						// the cursor stays on the measured screen
						Win_Service.posX = Math.max(0, Math.min(select_location.realWidth, Win_Service.posX + event.getX() - lastX));
						Win_Service.posY = Math.max(0, Math.min(select_location.realHeight, Win_Service.posY + event.getY() - lastY));
						Win_Service.isDragging = true;
						if(Win_Service.isLongPressed)
						{
							// Both lists grow together, one entry per move, and are emptied only
							// on ACTION_UP.
							Win_Service.touchXHistory.add(Win_Service.posX);
							Win_Service.touchYHistory.add(Win_Service.posY);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					Win_Service.isPressed = false;
					Win_Service.isZooming = false;
					Win_Service.isLongPressed = false;
					Win_Service.touchXHistory.clear();
					Win_Service.touchYHistory.clear();
					Win_Service.wasTouching = true;
					// Stores posX under k1 and posY under k2 on every release. apply writes in the
					// background, so the touch thread does not wait.
					select_location.prefsEditor.putFloat("k1", (float) Win_Service.posX).putFloat("k2", (float) Win_Service.posY).apply();
					break;
				default:
					break;
				}
				// Stored after every event, DOWN included, so the first MOVE measures from where
				// the finger landed, not from the previous gesture.
				lastX = event.getX();
				lastY = event.getY();
				Win_Service.cursorView.invalidate();
				return true;
			}
		});
	}

	/** The factor is the one computeMaxProgress assumes. */
	@Override
	public void onTick(double value) {
		// A value of 6 keeps the base size. A value of 26 gives (26-6)/20+1 = 2, so a 160 px base
		// becomes 320 px. A value of 15 gives 1.45, so 220 px becomes 319 after truncation.
		double factor = (value - 6) / 20 + 1;
		layoutParams.width = (int) (baseWidth * factor);
		layoutParams.height = (int) (baseHeight * factor);
		Win_Service.viewWidth = layoutParams.width;
		Win_Service.viewHeight = layoutParams.height;
		// Only an attached window can be updated. Otherwise the new size waits in layoutParams for
		// the next addView.
		if(getParent() != null)
		{
			windowManager.updateViewLayout(this, layoutParams);
		}
	}

	@Override
	public void onStop() {
		if(getParent() != null)
		{
			windowManager.removeViewImmediate(this);
		}
	}
}

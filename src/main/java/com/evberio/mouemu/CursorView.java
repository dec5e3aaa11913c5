/*
 * Draws the emulated mouse pointer and its gesture feedback in an overlay view, taking every
 * position and mode flag from static fields of Win_Service. Each onDraw paints the cursor bitmap
 * at posX, posY first. It then adds at most one extra layer, chosen in this order: zoom guides, a
 * cleared touch flag, a drag dot, or the long-press touch trail. Paint and the bitmap size are
 * static, so all instances share them.
 */
package com.evberio.mouemu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.WindowManager;

import com.evberio.mouemu.utils.ScreenUtils;

public class CursorView extends View {

	public WindowManager windowManager;
	public WindowManager.LayoutParams layoutParams;
	public static Paint paint;
	/**
	 * Both bitmaps are scaled to the same 21 by 29 dp target, and the pressed one replaces the
	 * normal one while Win_Service.isPressed is set.
	 */
	public Bitmap cursorBitmap, cursorBitmapPressed;
	public static int bitmapWidth, bitmapHeight; 


	public CursorView(Context context) {
		super(context);
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(ScreenUtils.dpToPx(getContext(),2.0F));
		paint.setColor(Color.GREEN);
		paint.setTextSize(25);
		cursorBitmap = ScreenUtils.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.raw.a7) , ScreenUtils.dpToPx(getContext(),21.0F), ScreenUtils.dpToPx(getContext(),29.0F));
		cursorBitmapPressed = ScreenUtils.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.raw.a7_2) , ScreenUtils.dpToPx(getContext(),21.0F), ScreenUtils.dpToPx(getContext(),29.0F));
		
		// These come from the scaled normal bitmap, so the most recently constructed view sets
		// them.
		bitmapWidth = cursorBitmap.getWidth();
		bitmapHeight = cursorBitmap.getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try
		{
			canvas.drawBitmap(Win_Service.isPressed ? cursorBitmapPressed : cursorBitmap, (float)Win_Service.posX , (float)Win_Service.posY, paint );

			if(Win_Service.isZooming)
			{
				// The colour is set in each branch because the shared paint keeps whatever colour
				// was set last. For example, posY 500 and zoomY 400 take the else branch and draw
				// red "Zoom out" text.
				if(Win_Service.zoomY >= Win_Service.posY)
				{
					paint.setColor(Color.GREEN);
					canvas.drawText("Zoom in", (float)Win_Service.posX, (float)Win_Service.posY, paint);
				}
				else{
					paint.setColor(Color.RED);
					canvas.drawText("Zoom out", (float)Win_Service.posX, (float)Win_Service.posY, paint);
				}
				canvas.drawLine((int)Win_Service.posX, 
						(int)Win_Service.posY, 
						(int)Win_Service.posX,
						(int)Win_Service.zoomY,
						paint);

				// The second line ends at zoomY mirrored about posY. For example, posY 500 and
				// zoomY 620 end at 380, so the two lines are symmetric.
				canvas.drawLine((int)Win_Service.posX, 
						(int)Win_Service.posY, 
						(int)Win_Service.posX,
						(int)((Win_Service.posY * 2.0) - Win_Service.zoomY),
						paint);

				canvas.drawCircle(
						(int)Win_Service.posX, 
						(int)Win_Service.zoomY, 
						6,
						paint);

				canvas.drawCircle(
						(int)Win_Service.posX, 
						(int)((Win_Service.posY * 2.0) - Win_Service.zoomY), 
						6,
						paint);

			}
			else if(Win_Service.wasTouching)
			{
				canvas.drawColor(Color.TRANSPARENT);
				// Clearing the flag limits this branch to a single frame, so the next redraw falls
				// through to the drag and long-press checks.
				Win_Service.wasTouching = false;
			}
			else if(Win_Service.isDragging)
			{   
				paint.setColor(MainActivity.themeColor);
				canvas.drawCircle(
						(int)Win_Service.posX, 
						(int)Win_Service.posY,
						8,
						paint);
				// The flag is cleared after drawing, so the dot shows only until the next redraw
				// unless the flag is set again.
				Win_Service.isDragging = false;
			}
			else if(Win_Service.isLongPressed)
			{
				paint.setColor(MainActivity.themeColor);
				// Each x entry is paired with the y entry at the same index of touchYHistory.
				for(int i = 0; i < Win_Service.touchXHistory.size(); i++)
				{
					canvas.drawCircle(
							Win_Service.touchXHistory.get(i).floatValue(),
							Win_Service.touchYHistory.get(i).floatValue(),
							4, 
							paint);
				}
			}

		}
		catch(Exception e)
		{

		}}

	public void setParams(WindowManager.LayoutParams params) {
		this.layoutParams = params;
	}
}

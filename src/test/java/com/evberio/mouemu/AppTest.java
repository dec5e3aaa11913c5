/*
 * Robolectric tests drive the app through its real screens and its service, then check the effects
 * in Win_Service's statics, the stored preferences and the attached windows. Helpers build the
 * entry screen with or without the overlay permission, start the service and place the panel, send
 * synthetic touches, and catch the process exit. Because the app keeps its state in static fields,
 * freshProcess resets the fields the tests depend on before each test. The sizes asserted assume a
 * 320 px wide screen, as the first-run test checks.
 */
package com.evberio.mouemu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.widget.SeekBar;
import android.widget.TextView;

import java.security.Permission;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Set by placePanel. Tests that destroy the service use it.
	 */
	ServiceController<Win_Service> service;

	/** The app's statics live as long as its process: each test starts a fresh one. */
	@Before
	public void freshProcess() {
		// With currentView null, showOverlay builds a new panel. With rewindLayout null,
		// hideOverlay adds nothing until a service is created again.
		Win_Service.currentView = null;
		Win_Service.rewindLayout = null;
		Win_Service.resizeProgress = 6;
		Win_Service.wasTouching = false;
		MainActivity.runtimeCount = 0;
	}

	static select_location start(boolean permitted) {
		// Decides what Settings.canDrawOverlays answers for the rest of the test.
		ShadowSettings.setCanDrawOverlays(permitted);
		return Robolectric.buildActivity(select_location.class).setup().get();
	}

	/** Starts the app and the service it asks for, and places the panel as a user does. */
	select_location placePanel() {
		select_location entry = start(true);
		List<Intent> started = shadowOf(entry).getAllStartedServices();
		// The last started service must be Win_Service. Robolectric only records the intent, so
		// the next line creates the service by hand.
		assertEquals(Win_Service.class.getName(), started.get(started.size() - 1).getComponent().getClassName());
		service = Robolectric.buildService(Win_Service.class).create();
		// A press and release at 300, 400 places the panel and moves on to MainActivity, as
		// aTouchPlacesThePanelAndTheReleaseOpensMainActivity checks.
		touch(entry.mainLayout, MotionEvent.ACTION_DOWN, 300, 400);
		touch(entry.mainLayout, MotionEvent.ACTION_UP, 300, 400);
		return entry;
	}

	static SharedPreferences config() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
	}

	/** Sends one event with a pointer at each x, y pair, then runs what it posted. */
	static void touch(View view, int action, float... xy) {
		// Only two pointer ids exist, so xy must hold two or four numbers.
		int[] ids = {0, 1};
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < coords.length; i++) {
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, so a long press needs the looper clock advanced,
		// as thePadMovesTheCursorAndGivesFeedback does.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, coords.length, ids, coords, 0, 1, 1, 0, 0, 0, 0));
		// Runs whatever the touch posted to the main thread before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void assertExits(Runnable action) {
		SecurityManager before = System.getSecurityManager();
		// A checkExit that throws turns System.exit into an exception the test can catch. The
		// empty checkPermission still allows everything else.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			fail("the process did not end");
		} catch (RuntimeException e) {
			// fail throws an AssertionError, which this catch does not take, so a missing exit
			// still fails the test. Only status 0 passes.
			assertTrue(e.toString(), e.toString().contains("exit 0"));
		} finally {
			System.setSecurityManager(before);
		}
	}

	@Test
	public void withoutPermissionTheQuitDialogEndsTheProcess() {
		select_location activity = start(false);
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Without the permission, the entry screen shows a dialog with the selectLocaton4_2 text.
		assertEquals(activity.getString(R.string.selectLocaton4_2), ((TextView) dialog.findViewById(android.R.id.message)).getText());
		// A release on the layout replaces that dialog with another one, whose positive button
		// must end the process with status 0.
		touch(activity.mainLayout, MotionEvent.ACTION_UP, 10, 10);
		assertNotSame(dialog, ShadowDialog.getLatestDialog());
		assertExits(new Runnable() {
			@Override
			public void run() {
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
		});
	}

	@Test
	public void theFirstRunSavesTheScreenSizeAndLaterRunsReadStoredValues() {
		start(true);
		// The first run stores isFirst3 as 0 and the measured width under realW.
		assertEquals(0, config().getInt("isFirst3", 1));
		assertEquals(320, config().getInt("realW", 0));
		// base widths 220 and 160 px on a 320 px wide screen
		assertEquals(15, Win_Service.maxProgressNew);
		// 26 gives the factor (26-6)/20+1 = 2, so 160 px grows to exactly 320. For 220 px, 15
		// gives 1.45 and 319 px, while 16 would give 330.
		assertEquals(26, Win_Service.maxProgressOld);

		// Changed stored values show that a second start reads them instead of measuring again.
		config().edit().putInt("realW", 1000).putInt("maxprogress_wincon", 17).putBoolean("isNewPanel", true).putFloat("k1", 5).apply();
		start(true);
		assertEquals(1000, select_location.realWidth);
		assertEquals(17, Win_Service.maxProgressNew);
		assertTrue(Win_Service.useNewPanel);
		assertEquals(5, Win_Service.posX, 0);
	}

	@Test
	public void computeMaxProgressFitsThePanelToTheShorterSide() {
		select_location.realWidth = 2000;
		select_location.realHeight = 1080;
		Win_Service.viewWidth = 200;
		// The short side is 1080, which is 5.4 times 200. Solving onTick's (p-6)/20+1 = 5.4 gives
		// p = 94.
		assertEquals(94, select_location.computeMaxProgress());
		Win_Service.viewWidth = 2000;
		// A panel already wider than the short side is expected to get 2.
		assertEquals(2, select_location.computeMaxProgress());
	}

	@Test
	public void aTouchPlacesThePanelAndTheReleaseOpensMainActivity() {
		select_location activity = start(true);
		touch(activity.mainLayout, MotionEvent.ACTION_DOWN, 100, 100);
		ConView panel = (ConView) Win_Service.currentView;
		assertEquals(1, panel.layoutParams.x);
		touch(activity.mainLayout, MotionEvent.ACTION_MOVE, 300, 400);
		assertEquals(140, panel.layoutParams.x);
		assertEquals(280, panel.layoutParams.y);
		touch(activity.mainLayout, MotionEvent.ACTION_UP, 300, 400);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The release opens MainActivity with REORDER_TO_FRONT as its only flag and finishes the
		// entry screen.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags());
		assertTrue(activity.isFinishing());
	}

	/** The system refuses overlay windows although the permission is given. */
	@Implements(WindowManagerImpl.class)
	public static class RefusingWindowManager extends ShadowWindowManagerImpl {
		/**
		 * While true, overlay windows are refused with BadTokenException. Other window types are
		 * added normally.
		 */
		static boolean refuse = true;

		@Implementation
		@Override
		public void addView(View view, ViewGroup.LayoutParams params) {
			if (refuse && ((WindowManager.LayoutParams) params).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
				throw new WindowManager.BadTokenException();
			}
			super.addView(view, params);
		}
	}

	@Test
	@Config(shadows = RefusingWindowManager.class)
	public void aRefusedOverlayLeadsToThePermissionScreen() {
		select_location activity = start(true);
		// A refused overlay leaves the entry screen showing selectLocaton2. A release then opens
		// the system's overlay permission screen for this package with request code 1234.
		assertEquals(activity.getString(R.string.selectLocaton2), activity.statusText.getText());
		touch(activity.mainLayout, MotionEvent.ACTION_UP, 10, 10);
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.intent.getAction());
		assertEquals("package:com.evberio.mouemu", next.intent.getDataString());
		assertEquals(1234, next.requestCode);

		// the user allows it there and comes back
		RefusingWindowManager.refuse = false;
		// The returned result goes to the entry screen. After idling, a press on the parent of
		// views[0] must show the panel as attached.
		shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		touch((View) select_location.views[0].getParent(), MotionEvent.ACTION_DOWN, 300, 400);
		assertTrue(((View) Win_Service.currentView).isAttachedToWindow());
	}

	@Test
	public void backOnTheEntryScreenEndsTheProcess() {
		final select_location activity = start(true);
		assertExits(new Runnable() {
			@Override
			public void run() {
				// The KeyEvent is null, so the back branch must not read it.
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
	}

	@Test
	public void mainActivityResizesAndSwitchesThePanelAndOpensHelp() {
		select_location entry = placePanel();
		// Built from the intent the entry screen started, as the system would launch it.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(entry).getNextStartedActivity()).setup().get();
		assertEquals(1, MainActivity.runtimeCount);
		SeekBar size = activity.findViewById(R.id.seek_size);
		assertEquals(Win_Service.maxProgressOld, size.getMax());
		// 26 is the old panel's largest progress here: factor 2 doubles its 160 px base to 320.
		size.setProgress(26);
		assertEquals(320, Win_Service.viewWidth);

		// The switch lowers the maximum from 26 to 15 first. That clamps the progress and fires
		// onProgressChanged, so resizeProgress becomes 15 before showOverlay rebuilds the panel
		// and onTick(15) sizes it.
		activity.findViewById(R.id.switch_new_panel).performClick();
		assertTrue(config().getBoolean("isNewPanel", false));
		assertEquals(Win_Service.maxProgressNew, size.getMax());
		// 220 px wide at its largest size, 15
		assertEquals(319, Win_Service.viewWidth);

		activity.findViewById(R.id.btn_help).performClick();
		assertEquals(help.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpReturnsToMainActivityByButtonAndBackKey() {
		// As if MainActivity had already been created once in this process.
		MainActivity.runtimeCount = 1;
		help activity = Robolectric.buildActivity(help.class).setup().get();
		activity.findViewById(R.id.fab_help).performClick();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// The button and the back key must each have started MainActivity brought to front, while
		// help itself stays open.
		for (int i = 0; i < 2; i++) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags());
		}
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theThemeColourTintsTheBandTheRewindButtonAndTheDragDot() {
		select_location activity = placePanel();
		// The theme colour must tint the entry screen's secondaryLayout and the rewind button.
		assertEquals(MainActivity.themeColor, activity.secondaryLayout.getBackgroundTintList().getDefaultColor());
		assertEquals(MainActivity.themeColor, RewindLayout.rewinLayout.getBackgroundTintList().getDefaultColor());
		Win_Service.isDragging = true;
		// A bare Canvas is enough because only the colour left in CursorView.paint is checked.
		Win_Service.cursorView.draw(new Canvas());
		assertEquals(MainActivity.themeColor, CursorView.paint.getColor());
	}

	@Test
	public void theServiceShowsTheCursorAndTheRewindButtonWhileThePanelIsHidden() {
		select_location entry = placePanel();
		RewindLayout rewind = Win_Service.rewindLayout;
		// After placement the cursor window is attached and the rewind window is not, because
		// showOverlay removes it.
		assertTrue(Win_Service.cursorView.isAttachedToWindow());
		assertFalse(rewind.isAttachedToWindow());

		Win_Service.hideOverlay(entry);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((View) Win_Service.currentView).isAttachedToWindow());
		assertTrue(rewind.isAttachedToWindow());

		// After destroy, rewindLayout is null, so a second hide adds nothing and the old rewind
		// view stays detached.
		service.destroy();
		Win_Service.hideOverlay(entry);
		assertFalse(Win_Service.cursorView.isAttachedToWindow());
		assertNull(rewind.getParent());
	}

	@Test
	public void thePadMovesTheCursorAndGivesFeedback() {
		placePanel();
		View pad = ((View) Win_Service.currentView).findViewById(R.id.con_pad);
		double x = Win_Service.posX, y = Win_Service.posY;
		touch(pad, MotionEvent.ACTION_DOWN, 50, 50);
		assertTrue(Win_Service.isPressed);
		shadowOf(Win_Service.cursorView).clearWasInvalidated();
		touch(pad, MotionEvent.ACTION_MOVE, 60, 70);
		// Moving from 50, 50 to 60, 70 adds 10 to posX and 20 to posY.
		assertEquals(x + 10, Win_Service.posX, 0.01);
		assertTrue(shadowOf(Win_Service.cursorView).wasInvalidated() && Win_Service.isDragging);
		touch(pad, MotionEvent.ACTION_MOVE, -1000, 70);
		// A move far to the left clamps posX to 0 instead of letting it go negative.
		assertEquals(0, Win_Service.posX, 0);
		touch(pad, MotionEvent.ACTION_UP, -1000, 70);

		touch(pad, MotionEvent.ACTION_DOWN, 50, 50);
		// Advancing the clock one second lets the detector's long-press timer fire, which sets
		// isLongPressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(pad, MotionEvent.ACTION_MOVE, 55, 60);
		// posY rose by 20 in the first gesture and by 10 more from 50 to 60, so the first recorded
		// entry is y + 30.
		assertEquals(y + 30, Win_Service.touchYHistory.get(0), 0.01);
		// The pointer index 1 sits in the action's index bits, so getY(1) is 100 and becomes
		// secondDownY.
		touch(pad, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 55, 60, 80, 100);
		touch(pad, MotionEvent.ACTION_MOVE, 55, 60, 80, 140);
		assertTrue(Win_Service.isZooming);
		// The second pointer moved from 100 to 140, so zoomY is posY + 40.
		assertEquals(Win_Service.posY + 40, Win_Service.zoomY, 0.01);
		touch(pad, MotionEvent.ACTION_UP, 55, 60);
		assertFalse(Win_Service.isPressed || Win_Service.isZooming || Win_Service.isLongPressed);
		assertTrue(Win_Service.touchXHistory.isEmpty() && Win_Service.wasTouching);
		// The release saved posY, read back here from k2.
		assertEquals(Win_Service.posY, config().getFloat("k2", -1), 0.01);
	}

	@Test
	public void hideShowsTheRewindButtonWhichDragsAndBringsThePanelBack() {
		placePanel();
		ConView panel = (ConView) Win_Service.currentView;
		RewindLayout rewind = Win_Service.rewindLayout;
		panel.findViewById(R.id.con_hide).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rewind.isAttachedToWindow());

		View button = RewindLayout.rewinLayout;
		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		touch(button, MotionEvent.ACTION_MOVE, 110, 60);
		// Dragging the button 100 px right moves the rewind window's x to 100.
		assertEquals(100, rewind.layoutParams.x);
		touch(button, MotionEvent.ACTION_UP, 110, 60);
		// A drag that ends in a release does not bring the panel back.
		assertFalse(panel.isAttachedToWindow());

		Win_Service.resizeProgress = 26;
		touch(button, MotionEvent.ACTION_DOWN, 110, 60);
		// A press and release only 2 px apart bring the panel back at conY, sized for progress 26:
		// 160 px × 2 = 320.
		touch(button, MotionEvent.ACTION_UP, 112, 62);
		assertTrue(panel.isAttachedToWindow());
		assertFalse(rewind.isAttachedToWindow());
		assertEquals(Win_Service.conY, panel.layoutParams.y);
		assertEquals(320, panel.layoutParams.width);
	}
}

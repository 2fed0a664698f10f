/*
 * Base for app-level tests. Before each test it clears the app's singletons and starts the stub
 * API server. It points the app at the server through the api_url system property, then launches
 * MainActivity and waits out the launch screen. Subclasses act through tap, longPress, swipe and
 * back, each of which lets time pass afterwards so the result has settled. They then inspect the
 * top screen with screen() and find(). After each test the server stops and the property is
 * cleared.
 */
package com.jalrovio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import fm.qingting.qtradio.view.SimpleMainView;
import stubserver.StubApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub API server and the app the way a user does (a fresh InfoManager and player,
 * MainActivity, the main screen) on a 480x800 screen, and drives it with taps, swipes and keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public abstract class AppTestCase {
	protected ActivityController<MainActivity> app;
	protected MainActivity activity;
	/**
	 * An off-screen target reused across frames, sized once from the decor view's first laid-out
	 * size.
	 */
	private Bitmap frame;

	/** The app's singletons, which a process holds until it ends. */
	private static final String[] SINGLETONS = {"fm.qingting.qtradio.model.InfoManager",
			"fm.qingting.qtradio.controller.MainPlayerControllerNew", "fm.qingting.qtradio.controller.ControllerManager",
			"fm.qingting.qtradio.fm.PlayerAgent", "fm.qingting.qtradio.alarm.ClockManager",
			"fm.qingting.qtradio.headset.HeadSet", "fm.qingting.qtradio.manager.NetWorkManage",
			"fm.qingting.qtradio.mem.cache.program.AlbumProgramCache", "fm.qingting.qtradio.data.LocalStore",
			"fm.qingting.qtradio.logger.QTLogger", "fm.qingting.framework.manager.EventDispacthManager",
			"fm.qingting.framework.data.DataManager", "fm.qingting.track.Tracker", "fm.qingting.track.PlayLogSender",
			"fm.qingting.utils.PlayProcessSyncUtil", "fm.qingting.qtradio.room.RoomManager",
			"fm.qingting.qtradio.room.RoomDataCenter", "fm.qingting.qtradio.fmdriver.FMManager",
			"fm.qingting.qtradio.fmdriver.FMcontrol"};

	@Before
	public void startApp() throws Exception {
		// Clearing comes first, so this test's launch builds every singleton anew instead of
		// reusing one left by an earlier test.
		dropProcessState();
		// The port the server reports goes into the base URL the app reads.
		System.setProperty("api_url", "http://127.0.0.1:" + StubApiServer.start(0) + "/api/");
		launch();
	}

	/** What the end of the app's process drops: its singletons. What it stored stays. */
	public static void dropProcessState() throws Exception {
		for (String name : SINGLETONS) {
			Class<?> singleton = Class.forName(name);
			for (Field field : singleton.getDeclaredFields()) {
				// Only static fields typed as the class itself are cleared, the holder of a lazily
				// built instance; any other static state survives.
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	/** Starts MainActivity, as a tap on the app's icon does, and lets the launch screen go by. */
	protected void launch() throws Exception {
		// setup() takes the activity through create, start and resume, and the 2500 ms afterwards
		// cover the launch screen.
		app = Robolectric.buildActivity(MainActivity.class).setup();
		activity = app.get();
		pass(2500);
	}

	@After
	public void stopApp() {
		StubApiServer.stop();
		System.clearProperty("api_url");
	}

	/** Lets ms go by for the app's threads and the main looper; the screen is drawn as on a display. */
	protected void pass(long ms) throws Exception {
		// Time passes in 20 ms steps, rounded up: pass(30) runs two steps, so 40 ms.
		for (long t = 0; t < ms; t += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			View decor = activity.getWindow().getDecorView();
			// The decor is drawn only once it is laid out and has been invalidated, so animations
			// and scrolls that advance while drawing keep moving.
			if (decor.getWidth() > 0 && decor.isDirty()) {
				if (frame == null) {
					frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
				}
				decor.draw(new Canvas(frame));
			}
		}
	}

	protected void tap(float x, float y) throws Exception {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x, y);
		// The short 80 ms hold keeps this a tap, unlike the 1000 ms hold of longPress.
		pass(80);
		touch(down, MotionEvent.ACTION_UP, x, y);
		pass(300);
	}

	protected void longPress(float x, float y) throws Exception {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x, y);
		pass(1000);
		touch(down, MotionEvent.ACTION_UP, x, y);
		pass(300);
	}

	protected void swipe(float x1, float y1, float x2, float y2) throws Exception {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x1, y1);
		// Ten evenly spaced moves, 16 ms apart: (60,400) to (420,400) passes x = 96, 132 and so on
		// up to 420 before the up.
		for (int i = 1; i <= 10; i++) {
			pass(16);
			touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		touch(down, MotionEvent.ACTION_UP, x2, y2);
		pass(800);
	}

	protected void back() throws Exception {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// 800 ms lets whatever the back key started settle before the caller checks the screen.
		pass(800);
	}

	protected void touch(long down, int action, float x, float y) {
		// Every event of one gesture carries the same down time, which ties the move and up events
		// to their down.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.dispatchTouchEvent(e);
		// The event goes back to MotionEvent's pool once it is dispatched.
		e.recycle();
	}

	/** The view as it draws itself. */
	protected static Bitmap drawn(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	protected SimpleMainView mainView() {
		// The main view is the first child of the content frame; the cast fails while another
		// view, such as the launch view, is there.
		return (SimpleMainView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The main view of the screen on top. */
	protected View screen() {
		ViewGroup container = (ViewGroup) mainView().getChildAt(0);
		// Screens are stacked in the container that is the main view's first child, with the top
		// one last; that screen's first child is its own view.
		return ((ViewGroup) container.getChildAt(container.getChildCount() - 1)).getChildAt(0);
	}

	/** The first view of the class on the top screen, or null. */
	protected <T> T find(Class<T> type) {
		return find(screen(), type);
	}

	@SuppressWarnings("unchecked")
	protected static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

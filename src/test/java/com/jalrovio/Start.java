/*
 * Runs as one long test that reads the script line by line and dispatches each action to the live
 * activity. After every action it lets 300 ms pass and prints once when the activity starts
 * finishing. Time passes through pass(), which sleeps in real time, idles the main looper and
 * redraws a dirty decor view with a fresh drawing time, so animations advance between actions. A
 * restart tears the activity down, clears the singletons through AppTestCase and launches again,
 * then starts any services the app asked for.
 */
package com.jalrovio;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import stubserver.StubApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the program's start (see README): starts MainActivity under Robolectric on a
 * 480x800 screen with the stub API server on 127.0.0.1:8765, follows the script of user actions named by -Dscript (tap X Y, longpress X Y,
 * swipe X1 Y1 X2 Y2, key BACK, wait MS, shot NAME, offline, restart), writes target/shots/NAME.png for each shot
 * and prints the app's log. Surefire skips it unless it is asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Start {
	private ActivityController<MainActivity> app;
	private Activity activity;
	/**
	 * Set once the finish message is printed and reset on each launch, so each run of the activity
	 * reports finishing only once.
	 */
	private boolean finished;
	/**
	 * The down time of the current gesture, kept across the separate touch calls of a tap or
	 * swipe.
	 */
	private long downTime;

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		StubApiServer.start(8765);
		// The device decodes no sound here: every source it is given plays as a day of audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(86400000, 200));
		// A relative path, resolved from the working directory; the default applies when -Dscript
		// is absent.
		String script = System.getProperty("script", "scripts/start.txt");
		List<String> lines = Files.readAllLines(new File(script).toPath());
		launch();
		pass(500);
		for (String line : lines) {
			// A blank line splits to a single empty word and, like a line starting with #, is
			// skipped.
			String[] w = line.trim().split("\\s+");
			if (w[0].isEmpty() || w[0].startsWith("#")) {
				continue;
			}
			System.out.println("[script] " + line.trim());
			switch (w[0]) {
			case "tap":
				// Unlike AppTestCase, no action lets time pass after its up event; the 300 ms
				// after the switch covers every action.
				touch(MotionEvent.ACTION_DOWN, f(w[1]), f(w[2]));
				pass(80);
				touch(MotionEvent.ACTION_UP, f(w[1]), f(w[2]));
				break;
			case "longpress":
				touch(MotionEvent.ACTION_DOWN, f(w[1]), f(w[2]));
				pass(1000);
				touch(MotionEvent.ACTION_UP, f(w[1]), f(w[2]));
				break;
			case "swipe":
				touch(MotionEvent.ACTION_DOWN, f(w[1]), f(w[2]));
				for (int i = 1; i <= 10; i++) {
					pass(16);
					// The same ten-step interpolation as AppTestCase.swipe, parsing the words
					// again on each step.
					touch(MotionEvent.ACTION_MOVE, f(w[1]) + (f(w[3]) - f(w[1])) * i / 10, f(w[2]) + (f(w[4]) - f(w[2])) * i / 10);
				}
				touch(MotionEvent.ACTION_UP, f(w[3]), f(w[4]));
				break;
			case "key":
				// The word after "key" is joined to KEYCODE_, so "key BACK" sends the back key.
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + w[1]);
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				break;
			case "wait":
				pass(Long.parseLong(w[1]));
				break;
			case "shot":
				shot(w[1]);
				break;
			case "offline":
				// Only the server stops; the app keeps running with no server to answer it.
				StubApiServer.stop();
				break;
			case "restart":
				// The old activity goes through pause, stop and destroy first. Then the singletons
				// are cleared as a process end would clear them, while stored files and
				// preferences stay.
				app.pause().stop().destroy();
				AppTestCase.dropProcessState();
				launch();
				break;
			default:
				// A misspelled action stops the run instead of being skipped.
				throw new IllegalArgumentException("unknown action: " + line);
			}
			pass(300);
			if (activity.isFinishing() && !finished) {
				finished = true;
				System.out.println("[script] the activity has finished");
			}
		}
	}

	/** Starts MainActivity, as a tap on the app's icon does, and the services it asks for. */
	private void launch() throws Exception {
		app = Robolectric.buildActivity(MainActivity.class).setup();
		activity = app.get();
		finished = false;
		// Services start only after setup, since the queue holds what the activity asked for while
		// it was being created.
		startServices();
	}

	/** Like the system: a service that the app asks to start is created and started. */
	@SuppressWarnings("unchecked")
	private void startServices() throws Exception {
		// Drains Robolectric's queue of started-service intents. Each intent must name its
		// component, whose class is built, created and given a start command with flags 0 and
		// start id 1.
		for (Intent i; (i = shadowOf(activity.getApplication()).getNextStartedService()) != null;) {
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
			Robolectric.buildService(c, i).create().startCommand(0, 1);
			System.out.println("[host] started service " + c.getName());
		}
	}

	private static float f(String s) {
		return Float.parseFloat(s);
	}

	/** Lets ms go by, in real time for the app's threads and on the main looper's clock. */
	private void pass(long ms) throws Exception {
		for (long t = 0; t < ms; t += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			frame();
		}
	}

	private Bitmap frameBitmap;

	/** Like a display: a view that asked to be drawn again is drawn, so scrolls go on between shots. */
	private void frame() throws Exception {
		// Before the first launch there is no activity and nothing to draw.
		View decor = activity == null ? null : activity.getWindow().getDecorView();
		if (decor == null || decor.getWidth() == 0 || !decor.isDirty()) {
			return;
		}
		if (frameBitmap == null) {
			frameBitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		}
		// Views read this time to advance their animations, so without a fresh value they would
		// not move between frames.
		setDrawingTime(decor);
		decor.draw(new Canvas(frameBitmap));
	}

	/** What a display's frame sets: the time at which views draw their animations. */
	private static void setDrawingTime(View decor) throws Exception {
		// The drawing time is held in the view's private AttachInfo and is reached by reflection,
		// first the field on View, then the field on the info object's own class.
		Field attach = View.class.getDeclaredField("mAttachInfo");
		attach.setAccessible(true);
		Object info = attach.get(decor);
		Field time = info.getClass().getDeclaredField("mDrawingTime");
		time.setAccessible(true);
		time.setLong(info, SystemClock.uptimeMillis());
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			// Only ACTION_DOWN starts a new gesture time; MOVE and UP reuse it.
			downTime = now;
		}
		MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
	}

	private void shot(String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// A fresh bitmap for each shot, sized from the current decor view.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// Like a display's frame loop: a view that invalidates itself while drawing is drawn again.
		for (int i = 0; i < 3 && (i == 0 || decor.isDirty()); i++) {
			setDrawingTime(decor);
			decor.draw(new Canvas(bitmap));
		}
		// The path is relative to the working directory, and a file with the same name is
		// overwritten.
		File out = new File("target/shots/" + name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream s = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, s);
		}
		// The path and size are printed so a script run shows each shot it wrote.
		System.out.println("[script] shot " + out.getPath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
	}
}
